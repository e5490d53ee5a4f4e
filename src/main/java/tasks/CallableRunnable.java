/*
 * Runs a callable and stores its return value, or the Exception it throws, in the given completion
 * source; Tasks.callInBackground posts it to an executor.
 */
package tasks;

import java.util.concurrent.Callable;

final class CallableRunnable implements Runnable {
    private final TaskCompletionSource resultSource;
    private final Callable callable;

    CallableRunnable(TaskCompletionSource resultSource, Callable callable) {
        this.resultSource = resultSource;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            resultSource.setResult(callable.call());
        } catch (Exception e) {
            resultSource.setException(e);
        }
    }
}
