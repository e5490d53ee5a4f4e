/*
 * Delivers a successful task's result to the success listener held by a SuccessListener, on the
 * executor that runs it.
 */
package tasks;

final class CompletionRunnable<TResult> implements Runnable {
    private final SuccessListener parent;
    private final Task task;

    CompletionRunnable(SuccessListener parent, Task task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public final void run() {
        // The listener is checked again under the parent's lock, so one set to null after posting
        // is skipped; the callback runs while that lock is held.
        synchronized (parent.lock) {
            if (parent.listener != null) {
                parent.listener.onSuccess(task.getResult());
            }
        }
    }
}
