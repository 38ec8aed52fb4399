/*
 * Server reply for an uploaded file: link id, file id, URL and size in bytes.
 */
package cn.renvalor.study.model.service3;

public class UploadFile {
    // 附件标识关系
    public String Id;
    // 文件标识
    public String FileNameId;
    // 文件路径
    public String FileUrl;
    // 文件大小(字节)
    public long FileSize;
}
