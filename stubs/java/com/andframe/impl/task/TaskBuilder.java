/* Stand-in for the AndFrame framework TaskBuilder: the fluent task description behind $.task().builder(). */
package com.andframe.impl.task;

import com.andframe.AndFrame;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.task.builder.Builder;
import com.andframe.api.task.builder.LoadBuilder;
import com.andframe.api.task.builder.WaitBuilder;
import com.andframe.api.task.handler.EmptyJudger;
import com.andframe.api.task.handler.ExceptionHandler;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.andframe.api.task.handler.LoadingHandler;
import com.andframe.api.task.handler.PrepareHandler;
import com.andframe.api.task.handler.WorkingHandler;
import com.andframe.task.AfDispatcher;

public class TaskBuilder implements Builder {

    public Object owner;
    public TaskExecutor executor;
    public Runnable prepareRunnable;
    public PrepareHandler prepareHandler;
    public WorkingHandler workingHandler;
    public LoadingHandler<?> loadingHandler;
    public Runnable successRunnable;
    public boolean successFeedback = true;
    public ExceptionHandler exceptionHandler;
    public boolean exceptionFeedback = true;
    public Runnable finallyRunnable;
    public Pager waitPager;
    public String waitMaster;
    public LoadSuccessHandler<?> loadSuccessHandler;
    public Runnable loadEmptyRunnable;
    public EmptyJudger<?> emptyJudger;

    public TaskBuilder() {
    }

    public TaskBuilder(Object owner) {
        this.owner = owner;
    }

    /** Copies every setting of base. */
    public TaskBuilder(TaskBuilder base) {
        owner = base.owner;
        executor = base.executor;
        prepareRunnable = base.prepareRunnable;
        prepareHandler = base.prepareHandler;
        workingHandler = base.workingHandler;
        loadingHandler = base.loadingHandler;
        successRunnable = base.successRunnable;
        successFeedback = base.successFeedback;
        exceptionHandler = base.exceptionHandler;
        exceptionFeedback = base.exceptionFeedback;
        finallyRunnable = base.finallyRunnable;
        waitPager = base.waitPager;
        waitMaster = base.waitMaster;
        loadSuccessHandler = base.loadSuccessHandler;
        loadEmptyRunnable = base.loadEmptyRunnable;
        emptyJudger = base.emptyJudger;
    }

    public TaskBuilder executor(TaskExecutor executor) {
        this.executor = executor;
        return this;
    }

    public TaskExecutor executor() {
        return executor != null ? executor : AndFrame.task();
    }

    @Override
    public Builder prepare(Runnable runnable) {
        prepareRunnable = runnable;
        return this;
    }

    @Override
    public Builder prepare(PrepareHandler handler) {
        prepareHandler = handler;
        return this;
    }

    @Override
    public Builder working(WorkingHandler handler) {
        workingHandler = handler;
        return this;
    }

    @Override
    public <T> LoadBuilder<T> working(LoadingHandler<T> handler) {
        return load(handler);
    }

    @Override
    public <T> LoadBuilder<T> load(LoadingHandler<T> handler) {
        LoadTaskBuilder<T> builder = new LoadTaskBuilder<>(this);
        builder.loadingHandler = handler;
        return builder;
    }

    @Override
    public Builder success(Runnable runnable) {
        return success(true, runnable);
    }

    @Override
    public Builder success(boolean feedback, Runnable runnable) {
        successRunnable = runnable;
        successFeedback &= feedback;
        return this;
    }

    @Override
    public Builder exception(ExceptionHandler handler) {
        return exception(true, handler);
    }

    @Override
    public Builder exception(boolean feedback, ExceptionHandler handler) {
        exceptionHandler = handler;
        exceptionFeedback &= feedback;
        return this;
    }

    @Override
    public Builder fina11y(Runnable runnable) {
        finallyRunnable = runnable;
        return this;
    }

    @Override
    public Runnable fina11y() {
        return finallyRunnable;
    }

    @Override
    public WaitBuilder wait(Pager pager, String master) {
        WaitTaskBuilder builder = new WaitTaskBuilder(this);
        builder.waitPager = pager;
        builder.waitMaster = master;
        return builder;
    }

    /** True when there is work to run; a builder with callbacks alone is completed from outside. */
    public boolean hasWork() {
        return workingHandler != null || loadingHandler != null;
    }

    @Override
    public Task build() {
        return new InternalTask(this);
    }

    @Override
    public Task post() {
        Task task = build();
        if (isRunnable(task)) {
            executor().postTask(task);
        }
        return task;
    }

    @Override
    public Task post(long delay) {
        Task task = build();
        if (isRunnable(task)) {
            AfDispatcher.dispatch(() -> executor().postTask(task), delay);
        }
        return task;
    }

    /** A plain builder task without work is completed from outside (InternalWaitTask.handleMessage). */
    private boolean isRunnable(Task task) {
        Class<?> type = task.getClass();
        return hasWork() || (type == InternalTask.class && finallyRunnable != null) || (type != InternalTask.class && type != InternalLoadTask.class && type != InternalWaitTask.class);
    }
}
