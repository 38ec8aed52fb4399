/*
 * Describes one downloadable attachment and classifies it by its numeric FileType code. fileExt
 * maps that code to an extension through the static exits table, which it fills on first use and
 * which every instance shares. download picks a file name and a source address, saves into the
 * app's download workspace, and opens the saved file when its notification is tapped.
 */
package cn.renvalor.study.model.service3.resource;

import android.util.SparseArray;

import cn.renvalor.study.app.App;
import cn.renvalor.study.util.AfSkipActivity;

import com.andframe.task.AfDownloader;

import java.io.File;

/**
 * description：附件
 */

public class Attach {

    /**
     * Shared table from FileType code to extension; it stays empty until the first fileExt call
     * fills it.
     */
    public static SparseArray<String> exits = new SparseArray<>();

    /**
     * 附件名称
     */
    public String Name;

    /**
     * 文件类型<br>
     * 1-音频<br>
     * 2-视频<br>
     * 3-图片<br>
     * 4-pdf<br>
     * 5-ppt<br>
     * 6-word<br>
     * 7-excel<br>
     * 8-rar<br>
     * 9-zip<br>
     * 99-其它<br>
     */
    public int FileType;

    /**
     * 文件地址
     */
    public String Url;

    /**
     * 附件源地址
     */
    public String SourceUrl;

    public boolean isImage() {
        return FileType == 3;
    }

    public boolean isDocument() {
        return FileType == 4 || FileType == 5 || FileType == 6 || FileType == 7;
    }

    public String fileExt() {
        if (exits.size() == 0) {
            exits.put(3, "png");
            exits.put(4, "pdf");
            exits.put(5, "ppt");
            exits.put(6, "doc");
            exits.put(7, "xls");
            exits.put(8, "rar");
            exits.put(9, "zip");
            exits.put(99, "");
        }
        // Codes with no entry, such as 1 and 2, fall back to the empty string, so FileType 2 gives
        // "" while 6 gives "doc".
        return exits.get(FileType, "");
    }

    public void download() {
        // Without a Name, the last path segment of Url is used, so ".../y/c.pdf" becomes "c.pdf".
        String fileName = Name != null ? Name : new File(Url).getName();
        String savePath = App.app().getWorkspacePath("download").getAbsolutePath();
        // SourceUrl takes precedence, and Url is used only when SourceUrl is null.
        String fullUrl = this.SourceUrl == null ? this.Url : SourceUrl;
        AfDownloader.DownloadEntity entity = new AfDownloader.DownloadEntity(fullUrl, savePath);
        entity.Name = fileName;
        entity.Notify = new AfDownloader.NotifyEntity();
        entity.Notify.ContentTitle = fileName;
        AfDownloader.download(entity, new AfDownloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(AfDownloader.DownloadEntity downloadEntity, float speed, long l, long l1) {

            }

            @Override
            public void notifyClick(AfDownloader.DownloadEntity downloadEntity) {
                AfSkipActivity.openFile(App.app(), new File(downloadEntity.DownloadPath));
            }
        });
    }

}
