/*
 * Factory methods for tasks: forResult returns a task already completed with the value, and
 * callInBackground returns at once with a task that completes when the executor runs the callable.
 */
package tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<TResult>();
        completionSource.setResult(result);
        return completionSource;
    }

    public static <TResult> Task<TResult> callInBackground(Executor executor, Callable<TResult> callable) {
        // A null argument throws a NullPointerException with the given message before anything is
        // posted.
        Preconditions.checkNotNull(executor, "Executor must not be null");
        Preconditions.checkNotNull(callable, "Callback must not be null");
        TaskCompletionSource<TResult> taskCompletionSource = new TaskCompletionSource<TResult>();
        executor.execute(new CallableRunnable(taskCompletionSource,
                callable));
        return taskCompletionSource;
    }
}
