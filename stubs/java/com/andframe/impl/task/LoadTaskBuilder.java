/* Stand-in for the AndFrame framework LoadTaskBuilder: a builder whose task loads a value. */
package com.andframe.impl.task;

import com.andframe.api.task.Task;
import com.andframe.api.task.handler.ExceptionHandler;
import com.andframe.api.task.handler.PrepareHandler;
import com.andframe.api.task.handler.WorkingHandler;
import com.andframe.api.task.builder.LoadBuilder;
import com.andframe.api.task.handler.EmptyJudger;
import com.andframe.api.task.handler.LoadSuccessHandler;

public class LoadTaskBuilder<T> extends TaskBuilder implements LoadBuilder<T> {

    public LoadTaskBuilder(TaskBuilder base) {
        super(base);
    }

    @Override
    public LoadBuilder<T> loadSuccess(LoadSuccessHandler<T> handler) {
        return loadSuccess(true, handler);
    }

    @Override
    public LoadBuilder<T> loadSuccess(boolean feedback, LoadSuccessHandler<T> handler) {
        loadSuccessHandler = handler;
        successFeedback &= feedback;
        return this;
    }

    @Override
    public LoadBuilder<T> loadEmpty(Runnable runnable) {
        loadEmptyRunnable = runnable;
        return this;
    }

    @Override
    public LoadBuilder<T> isEmpty(EmptyJudger<T> judger) {
        emptyJudger = judger;
        return this;
    }

    @Override
    public LoadBuilder<T> prepare(Runnable runnable) {
        super.prepare(runnable);
        return this;
    }

    @Override
    public LoadBuilder<T> prepare(PrepareHandler handler) {
        super.prepare(handler);
        return this;
    }

    @Override
    public LoadBuilder<T> working(WorkingHandler handler) {
        super.working(handler);
        return this;
    }

    @Override
    public LoadBuilder<T> success(Runnable runnable) {
        super.success(runnable);
        return this;
    }

    @Override
    public LoadBuilder<T> success(boolean feedback, Runnable runnable) {
        super.success(feedback, runnable);
        return this;
    }

    @Override
    public LoadBuilder<T> exception(ExceptionHandler handler) {
        super.exception(handler);
        return this;
    }

    @Override
    public LoadBuilder<T> exception(boolean feedback, ExceptionHandler handler) {
        super.exception(feedback, handler);
        return this;
    }

    @Override
    public LoadBuilder<T> fina11y(Runnable runnable) {
        super.fina11y(runnable);
        return this;
    }

    @Override
    public Task build() {
        return new InternalLoadTask<>(this);
    }
}
