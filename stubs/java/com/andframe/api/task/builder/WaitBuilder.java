/* Stand-in for the AndFrame framework task builder with a progress dialog, written from its callers. */
package com.andframe.api.task.builder;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.ExceptionHandler;
import com.andframe.api.task.handler.PrepareHandler;
import com.andframe.api.task.handler.WorkingHandler;

public interface WaitBuilder extends Builder {
    @Override
    WaitBuilder prepare(Runnable runnable);

    @Override
    WaitBuilder prepare(PrepareHandler handler);

    @Override
    WaitBuilder working(WorkingHandler handler);

    @Override
    WaitBuilder success(Runnable runnable);

    @Override
    WaitBuilder success(boolean feedback, Runnable runnable);

    @Override
    WaitBuilder exception(ExceptionHandler handler);

    @Override
    WaitBuilder exception(boolean feedback, ExceptionHandler handler);

    @Override
    WaitBuilder fina11y(Runnable runnable);
}
