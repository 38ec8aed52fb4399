/* Stand-in for the AndFrame framework builder callback (failure), written from its callers. */
package com.andframe.api.task.handler;

public interface ExceptionHandler {
    void onException(Throwable e);
}
