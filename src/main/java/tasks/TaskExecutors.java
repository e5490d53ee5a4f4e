/*
 * Keeps a process-wide interceptor, pass-through by default; intercept lets the interceptor see
 * the executor and then returns the same executor it was given.
 */
package tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private static ExecutorInterceptor interceptor;

    static {
        interceptor = PassThroughInterceptor.instance;
    }

    public static Executor intercept(Executor executor) {
        interceptor.intercept(executor);
        return executor;
    }

    static final Executor passThrough(Executor executor) {
        return executor;
    }
}
