/*
 * Study detail of a resource, adding playback position, catalogue, attachments and related
 * exercises. Each list has a null-safe getter, a count and a has-check, and all of them treat a
 * null field like an empty list, so callers need not test the raw fields.
 */
package cn.renvalor.study.model.service3.resource;

import java.util.Collections;
import java.util.List;

/**
 * description：资源学习
 */

public abstract class ResourceStudy extends Resource {

    /**
     * 目录集
     */
    public List<Directory> Dirs;

    /**
     * 最后播放
     */
    public int LastPlayTime;

    /**
     * 最后播放
     */
    public String LastPlayTimeStr;

    /**
     * 是否已播放完成
     */
    public boolean IsPlayOver;

    /**
     * 时长
     */
    public String TimeLenStr;

    /**
     * 计数
     */
    public int Count;

    /**
     * 附加列表
     */
    public List<Attach> AttachList;

    /**
     * 是否要按顺序播放(否则可跳过播放)
     */
    public boolean IsOnlyOrderPlay;

    /**
     * 相关习题
     */
    public List<ExamInStudy> ExamInStudy;

    /**
     * 返回试题列表
     */
    public List<ExamInStudy> exams() {
        // Null gives the immutable empty list, which rejects additions; a set list is returned as
        // it is.
        return ExamInStudy == null ? Collections.emptyList() : ExamInStudy;
    }

    /**
     * 返回试题数目
     */
    public int countExam() {
        // Matches exams().size() in both cases, giving 0 when the field is null.
        return ExamInStudy == null ? 0 : ExamInStudy.size();
    }

    /**
     * 是否有相关习题
     */
    public boolean hasExams() {
        // True only for a non-null list with at least one entry, which is the opposite of exams()
        // being empty.
        return ExamInStudy != null && ExamInStudy.size() > 0;
    }

    /**
     * 返回附件列表
     */
    public List<Attach> attaches() {
        return AttachList == null ? Collections.emptyList() : AttachList;
    }

    /**
     * 返回附件数目
     */
    public int countAttach() {
        return AttachList == null ? 0 : AttachList.size();
    }

    /**
     * 是否有附件
     */
    public boolean hasAttaches() {
        return AttachList != null && AttachList.size() > 0;
    }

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
        return Dirs == null ? Collections.emptyList() : Dirs;
    }

}
