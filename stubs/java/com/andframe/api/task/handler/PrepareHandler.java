/* Stand-in for the AndFrame framework builder callback (prepare that may cancel), written from its callers. */
package com.andframe.api.task.handler;

public interface PrepareHandler {
    boolean onPrepare();
}
