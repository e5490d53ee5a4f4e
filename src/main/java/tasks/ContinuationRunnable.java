/*
 * Runs a continuation for a finished task and settles the follow-on completion source with the
 * continuation's result, its exception, or cancellation.
 */
package tasks;

final class ContinuationRunnable<TResult, TContinuationResult> implements Runnable {
    private final ContinueWithListener parent;
    private final Task task;

    ContinuationRunnable(ContinueWithListener parent, Task task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public final void run() {
        // A canceled task cancels the follow-on source without running the continuation.
        if (task.isCanceled()) {
            parent.resultSource.setCanceled();
            return;
        }

        TContinuationResult result;
        try {
            result = (TContinuationResult) parent.continuation.then(task);
        } catch (ContinuationException e) {
            // A wrapped Exception is stored as itself; a wrapped Error or a null cause leaves the
            // wrapper as the stored exception.
            if (e.getCause() instanceof Exception) {
                parent.resultSource.setException((Exception) e.getCause());
            } else {
                parent.resultSource.setException(e);
            }
            return;
        } catch (Exception e) {
            parent.resultSource.setException(e);
            return;
        }

        // setResult sits outside the try, so an exception it throws is not turned into a task
        // failure.
        parent.resultSource.setResult(result);
    }
}
