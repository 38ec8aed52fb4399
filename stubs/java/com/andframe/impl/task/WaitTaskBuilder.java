/* Stand-in for the AndFrame framework WaitTaskBuilder: a builder whose task shows a progress dialog on a pager. */
package com.andframe.impl.task;

import com.andframe.api.task.Task;
import com.andframe.api.task.handler.ExceptionHandler;
import com.andframe.api.task.handler.PrepareHandler;
import com.andframe.api.task.handler.WorkingHandler;
import com.andframe.api.task.builder.WaitBuilder;

public class WaitTaskBuilder extends TaskBuilder implements WaitBuilder {

    public WaitTaskBuilder(TaskBuilder base) {
        super(base);
    }

    @Override
    public WaitBuilder prepare(Runnable runnable) {
        super.prepare(runnable);
        return this;
    }

    @Override
    public WaitBuilder prepare(PrepareHandler handler) {
        super.prepare(handler);
        return this;
    }

    @Override
    public WaitBuilder working(WorkingHandler handler) {
        super.working(handler);
        return this;
    }

    @Override
    public WaitBuilder success(Runnable runnable) {
        super.success(runnable);
        return this;
    }

    @Override
    public WaitBuilder success(boolean feedback, Runnable runnable) {
        super.success(feedback, runnable);
        return this;
    }

    @Override
    public WaitBuilder exception(ExceptionHandler handler) {
        super.exception(handler);
        return this;
    }

    @Override
    public WaitBuilder exception(boolean feedback, ExceptionHandler handler) {
        super.exception(feedback, handler);
        return this;
    }

    @Override
    public WaitBuilder fina11y(Runnable runnable) {
        super.fina11y(runnable);
        return this;
    }

    @Override
    public Task build() {
        return new InternalWaitTask(this);
    }
}
