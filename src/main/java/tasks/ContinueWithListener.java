/*
 * Bridges task completion to a continuation: when notified, it posts a ContinuationRunnable to its
 * executor, which reads the continuation and result source through these package-visible fields.
 */
package tasks;

import java.util.concurrent.Executor;

final class ContinueWithListener<TResult, TContinuationResult> implements CompleteListener<TResult> {
    final Continuation<TResult, TContinuationResult> continuation;
    final TaskCompletionSource<TContinuationResult> resultSource;

    private final Executor executor;

    public ContinueWithListener(Executor executor, Continuation<TResult, TContinuationResult> continuation,
                                TaskCompletionSource<TContinuationResult> resultSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.resultSource = resultSource;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Every completion is forwarded whatever its outcome; ContinuationRunnable decides how
        // cancellation and failure settle the result source.
        executor.execute(new ContinuationRunnable<TResult, TContinuationResult>(this, task));
    }
}
