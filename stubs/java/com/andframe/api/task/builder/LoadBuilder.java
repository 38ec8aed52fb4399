/* Stand-in for the AndFrame framework task builder with a loaded result, written from its callers. */
package com.andframe.api.task.builder;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.ExceptionHandler;
import com.andframe.api.task.handler.PrepareHandler;
import com.andframe.api.task.handler.WorkingHandler;
import com.andframe.api.task.handler.EmptyJudger;
import com.andframe.api.task.handler.LoadSuccessHandler;

public interface LoadBuilder<T> extends Builder {
    LoadBuilder<T> loadSuccess(LoadSuccessHandler<T> handler);

    LoadBuilder<T> loadSuccess(boolean feedback, LoadSuccessHandler<T> handler);

    LoadBuilder<T> loadEmpty(Runnable runnable);

    LoadBuilder<T> isEmpty(EmptyJudger<T> judger);

    @Override
    LoadBuilder<T> prepare(Runnable runnable);

    @Override
    LoadBuilder<T> prepare(PrepareHandler handler);

    @Override
    LoadBuilder<T> working(WorkingHandler handler);

    @Override
    LoadBuilder<T> success(Runnable runnable);

    @Override
    LoadBuilder<T> success(boolean feedback, Runnable runnable);

    @Override
    LoadBuilder<T> exception(ExceptionHandler handler);

    @Override
    LoadBuilder<T> exception(boolean feedback, ExceptionHandler handler);

    @Override
    LoadBuilder<T> fina11y(Runnable runnable);
}
