/* Stand-in for the AndFrame framework InternalWaitTask: the task of a WaitTaskBuilder, may be completed from outside. */
package com.andframe.impl.task;

public class InternalWaitTask extends InternalTask {
    public InternalWaitTask(WaitTaskBuilder builder) {
        super(builder);
    }
}
