/* Stand-in for the AndFrame framework InternalLoadTask: the task of a LoadTaskBuilder. */
package com.andframe.impl.task;

public class InternalLoadTask<T> extends InternalTask {
    public InternalLoadTask(LoadTaskBuilder<T> builder) {
        super(builder);
    }
}
