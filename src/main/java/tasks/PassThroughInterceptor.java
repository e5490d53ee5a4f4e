/*
 * Singleton interceptor that returns the executor it is given unchanged; TaskExecutors installs it
 * as the default.
 */
package tasks;

import java.util.concurrent.Executor;

final class PassThroughInterceptor implements ExecutorInterceptor {
    static final ExecutorInterceptor instance;

    static {
        instance = new PassThroughInterceptor();
    }

    private PassThroughInterceptor() {
    }

    @Override
    public final Executor intercept(Executor executor) {
        TaskExecutors.passThrough(executor);
        return executor;
    }
}
