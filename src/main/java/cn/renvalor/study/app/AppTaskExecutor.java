package cn.renvalor.study.app;

import android.app.Activity;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.network.exception.ServerException;

import com.andframe.$;
import com.andframe.activity.AfActivity;
import com.andframe.api.task.Task;
import com.andframe.task.AfTaskExecutor;

import java.lang.ref.WeakReference;

/**
 * Executor that wraps every task so that server session errors can trigger a silent re-login or a
 * forced-logout dialog once the task fails.
 */
public class AppTaskExecutor extends AfTaskExecutor {

    private static AfTaskExecutor instance = null;
    private static WeakReference<AfActivity> dialogActivity;

    /**
     * Created lazily on first use and shared from then on.
     */
    public static AfTaskExecutor getInstance() {
        if (instance == null) {
            instance = new AppTaskExecutor();
        }
        return instance;
    }

    @Override
    public void execute(Task task) {
        super.execute(new TaskWrapper(task));
    }

    /**
     * Delegates every Task method unchanged. Only run() adds behaviour.
     */
    static class TaskWrapper implements Task {

        Task wrappedTask;

        public TaskWrapper(Task task) {
            this.wrappedTask = task;
        }

        @Override
        public boolean prepare() {
            return wrappedTask.prepare();
        }

        @Override
        public void cancel() {
            wrappedTask.cancel();
        }

        @Override
        public Status status() {
            return wrappedTask.status();
        }

        @Override
        public Task reset() {
            return wrappedTask.reset();
        }

        @Override
        public Throwable exception() {
            return wrappedTask.exception();
        }

        @Override
        public String errorToast(String def) {
            return wrappedTask.errorToast(def);
        }

        @Override
        public boolean success() {
            return wrappedTask.success();
        }

        @Override
        public void run() {
            wrappedTask.run();
            // The failure is handled through $.dispatch because the handling shows dialogs and
            // navigates between pages.
            if(wrappedTask.status() == Status.failed){
                $.dispatch(() -> {
                    Throwable e = wrappedTask.exception();
                    if(e instanceof ServerException) {
                        ServerException exception = (ServerException) e;
                        // Without a server result there is no code to act on, so the failure is
                        // left alone.
                        if(exception.result == null){
                            return;
                        }
                        int c = exception.result.code;
                        // USER_ID is cleared before the login starts. Further 101 failures then
                        // fail the USER_ID check and do not start a second re-login.
                        if(101 == c && Network.USER_ID != null){
                            Network.USER_ID = null;
                            UserLoginTask loginTask = new UserLoginTask(new UserLoginTask.OnUserLoginListener() {

                                // The activity is captured when the listener is created. Each
                                // callback checks that it is still alive before touching it.
                                private Activity activity = $.pager().currentActivity();

                                @Override
                                public void onPrepare() {
                                    if(activity instanceof AfActivity && !((AfActivity)activity).isRecycled()) {
                                        ((AfActivity) activity).showProgressDialog("正在重新登录...");
                                    }
                                }

                                @Override
                                public void onUserLogin(LoginUser user) {
                                    if(activity instanceof AfActivity && !((AfActivity)activity).isRecycled()) {
                                        ((AfActivity) activity).hideProgressDialog();
                                        // After a successful login the failed task is reset and
                                        // posted again, but only while the captured activity is
                                        // alive.
                                        $.task().postTask(wrappedTask.reset());
                                    }
                                }

                                @Override
                                public void onException(UserLoginTask task) {
                                    if(activity instanceof AfActivity && !((AfActivity)activity).isRecycled()) {
                                        ((AfActivity) activity).hideProgressDialog();
                                        ((AfActivity) activity).makeToastShort(task.errorToast("重新登录失败..."));
                                    }
                                }
                            });
                            // If the login task cannot prepare, the user is sent to log in
                            // manually.
                            if(!$.task().postTask(loginTask).prepare()) {
                                needLogin();
                            }
                        // 错误信息响应窗口
                        } else if((Network.USER_ID != null && 102 == c)
                                || 103 == c || 104 == c || 105 == c) {
                            Network.USER_ID = null;
                            Activity temp = $.pager().currentActivity();
                            if(temp instanceof AfActivity && !((AfActivity) temp).isRecycled()) {
                                if (checkDialogActivity((AfActivity) temp)) {
                                    $.dialog(temp).showDialog("请求失败", e.getMessage(), "确定", (dialog, which) -> {
                                        dialogActivity = null;
                                        // The index activity is looked up before everything is
                                        // finished. If none existed, the login page is opened
                                        // explicitly.
                                        Activity index = $.pager().getActivity(IndexMainActivity.class);
                                        App.app().logout();
                                        $.pager().finishAllActivity();
                                        if (index == null) {
                                            $.pager().startFragment(UserLoginFragment.class);
                                        }
                                    }).setOnDismissListener(dialog -> dialogActivity = null);
                                }
                            }
                        }
                    }
                });
            }
        }

        private void needLogin() {
            Activity temp = $.pager().currentActivity();
            if(temp instanceof AfActivity && !((AfActivity) temp).isRecycled()) {
                if (checkDialogActivity((AfActivity) temp)) {
                    $.dialog(temp).showDialog("请求失败", "您需要重新登录才能继续", "确定", (dialog, which) -> {
                        dialogActivity = null;
                        $.pager().finishAllActivity();
                        $.pager().startFragment(UserLoginFragment.class);
                    }).setOnDismissListener(dialog -> dialogActivity = null);
                }
            }
        }

        /**
         * Returns false while an earlier dialog's activity is still alive, so only one dialog
         * shows at a time. Otherwise it records the new activity. Both the button and dismiss
         * clear the record.
         */
        private boolean checkDialogActivity(AfActivity temp) {
            if(dialogActivity != null){
                AfActivity activity = dialogActivity.get();
                if(activity != null && !activity.isRecycled()){
                    return false;
                }
            }
            dialogActivity = new WeakReference<>(temp);
            return true;
        }
    }
}
