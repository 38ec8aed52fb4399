/* Stand-in for the AndFrame framework interface LoadSuccessHandler, written from its callers. */
package com.andframe.api.task.handler;

public interface LoadSuccessHandler<T> {
    void onSuccess(T data);
}
