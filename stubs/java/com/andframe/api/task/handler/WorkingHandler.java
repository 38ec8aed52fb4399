/* Stand-in for the AndFrame framework builder callback (work without a result), written from its callers. */
package com.andframe.api.task.handler;

public interface WorkingHandler {
    void onWorking() throws Exception;
}
