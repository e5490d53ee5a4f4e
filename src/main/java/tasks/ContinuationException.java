/*
 * Unchecked wrapper that lets a continuation throw; ContinuationRunnable unwraps its cause.
 */
package tasks;

public class ContinuationException extends RuntimeException {
    public ContinuationException(Throwable cause) {
        super(cause);
    }
}
