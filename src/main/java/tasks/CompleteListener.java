/*
 * Callback given a finished task; SuccessListener and ContinueWithListener implement it and
 * ListenerQueue holds pending ones.
 */
package tasks;

interface CompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
