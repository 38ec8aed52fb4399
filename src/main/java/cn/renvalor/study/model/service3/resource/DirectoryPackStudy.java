/*
 * Catalogue package entry with study progress, whose pager class is always requested with false.
 */
package cn.renvalor.study.model.service3.resource;

/**
 * description：素材目录包的学习信息
 */

public class DirectoryPackStudy extends DirectoryPack {

    /**
     * 学习进度
     */
    public int Percent;

    @Override
    public Class getPagerClass(boolean... ext) {
        return super.getPagerClass(false);
    }

}
