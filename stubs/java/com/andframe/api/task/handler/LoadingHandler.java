/* Stand-in for the AndFrame framework builder callback (work with a result), written from its callers. */
package com.andframe.api.task.handler;

public interface LoadingHandler<T> {
    T onLoading() throws Exception;
}
