/*
 * Study detail of a resource package. It keeps catalogue entries and free resources in separate
 * lists, reads them through null-safe accessors and does not merge them.
 */
package cn.renvalor.study.model.service3.resource;

import java.util.Collections;
import java.util.List;

/**
 * description：素材包学习
 */

public class ResourceStudyPack extends Resource {

    /**
     * 目录资源
     */
    public List<DirectoryPackStudy> DirDatas;

    /**
     * 免费资源
     */
    public List<MixtureResourceStudy> FreeDatas;

    /**
     * 判断免费资源是否为空
     *
     * @return 是否为空
     */
    public boolean isEmptyResources() {
        // Null and empty both count as empty.
        return FreeDatas == null || FreeDatas.isEmpty();
    }

    /**
     * 获取免费资源列表
     *
     * @return 免费资源列表
     */
    public List<MixtureResourceStudy> getResources() {
        // Null gives the immutable empty list; getDirectories follows the same rule for DirDatas.
        return FreeDatas == null ? Collections.emptyList() : FreeDatas;
    }

    /**
     * 判断目录是否为空
     *
     * @return 目录是否为空
     */
    public boolean isEmptyDirs() {
        return DirDatas == null || DirDatas.isEmpty();
    }

    /**
     * 获取目录列表
     *
     * @return 目录列表
     */
    public List<DirectoryPackStudy> getDirectories() {
        return DirDatas == null ? Collections.emptyList() : DirDatas;
    }

}
