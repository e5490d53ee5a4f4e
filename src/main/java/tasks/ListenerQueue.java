/*
 * Holds completion listeners and hands a finished task to each, removing each as it is called so
 * it runs once per add.
 */
package tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue<TResult> {
    private Queue<CompleteListener<TResult>> listeners;
    private boolean running;

    private final Object lock = new Object();

    public final void dispatch(Task<TResult> task) {
        CompleteListener<TResult> listener;

        synchronized (lock) {
            // A null queue means no listener was ever added; the running flag lets only one thread
            // drain, and listeners added meanwhile are picked up by that loop because it polls
            // until the queue is empty.
            if (listeners == null || running) {
                return;
            }
            running = true;
        }
        while (true) {
            synchronized (lock) {
                listener = listeners.poll();
                if (listener == null) {
                    running = false;
                    return;
                }
            }
            // Called outside the lock so a listener can add further listeners without blocking.
            listener.onComplete(task);
        }
    }

    public final void addListener(CompleteListener<TResult> listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }
            listeners.add(listener);
        }
    }
}
