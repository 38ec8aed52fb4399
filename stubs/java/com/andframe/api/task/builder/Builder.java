/* Stand-in for the AndFrame framework task builder interface, written from its callers. */
package com.andframe.api.task.builder;

import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;
import com.andframe.api.task.handler.ExceptionHandler;
import com.andframe.api.task.handler.LoadingHandler;
import com.andframe.api.task.handler.PrepareHandler;
import com.andframe.api.task.handler.WorkingHandler;

public interface Builder {
    Builder prepare(Runnable runnable);

    Builder prepare(PrepareHandler handler);

    Builder working(WorkingHandler handler);

    <T> LoadBuilder<T> working(LoadingHandler<T> handler);

    <T> LoadBuilder<T> load(LoadingHandler<T> handler);

    Builder success(Runnable runnable);

    Builder success(boolean feedback, Runnable runnable);

    Builder exception(ExceptionHandler handler);

    Builder exception(boolean feedback, ExceptionHandler handler);

    Builder fina11y(Runnable runnable);

    Runnable fina11y();

    WaitBuilder wait(Pager pager, String master);

    Task build();

    Task post();

    Task post(long delay);
}
