/*
 * Holds one task's outcome behind a private lock and hands it to a listener queue. Completing
 * records the result, failure or cancellation once under the lock, then dispatches the queue
 * outside it. Each listener added through addOnSuccessListener or continueWith is queued first,
 * and is dispatched straight away if completion has already happened. continueWith returns a fresh
 * source, which its listener is given to complete.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * A task completed once, by setResult, setException or setCanceled; completing it dispatches its
 * listeners, and a listener added afterwards is dispatched at once.
 */
final class TaskCompletionSource<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<TResult>();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    void setResult(TResult result) {
        complete(result, null, false);
    }

    void setException(Exception exception) {
        complete(null, exception, false);
    }

    void setCanceled() {
        complete(null, null, true);
    }

    private void complete(TResult result, Exception exception, boolean canceled) {
        synchronized (lock) {
            // A second completion of any kind throws here and leaves the first outcome unchanged.
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
        }
        // Dispatch runs after the lock is released, so listeners never run while holding it.
        listeners.dispatch(this);
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // False before completion, after cancellation and after failure; setResult(null) still
            // counts as success.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            if (exception != null) {
                throw new ContinuationException(exception);
            }
            // Returns null before completion and after cancellation, since neither sets a result.
            return result;
        }
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        addListener(new SuccessListener<TResult>(TaskExecutors.intercept(executor), listener));
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        TaskCompletionSource<TContinuationResult> resultSource = new TaskCompletionSource<TContinuationResult>();
        addListener(new ContinueWithListener<TResult, TContinuationResult>(
                TaskExecutors.intercept(executor), continuation, resultSource));
        return resultSource;
    }

    private void addListener(CompleteListener<TResult> listener) {
        // The listener is queued before the completion check. A completion racing with this call
        // therefore either finds the listener in the queue or is seen by the check below, so the
        // listener is not left undispatched.
        listeners.addListener(listener);
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.dispatch(this);
    }
}
