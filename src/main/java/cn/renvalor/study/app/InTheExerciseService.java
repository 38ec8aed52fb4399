/*
 * Keeps the app in the foreground while an exercise is being answered. The first start request
 * shows a notification, except in debug builds, and a later request carrying EXTRA_RESULT removes
 * it and stops the service. The service cannot be bound. Any exception during a start request goes
 * to AfExceptionHandler instead of propagating.
 */
package cn.renvalor.study.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.andframe.exception.AfExceptionHandler;
import com.orhanobut.logger.Logger;

public class InTheExerciseService extends Service {

    /**
     * Fixed id so every start reuses one notification slot; startForeground needs a nonzero id.
     */
    private static final int NOTICE_ID = 0x801;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("LiveService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped entirely, so it neither shows nor clears the notification.
        if (intent != null) {
            try {
                // startId is 1 only for the first request after the service is created. A later
                // request with startId 2 and no EXTRA_RESULT does nothing.
                if (startId == 1) {
                    if (!App.app().isDebug()) {
                        String content = intent.getStringExtra("EXTRA_MAIN");
                        // Falls back to a default answering text when the caller gave no
                        // EXTRA_MAIN.
                        if (content == null) {
                            content = "正在答题中...";
                        }
                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setContentTitle(App.app().getAppName());
                        builder.setContentText(content);
                        startForeground(NOTICE_ID, builder.build());
                    }
                } else if (intent.hasExtra("EXTRA_RESULT")) {
                    stopForeground(true);
                    stopSelf();
                }
            } catch (Exception e) {
                AfExceptionHandler.handle(e, "InTheExerciseService.onStartCommand");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("LiveService.onDestroy");
    }
}
