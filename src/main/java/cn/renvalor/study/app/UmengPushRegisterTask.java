/*
 * Waits until a push device token exists, then registers it with the server for the user the task
 * was built for. The builder carries the user id. Preparation refuses to run without one. The
 * working step polls the token once a second and aborts if that user logs out or another user logs
 * in. On success, a separate task posts the token and the system ordinal; failures of either stage
 * are only logged.
 */
package cn.renvalor.study.app;

import cn.renvalor.study.$;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.util.SystemUtil;

import com.andframe.api.task.Task;
import com.andframe.impl.task.InternalLoadTask;
import com.andframe.impl.task.LoadTaskBuilder;
import com.andframe.impl.task.TaskBuilder;
import com.orhanobut.logger.Logger;

public class UmengPushRegisterTask extends InternalLoadTask<String> {

    private UmengPushTaskBuilder builder;

    public UmengPushRegisterTask(UmengPushTaskBuilder builder) {
        super(builder);
        this.builder = builder;
    }

    @Override
    protected boolean onPrepare() {
        // Returns false when no user id was given, before the loop that calls userId.equals can
        // run.
        return super.onPrepare() && builder.userId != null;
    }

    @Override
    protected void onWorking() throws Exception {
        super.onWorking();
        App app = App.app();
        // Wait for the push device token while the same user stays logged in
        while (app.getDeviceToken() == null) {
            LoginUser loginUser = app.getLoginUser();
            // A logout or a switch to another user ends the wait by failing the task. Otherwise
            // the loop has no time limit and ends only once a token appears.
            if (loginUser == null || !builder.userId.equals(loginUser.UserId)) {
                throw new Exception("用户状态错误");
            } else {
                Thread.sleep(1000);
            }
        }
    }

    @Override
    protected void onHandle() {
        super.onHandle();
        if (success()) {
            // The token is read again here, after the wait has made it non-null, and is sent in
            // its own task, so a failed upload does not change this task's result.
            $.task().builder().working(() -> $.requireBody($.service3.postPushRegister(
                    App.app().getDeviceToken(), SystemUtil.getSystem().ordinal()).execute()).parser()).exception(e -> {
                Logger.e(e, "UmengPushRegisterTask.postPushRegister.error");
            }).success(() -> {
                Logger.i("UmengPushRegisterTask.postPushRegister.success");

            }).post();
        } else {
            Logger.e("UmengPushRegisterTask.error" + mErrors);
        }
    }

    public static class UmengPushTaskBuilder extends LoadTaskBuilder<String> {

        String userId;

        /**
         * The constructor is package-private, so only code in this package can create the builder
         * with a user id.
         */
        UmengPushTaskBuilder(String userId) {
            super(new TaskBuilder());
            this.userId = userId;
        }

        @Override
        public Task build() {
            return new UmengPushRegisterTask(this);
        }
    }
}
