/* Stand-in for the AndFrame framework AfTaskExecutor: tasks run on a worker pool, results are posted to the UI thread. */
package com.andframe.task;

import com.andframe.api.task.Task;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.task.builder.Builder;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.task.TaskBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AfTaskExecutor implements TaskExecutor {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AfTaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public AfTaskExecutor() {
    }

    @Override
    public void execute(Task task) {
        running.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                AfExceptionHandler.handle(e, "AfTaskExecutor.execute");
            } finally {
                running.decrementAndGet();
            }
        });
    }

    @Override
    public <T extends Task> T postTask(T task) {
        if (task.prepare()) {
            execute(task);
        }
        return task;
    }

    @Override
    public Builder builder() {
        return new TaskBuilder().executor(this);
    }

    @Override
    public Builder builder(Object owner) {
        return new TaskBuilder(owner).executor(this);
    }

    /** Blocks until no worker task is running (or the timeout passes); for tests. */
    public static boolean waitIdle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (running.get() > 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
