/*
 * Common fields of a resource detail, with null-safe access to its remarks. getRemarks never
 * returns null, and isEmptyRemarks treats null and empty alike.
 */
package cn.renvalor.study.model.service3.resource;

import java.util.Collections;
import java.util.List;

/**
 * description：资源信息
 */

public abstract class Resource {

    /**
     * 资源代码
     */
    public String Id;

    /**
     * 资源名称
     */
    public String Name;

    /**
     * 头图地址
     */
    public String HeadUrl;

    /**
     * 资源地址
     */
    public String Url;

    /**
     * 时长
     */
    public int TimeLen;

    /**
     * 评论数量
     */
    public int RemarkCount;

    /**
     * 评论集合
     */
    public List<Remark> Remarks;

    /**
     * 播放数量
     */
    public int PlayCount;

    /**
     * 是否收藏
     */
    public boolean IsCollect;

    /**
     * 试题数量
     */
    public int ExerCount;

    /**
     * 获取评论列表
     *
     * @return 评论列表
     */
    public List<Remark> getRemarks() {
        // A null field yields the immutable shared empty list, so callers must not add to the
        // result; otherwise the field's own list is returned.
        return Remarks == null ? Collections.emptyList() : Remarks;
    }

    /**
     * 判断评论是否为空
     *
     * @return 是否为空
     */
    public boolean isEmptyRemarks() {
        return Remarks == null || Remarks.isEmpty();
    }

}
