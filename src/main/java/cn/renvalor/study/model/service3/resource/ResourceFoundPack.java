/*
 * Detail of a resource package whose catalogue arrives as a nested holder of free and regular
 * entry lists, which getDirectories merges into one list. Inside this class, Directory means that
 * nested holder, not the package-level Directory class.
 */
package cn.renvalor.study.model.service3.resource;

import com.valnora.$;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * description：素材包详情
 */

public class ResourceFoundPack extends Resource {

    /**
     * 目录集合
     */
    public Directory PackDirs;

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

    public String getPrice() {
        return new DecimalFormat("#.##").format(Price);
    }

    /**
     * 是否为空目录
     *
     * @return 是否为空
     */
    public boolean isEmptyDirectory() {
        // Counts as empty when the holder is null or both lists are null or empty; one non-empty
        // list is enough to count as filled.
        return PackDirs == null
                || ((PackDirs.DirDatas == null || PackDirs.DirDatas.size() == 0)
                && (PackDirs.FreeDatas == null || PackDirs.FreeDatas.size() == 0));
    }

    /**
     * 获取目录集合
     *
     * @return 目录集合
     */
    public List<DirectoryPack> getDirectories() {
        // Free entries come first, followed by the regular directory entries.
        return isEmptyDirectory() ? Collections.emptyList() :
                $.query(PackDirs.FreeDatas).append(PackDirs.DirDatas).toList();
    }

    /**
     * 素材目录信息
     */
    public static class Directory {

        /**
         * 目录资源
         */
        public List<DirectoryPack> DirDatas;

        /**
         * 免费资源
         */
        public List<DirectoryPack> FreeDatas;

    }

}
