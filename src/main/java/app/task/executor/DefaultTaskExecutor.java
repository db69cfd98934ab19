/*
 * Supplies two executors: one that posts runnables to a Handler on the main looper, and a disk IO
 * executor built from the constructor's argument. executeOnDiskIO and getDiskIOExecutor share that
 * one serial instance, so tasks from both paths are ordered together.
 */
package app.task.executor;

import android.os.Handler;
import android.os.Looper;

import support.task.runtime.util.SerialExecutor;

import java.util.concurrent.Executor;

public class DefaultTaskExecutor implements TaskExecutor {
    public final Executor diskIOExecutor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Posting means a task submitted from the main thread still runs later, not inline.
            DefaultTaskExecutor.this.postToMainThread(runnable);
        }
    };

    public DefaultTaskExecutor(Executor executor) {
        // Wraps the given executor so submitted tasks run one after another
        this.diskIOExecutor = new SerialExecutor(executor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        this.diskIOExecutor.execute(runnable);
    }

    @Override
    public Executor getDiskIOExecutor() {
        return this.diskIOExecutor;
    }

    public void postToMainThread(Runnable runnable) {
        this.mainHandler.post(runnable);
    }
}
