/*
 * Catalogue entry of a resource package that adds counts and a one- or two-level grade to
 * MixtureResource. Only entries with an Id can be opened, and getCount turns whichever count is
 * set into a display label.
 */
package cn.renvalor.study.model.service3.resource;

import com.andframe.api.pager.Pager;

import java.util.Locale;

/**
 * description：素材目录信息
 */

public class DirectoryPack extends MixtureResource {

    /**
     * 时长
     */
    public int TimeLen;

    /**
     * 目录等级， 1，为一级目录，2，为二级目录
     */
    public int DirGrade;


    /**
     * 页数
     */
    public int PageCount;

    /**
     * 试题数量
     */
    public int ExerCount;
    
    /**
     * 文件类型名称
     */
    public String ResTypeName;

    /**
     * 文件出处
     */
    public String FromName;

    @Override
    public void startPager(Pager p, boolean... ext) {
        // 只有带 Id 的目录才可以打开
        if (Id != null) {
            // Always passes false, whatever the caller gave in ext.
            super.startPager(p, false);
        }
    }

    @Override
    public Class getPagerClass(boolean... ext) {
        // An empty ext is replaced by {true}; flags that are given pass through unchanged.
        return super.getPagerClass(ext.length > 0 ? ext : new boolean[]{true});
    }

    /**
     * 获取计数字符串
     *
     * @return 计数字符串
     */
    public String getCount() {
        // The first positive count wins, in the order minutes, questions, pages: TimeLen 0,
        // ExerCount 5 and PageCount 12 give "5题". When all three are zero, the resource kind picks
        // the zero label.
        if (TimeLen > 0) {
            return String.format(Locale.CHINA, "%d分钟", TimeLen);
        } else if (ExerCount > 0) {
            return String.format(Locale.CHINA, "%d题", ExerCount);
        } else if (PageCount > 0) {
            return String.format(Locale.CHINA, "%d页", PageCount);
        } else if (isVideo()) {
            return "0分钟";
        } else if (isDocument()) {
            return "0页";
        } else {
            return "0题";
        }
    }

}
