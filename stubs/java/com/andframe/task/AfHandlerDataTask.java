/* Stand-in for the AndFrame framework AfHandlerDataTask: loads a value, hands it to onHandle(T) (null on failure). */
package com.andframe.task;

public abstract class AfHandlerDataTask<T> extends AfHandlerTask {

    protected T mData;

    protected abstract T onLoadData() throws Exception;

    protected abstract void onHandle(T data);

    @Override
    protected void onWorking() throws Exception {
        mData = onLoadData();
    }

    @Override
    protected void onHandle() {
        onHandle(success() ? mData : null);
    }
}
