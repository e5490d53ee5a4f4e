/*
 * Hook that may wrap or replace an executor before tasks use it.
 */
package tasks;

import java.util.concurrent.Executor;

public interface ExecutorInterceptor {
    Executor intercept(Executor executor);
}
