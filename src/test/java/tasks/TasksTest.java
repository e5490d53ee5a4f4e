/*
 * Drives tasks made by the Tasks factories and by TaskCompletionSource, using executors the test
 * controls. Checks success listeners, failure wrapping in ContinuationException, continuation
 * chaining and cancellation.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class TasksTest {
    /**
     * Runs each listener on the calling thread, so its effect is visible as soon as the adding or
     * completing call returns.
     */
    private static final Executor DIRECT = Runnable::run;

    private static void assertFailedWith(Exception cause, Task<?> task) {
        assertFalse(task.isSuccessful());
        // assertSame demands the very exception instance the work threw, not a copy or the
        // wrapper.
        assertSame(cause, assertThrows(ContinuationException.class, task::getResult).getCause());
    }

    @Test
    public void successListenerIsToldBeforeAndAfterCompletion() {
        List<Object> told = new ArrayList<>();
        Tasks.forResult("done").addOnSuccessListener(DIRECT, told::add);
        assertEquals(List.of("done"), told);

        List<Runnable> queued = new ArrayList<>();
        // This executor only stores the work, so the task stays incomplete until the test runs it
        // through queued.get(0).
        Task<String> task = Tasks.callInBackground(queued::add, () -> "later");
        task.addOnSuccessListener(DIRECT, told::add);
        assertEquals(1, told.size());
        queued.get(0).run();
        assertEquals(List.of("done", "later"), told);
    }

    @Test
    public void failedCallableFailsTaskWithoutSuccessCallback() {
        IOException cause = new IOException("disk");
        List<Object> told = new ArrayList<>();
        Task<String> task = Tasks.callInBackground(DIRECT, () -> {
            throw cause;
        });
        task.addOnSuccessListener(DIRECT, told::add);
        assertTrue(told.isEmpty());
        assertFailedWith(cause, task);
    }

    @Test
    public void continuationChainsValueOrFailure() {
        assertEquals(Integer.valueOf(21), Tasks.forResult(20).continueWith(DIRECT, t -> t.getResult() + 1).getResult());

        Exception checked = new Exception("checked");
        // A continuation that throws ContinuationException fails the follow-on with the wrapped
        // exception as its cause, not with the wrapper itself.
        assertFailedWith(checked, Tasks.forResult(1).continueWith(DIRECT, t -> {
            throw new ContinuationException(checked);
        }));

        IOException cause = new IOException("disk");
        Task<String> failed = Tasks.callInBackground(DIRECT, () -> {
            throw cause;
        });
        // Task::getResult rethrows the source's failure, so the follow-on carries the original
        // IOException.
        assertFailedWith(cause, failed.continueWith(DIRECT, Task::getResult));
    }

    @Test
    public void cancelledSourceCancelsFollowOnWithoutContinuation() {
        // Built directly because the test sits in the tasks package, where this class is visible.
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        Task<String> next = source.continueWith(DIRECT, t -> {
            throw new AssertionError("continuation called");
        });
        source.setCanceled();
        assertTrue(next.isCanceled());
        assertFalse(next.isSuccessful());
    }

    @Test
    public void nullExecutorOrCallableIsRefusedBeforeQueuing() {
        List<Runnable> queued = new ArrayList<>();
        assertThrows(NullPointerException.class, () -> Tasks.callInBackground(null, () -> 1));
        assertThrows(NullPointerException.class, () -> Tasks.callInBackground(queued::add, null));
        assertTrue(queued.isEmpty());
    }
}
