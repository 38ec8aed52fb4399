/* Stand-in for the AndFrame framework interface TaskExecutor, written from its callers. */
package com.andframe.api.task;

import com.andframe.api.task.builder.Builder;

public interface TaskExecutor {
    void execute(Task task);

    <T extends Task> T postTask(T task);

    Builder builder();

    Builder builder(Object owner);
}
