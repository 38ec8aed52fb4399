// Stands in for the AndFrame framework (com.andframe): checks the server version and downloads the APK.
package com.andframe.application;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.andframe.AndFrame;
import com.andframe.api.service.UpdateService;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.model.ServiceVersion;
import com.andframe.task.AfDownloader;

import java.io.File;

public abstract class AfUpdateService implements UpdateService {

    protected String mVersion;
    protected ServiceVersion mVersionInfo;

    public AfUpdateService() {
        AfApp app = AfApp.get();
        mVersion = app == null ? "0.0.0" : app.getVersion();
    }

    /** Worker thread: the server's newest version for the running version code, or null. */
    protected abstract ServiceVersion infoFromService(String versionCode) throws Exception;

    @Override
    public void checkUpdate() {
        checkUpdate(false);
    }

    @Override
    public void checkUpdate(boolean feedback) {
        AndFrame.task().builder().working(() -> mVersionInfo = infoFromService(mVersion))
                .success(() -> {
                    if (isNeedUpdate()) showNeedUpdate();
                    else if (feedback) toast("已经是最新版本");
                })
                .exception(e -> {
                    if (feedback) toast(AfExceptionHandler.tip(e, "检查更新失败"));
                }).post();
    }

    /** Whether the offered version's APK is downloading now. */
    public boolean isDownloading() {
        return mVersionInfo != null && AfDownloader.isDownloading(mVersionInfo.downloadUrl);
    }

    protected void toast(String text) {
        AfApp app = AfApp.get();
        if (app != null) Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }

    protected boolean isNeedUpdate() {
        return mVersionInfo != null && mVersionInfo.serviceVersion != null
                && transformVersion(mVersion) < transformVersion(mVersionInfo.serviceVersion);
    }

    /** "1.2.3" gives 1002003: three-digit groups of the dotted numbers, other characters ignored. */
    protected long transformVersion(String version) {
        long value = 0;
        String[] parts = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < 4; i++) {
            String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
            value = value * 1000 + (digits.isEmpty() ? 0 : Math.min(999, Long.parseLong(digits.length() > 3 ? digits.substring(0, 3) : digits)));
        }
        return value;
    }

    /** Shows the update offer; the default asks through the app's dialog builder. */
    protected void showNeedUpdate() {
        android.app.Activity activity = AndFrame.pager().currentActivity();
        if (activity == null || mVersionInfo == null) return;
        AndFrame.dialog(activity).showDialog("可用更新", String.format("更新版本：%s\n当前版本：%s\n\n%s",
                mVersionInfo.serviceVersion, mVersion, mVersionInfo.updateDscribe),
                "暂不更新", null, "下载更新", (d, w) -> start(mVersionInfo.downloadUrl, mVersionInfo.serviceVersion));
    }

    /** Downloads the APK into the workspace and opens the installer when done. */
    protected void start(String url, String version) {
        AfApp app = AfApp.get();
        if (app == null || url == null || AfDownloader.isDownloading(url)) return;
        File file = new File(app.getWorkspacePath("update"), "update-" + version + ".apk");
        AfDownloader.DownloadEntity entity = new AfDownloader.DownloadEntity(url, file.getAbsolutePath());
        entity.Notify = new AfDownloader.NotifyEntity();
        entity.Notify.ContentTitle = app.getAppName() + " " + version;
        AfDownloader.download(entity, new AfDownloader.DownloadViewerListener() {
            @Override
            public boolean onDownloadFinish(AfDownloader.DownloadEntity e) {
                install(new File(e.DownloadPath));
                return true;
            }
        });
    }

    protected void install(File apk) {
        AfApp app = AfApp.get();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            app.startActivity(intent);
        } catch (RuntimeException e) {
            AfExceptionHandler.handle(e, "AfUpdateService.install");
        }
    }
}
