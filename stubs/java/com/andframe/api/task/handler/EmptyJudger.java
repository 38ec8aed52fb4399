/* Stand-in for the AndFrame framework builder callback (empty test), written from its callers. */
package com.andframe.api.task.handler;

public interface EmptyJudger<T> {
    boolean isEmpty(T data);
}
