/* Stand-in for the AndFrame framework interface Task, written from its callers. */
package com.andframe.api.task;

public interface Task extends Runnable {
    enum Status { none, prepared, running, success, failed, canceled }

    boolean prepare();

    void cancel();

    Status status();

    Task reset();

    Throwable exception();

    String errorToast(String prefix);

    boolean success();
}
