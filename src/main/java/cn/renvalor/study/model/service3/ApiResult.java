/*
 * Generic server response envelope holding a status code, a success flag, a message and a typed
 * data payload.
 */
package cn.renvalor.study.model.service3;

import cn.renvalor.study.network.exception.ServerException;

public class ApiResult<T> {
    // 操作状态码
    public int code;
    // 操作是否成功
    public boolean success;
    // 结果消息
    public String msg;
    // 返回数据
    public T data;

    /**
     * Throws ServerException built from this whole result when success is false, so the caller
     * keeps the code and message.
     */
    public ApiResult<T> verify(){
        if(!success){
            throw new ServerException(this);
        }
        return this;
    }

    /**
     * Runs verify first, so data is returned only when success is true.
     */
    public T parser(){
        verify();
        return data;
    }
}
