/* Stand-in for the AndFrame framework AfHandlerTask: work on a worker thread, onHandle on the UI thread. */
package com.andframe.task;

import com.andframe.api.task.Task;
import com.andframe.exception.AfExceptionHandler;

public abstract class AfHandlerTask implements Task {

    protected volatile Status mStatus = Status.none;
    public Throwable mException;
    protected String mErrors;

    protected boolean onPrepare() {
        return true;
    }

    protected abstract void onWorking() throws Exception;

    protected void onHandle() {
    }

    protected void onCancel() {
    }

    @Override
    public boolean prepare() {
        if (mStatus != Status.none) {
            return mStatus != Status.canceled; // prepared once already (a caller asks again after postTask)
        }
        boolean ok;
        try {
            ok = onPrepare();
        } catch (Throwable e) {
            mException = e;
            AfExceptionHandler.handle(e, getClass().getName() + ".onPrepare");
            ok = false;
        }
        mStatus = ok ? Status.prepared : Status.canceled;
        return ok;
    }

    @Override
    public void cancel() {
        mStatus = Status.canceled;
        onCancel();
    }

    @Override
    public Status status() {
        return mStatus;
    }

    @Override
    public Task reset() {
        mStatus = Status.none;
        mException = null;
        mErrors = null;
        return this;
    }

    @Override
    public Throwable exception() {
        return mException;
    }

    @Override
    public String errorToast(String prefix) {
        return AfExceptionHandler.tip(mException, prefix);
    }

    @Override
    public boolean success() {
        return mStatus == Status.success;
    }

    public boolean failed() {
        return mStatus == Status.failed;
    }

    public boolean isCanceled() {
        return mStatus == Status.canceled;
    }

    @Override
    public void run() {
        if (mStatus == Status.canceled) {
            return;
        }
        mStatus = Status.running;
        try {
            onWorking();
            if (mStatus == Status.running) {
                mStatus = Status.success;
            }
        } catch (Throwable e) {
            mException = e;
            mErrors = AfExceptionHandler.tip(e, "");
            if (mStatus != Status.canceled) {
                mStatus = Status.failed;
            }
        }
        if (mStatus != Status.canceled) {
            handleMessage();
        }
    }

    /** Runs the handle step on the UI thread (directly when already there). */
    public void handleMessage() {
        if (AfDispatcher.isMainThread()) {
            doHandle();
        } else {
            AfDispatcher.dispatch(this::doHandle);
        }
    }

    private void doHandle() {
        try {
            onHandle();
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, getClass().getName() + ".onHandle");
        }
    }
}
