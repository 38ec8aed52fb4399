package cn.renvalor.study.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

/**
 * Runs while a user is logged in (App.login starts it, App.logout stops it), so the process is
 * kept for the push messages and the message counts of that user. Restarted by the system if it
 * is killed.
 */
public class LiveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("LiveService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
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
