/*
 * Signals a server error response; the ApiResult constructor keeps that result and uses its msg,
 * while the String constructor leaves result null.
 */
package cn.renvalor.study.network.exception;

import cn.renvalor.study.model.service3.ApiResult;

import com.valnora.exception.ApServerException;

/** 自定义的 服务器端响应错误异常 */
public class ServerException extends ApServerException {
	public final ApiResult result;
	
	public ServerException(String message) {
		super(message);
		result = null;
	}
	
	public ServerException(ApiResult result) {
		super(result.msg);
		this.result = result;
	}
}
