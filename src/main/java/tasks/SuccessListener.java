/*
 * Completion listener that forwards only successful, uncanceled results to an OnSuccessListener by
 * posting a CompletionRunnable to its executor; lock and listener are package-visible so that
 * runnable can read them.
 */
package tasks;

import java.util.concurrent.Executor;

final class SuccessListener<TResult> implements CompleteListener<TResult> {
    final Object lock = new Object();
    OnSuccessListener listener;
    private final Executor executor;

    public SuccessListener(Executor executor, OnSuccessListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        if (task.isSuccessful() && !task.isCanceled()) {
            // A null listener returns early without posting anything; the runnable checks again
            // when it runs.
            synchronized (lock) {
                if (listener == null) {
                    return;
                }
            }

            executor.execute(new CompletionRunnable<TResult>(this, task));
        }
    }
}
