/*
 * Discovery detail of a resource that adds source, price, purchase figures and a catalogue, whose
 * accessors treat a null list as empty.
 */
package cn.renvalor.study.model.service3.resource;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * description：资源信息
 */

public abstract class ResourceFound extends Resource {

    /**
     * 来源
     */
    public String FromName;

    /**
     * 摘要
     */
    public String Memo;

    /**
     * 试看时长（秒）
     */
    public int TryPlayTimeLen;

    /**
     * 目录
     */
    public List<Directory> Dirs;

    /**
     * 资源价格
     */
    public float Price;

    /**
     * 购买数量
     */
    public int BuyCount;

    /**
     * 平均分
     */
    public int AvgScore;

    /**
     * 素材附件数量
     */
    public int AttachCount;

    /**
     * 判断素材目录列表是否为空
     *
     * @return 素材目录列表是否为空
     */
    public boolean isEmptyDirs() {
        return Dirs == null || Dirs.isEmpty();
    }

    /**
     * 获取素材目录列表
     *
     * @return 素材目录列表
     */
    public List<Directory> getDirs() {
        // Null yields the immutable empty list; a set list is returned itself.
        return Dirs == null ? Collections.emptyList() : Dirs;
    }

    public String getPrice() {
        // Rounds to at most two decimals without trailing zeros, so 3.0 gives "3" and 12.5 gives
        // "12.5".
        return new DecimalFormat("#.##").format(Price);
    }

}
