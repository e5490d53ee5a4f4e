/*
 * Callback that turns a finished task into the value for a follow-on task.
 */
package tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task);
}
