/* Stand-in for the AndFrame framework builder task: runs a TaskBuilder's work and callbacks. */
package com.andframe.impl.task;

import com.andframe.api.pager.Pager;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDispatcher;
import com.andframe.task.AfHandlerTask;

import java.util.Collection;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class InternalTask extends AfHandlerTask {

    protected final TaskBuilder mBuilder;
    protected Object mData;

    public InternalTask(TaskBuilder builder) {
        mBuilder = builder;
    }

    private boolean ownerRecycled() {
        return mBuilder.owner instanceof Pager && ((Pager) mBuilder.owner).isRecycled();
    }

    private static void ui(Runnable runnable) {
        if (AfDispatcher.isMainThread()) {
            runnable.run();
        } else {
            AfDispatcher.dispatch(runnable);
        }
    }

    @Override
    protected boolean onPrepare() {
        if (mBuilder.prepareHandler != null && !mBuilder.prepareHandler.onPrepare()) {
            return false;
        }
        if (mBuilder.prepareRunnable != null) {
            mBuilder.prepareRunnable.run();
        }
        Pager pager = mBuilder.waitPager;
        if (pager != null && !pager.isRecycled()) {
            String master = mBuilder.waitMaster == null ? "" : mBuilder.waitMaster;
            ui(() -> pager.showProgressDialog("正在" + master + "..."));
        }
        return super.onPrepare();
    }

    @Override
    protected void onWorking() throws Exception {
        if (mBuilder.workingHandler != null) {
            mBuilder.workingHandler.onWorking();
        }
        if (mBuilder.loadingHandler != null) {
            mData = mBuilder.loadingHandler.onLoading();
        }
    }

    protected boolean isEmptyData(Object data) {
        if (mBuilder.emptyJudger != null) {
            return ((com.andframe.api.task.handler.EmptyJudger) mBuilder.emptyJudger).isEmpty(data);
        }
        return data == null || (data instanceof Collection && ((Collection) data).isEmpty())
                || (data instanceof Map && ((Map) data).isEmpty());
    }

    @Override
    protected void onHandle() {
        try {
            if (!ownerRecycled()) {
                handleCallbacks();
            }
        } finally {
            if (mBuilder.finallyRunnable != null) {
                mBuilder.finallyRunnable.run();
            }
        }
    }

    private void handleCallbacks() {
        Pager pager = mBuilder.waitPager;
        boolean showing = pager != null && !pager.isRecycled();
        String master = mBuilder.waitMaster == null ? "" : mBuilder.waitMaster;
        if (showing) {
            pager.hideProgressDialog();
        }
        if (success()) {
            if (showing && mBuilder.successFeedback && master.length() > 0) {
                pager.makeToastShort(master + "成功");
            }
            if (mBuilder.loadingHandler != null) {
                if (mBuilder.loadEmptyRunnable != null && isEmptyData(mData)) {
                    mBuilder.loadEmptyRunnable.run();
                } else if (mBuilder.loadSuccessHandler != null) {
                    ((com.andframe.api.task.handler.LoadSuccessHandler) mBuilder.loadSuccessHandler).onSuccess(mData);
                }
            }
            if (mBuilder.successRunnable != null) {
                mBuilder.successRunnable.run();
            }
        } else {
            if (showing && mBuilder.exceptionFeedback) {
                pager.makeToastShort(errorToast(master + "失败"));
            }
            if (mBuilder.exceptionHandler != null) {
                mBuilder.exceptionHandler.onException(mException);
            } else if (!showing && mException != null) {
                AfExceptionHandler.handle(mException, "TaskBuilder.post");
            }
        }
    }
}
