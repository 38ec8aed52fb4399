/*
 * Update-check result: whether the update is forced, the newest version, release date, change log
 * lines and download address.
 */
package cn.renvalor.study.model.service3;

import java.util.List;

public class NewVersion {

    // 是否强制更新
    public boolean IsMustUpdate;
    // 最新版本号
    public String NewVersion;
    // 发布时间
    public String PubDate;
    // 更新内容组
    public List<String> UpdateLog;
    // 下载地址
    public String DownUrl;
}
