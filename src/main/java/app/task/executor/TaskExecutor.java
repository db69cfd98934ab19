/*
 * Contract for handing work to the main thread or to a disk IO executor.
 */
package app.task.executor;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    Executor getMainThreadExecutor();

    void executeOnDiskIO(Runnable runnable);

    Executor getDiskIOExecutor();
}
