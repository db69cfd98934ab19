package support.task.runtime.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the submitted tasks one at a time, in the order they were submitted, on the wrapped
 * executor: the next task is handed over only when the previous one has finished.
 */
public class SerialExecutor implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(Executor executor) {
        if (executor == null)
            throw new NullPointerException("executor");
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        if (command == null)
            throw new NullPointerException("command");
        // The wrapper schedules the next task in finally, so a task that throws does not stall the
        // queue.
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // The chain is started only when idle. Otherwise the running task's finally picks this one
        // up in order.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        // active is the task last handed to executor, or null when the queue is empty.
        active = tasks.poll();
        if (active != null) {
            try {
                executor.execute(active);
            } catch (RuntimeException e) {
                // A rejected hand-over must not leave the queue waiting for a task that never runs.
                active = null;
                throw e;
            }
        }
    }
}
