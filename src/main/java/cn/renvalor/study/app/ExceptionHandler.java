/*
 * Extends the framework exception handler so that exceptions are also reported to MobclickAgent
 * analytics after the base handling runs. Handled exceptions are reported with their tip text.
 * Uncaught ones are also turned into a DebugLog with name, message, full stack and package stack,
 * and posted as JSON through a background task. Each reporting block catches any Throwable and
 * only prints it, so a failed report never escapes the handler.
 */
package cn.renvalor.study.app;

import cn.renvalor.study.$;
import cn.renvalor.study.model.entity.DebugLog;

import com.andframe.api.Cacher;
import com.andframe.application.AfApp;
import com.andframe.exception.AfToastException;
import com.valnora.impl.ApExceptionHandler;
import com.umeng.analytics.MobclickAgent;

public class ExceptionHandler extends ApExceptionHandler {

    Cacher cacher = $.cache("ExceptionHandler");

    @Override
    public String onHandleTip(Throwable ex, CharSequence title) {
        return super.onHandleTip(ex, title);
    }

    @Override
    public void onHandleException(Throwable ex, String tip, String track) {
        super.onHandleException(ex, tip, track);
        try {
            // The original throwable is wrapped together with the tip, so the report carries the
            // same text the base handler produced.
            MobclickAgent.reportError(AfApp.get(), new AfToastException(tip, ex));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        super.uncaughtException(thread, ex);
        try {
            MobclickAgent.reportError(AfApp.get(), new AfToastException("框架外异常", ex));
            DebugLog log = new DebugLog();
            log.name = "框架外异常-" + ExceptionHandler.getExceptionName(ex);
            log.message = ExceptionHandler.getExceptionMessage(ex);
            log.stackTrace = ExceptionHandler.getAllStackTraceInfo(ex);
            log.stackQuick = ExceptionHandler.getPackageStackTraceInfo(ex);
            // The log is serialized inside the working lambda, so JSON conversion and the upload
            // both run on the task, not on the crashing thread.
            $.task().builder().working(() -> $.service3.postDebugLog($.gson.toJson(log))).post();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
