package tasks;

import java.util.concurrent.Executor;

/**
 * The eventual result of some work, with listeners that run once it is complete.
 */
public abstract class Task<TResult> {
    public abstract boolean isCanceled();

    /**
     * In TaskCompletionSource this is false before completion, and also after a failure or a
     * cancellation.
     */
    public abstract boolean isSuccessful();

    /**
     * Throws ContinuationException wrapping the failure when the task failed.
     */
    public abstract TResult getResult();

    /**
     * TaskCompletionSource returns the task itself, so calls can be chained.
     */
    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    /**
     * Returns the follow-on task that the continuation's value completes.
     */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Continuation<TResult, TContinuationResult> continuation);
}
