// Stands in for the AndFrame framework (com.andframe): file downloads over OkHttp with progress callbacks.
package com.andframe.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.andframe.application.AfApp;
import com.andframe.exception.AfExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** One download per url at a time; every listener callback runs on the main thread. */
public class AfDownloader {

    private static final Map<String, Download> RUNNING = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient sClient;
    private static int sNotifyId = 0x5A00;

    public static class NotifyEntity {
        public String ContentTitle;
        public String ContentText;
    }

    public static class DownloadEntity {
        public String Name;
        public String DownloadUrl;
        /** The target: a file path, or a directory the file (Name or the url's last segment) goes into. */
        public String DownloadPath;
        public NotifyEntity Notify;

        public DownloadEntity(String url, String savePath) {
            DownloadUrl = url;
            DownloadPath = savePath;
        }
    }

    public static abstract class DownloadViewerListener {
        public void onDownloadStart(DownloadEntity entity) {
        }

        /** percent is 0..1. */
        public void onDownloadProgress(DownloadEntity entity, float percent, long loaded, long total) {
        }

        public boolean onDownloadFinish(DownloadEntity entity) {
            return false;
        }

        public boolean onDownloadFail(DownloadEntity entity, String message, Throwable e) {
            AfExceptionHandler.handle(e, "AfDownloader " + entity.DownloadUrl);
            return false;
        }

        public void notifyClick(DownloadEntity entity) {
        }
    }

    public static void download(String url, String savePath, DownloadViewerListener listener) {
        download(new DownloadEntity(url, savePath), listener);
    }

    public static void download(DownloadEntity entity, DownloadViewerListener listener) {
        Download download = new Download(entity, listener);
        RUNNING.put(entity.DownloadUrl, download);
        MAIN.post(() -> {
            if (download.listener != null) download.listener.onDownloadStart(entity);
        });
        new Thread(download, "AfDownloader").start();
    }

    public static boolean isDownloading(String url) {
        return url != null && RUNNING.containsKey(url);
    }

    /** Puts a viewer on a running download: it gets onDownloadStart at once and the callbacks from then on; the starter's listener still hears the finish or the failure. */
    public static void setListener(String url, DownloadViewerListener listener) {
        Download download = url == null ? null : RUNNING.get(url);
        if (download != null) {
            download.listener = listener;
            MAIN.post(() -> listener.onDownloadStart(download.entity));
        }
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) sClient = new OkHttpClient();
        return sClient;
    }

    private static class Download implements Runnable {
        final DownloadEntity entity;
        volatile DownloadViewerListener listener;
        final DownloadViewerListener owner;
        final int notifyId = sNotifyId++;
        NotificationCompat.Builder notify;

        Download(DownloadEntity entity, DownloadViewerListener listener) {
            this.entity = entity;
            this.listener = listener;
            this.owner = listener;
        }

        private File target() {
            File path = new File(entity.DownloadPath);
            String name = entity.Name;
            if (name == null && path.isDirectory()) {
                String url = entity.DownloadUrl;
                int q = url.indexOf('?');
                name = new File(q < 0 ? url : url.substring(0, q)).getName();
            }
            return name == null ? path : new File(path, name);
        }

        @Override
        public void run() {
            File file = target();
            entity.DownloadPath = file.getAbsolutePath();
            showNotify(0);
            try (Response response = client().newCall(new Request.Builder().url(entity.DownloadUrl).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) throw new IllegalStateException("下载失败：" + response.code());
                File parent = file.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) throw new IllegalStateException("无法创建目录：" + parent);
                long total = body.contentLength(), loaded = 0, lastPost = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        loaded += n;
                        if (total <= 0 || loaded - lastPost >= total / 100 || loaded == total) {
                            lastPost = loaded;
                            long l = loaded;
                            float percent = total > 0 ? (float) loaded / total : 0;
                            showNotify((int) (percent * 100));
                            MAIN.post(() -> {
                                if (listener != null) listener.onDownloadProgress(entity, percent, l, total);
                            });
                        }
                    }
                }
                RUNNING.remove(entity.DownloadUrl);
                MAIN.post(() -> {
                    finishNotify("下载完成");
                    if (listener != null) listener.onDownloadFinish(entity);
                    if (owner != null && owner != listener) owner.onDownloadFinish(entity);
                });
            } catch (Throwable e) {
                RUNNING.remove(entity.DownloadUrl);
                MAIN.post(() -> {
                    finishNotify("下载失败");
                    if (listener != null) listener.onDownloadFail(entity, String.valueOf(e.getMessage()), e);
                    if (owner != null && owner != listener) owner.onDownloadFail(entity, String.valueOf(e.getMessage()), e);
                });
            }
        }

        private NotificationManager manager() {
            AfApp app = AfApp.get();
            return app == null ? null : (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        private void showNotify(int percent) {
            NotificationManager manager = entity.Notify == null ? null : manager();
            if (manager == null) return;
            if (notify == null) {
                Context context = AfApp.get();
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel("af_download", "下载", NotificationManager.IMPORTANCE_LOW));
                }
                String action = "com.andframe.download.CLICK." + notifyId;
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (listener != null) listener.notifyClick(entity);
                    }
                };
                if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                else context.registerReceiver(receiver, new IntentFilter(action));
                Intent click = new Intent(action).setPackage(context.getPackageName());
                notify = new NotificationCompat.Builder(context, "af_download")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(entity.Notify.ContentTitle)
                        .setContentIntent(PendingIntent.getBroadcast(context, notifyId, click, PendingIntent.FLAG_IMMUTABLE));
            }
            notify.setProgress(100, percent, false).setContentText(percent + "%");
            manager.notify(notifyId, notify.build());
        }

        private void finishNotify(String text) {
            NotificationManager manager = notify == null ? null : manager();
            if (manager == null) return;
            notify.setProgress(0, 0, false).setContentText(text).setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done);
            manager.notify(notifyId, notify.build());
        }
    }
}
