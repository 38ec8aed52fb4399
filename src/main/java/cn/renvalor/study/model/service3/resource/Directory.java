/*
 * Holds one catalogue entry with its span in seconds; getTime converts the start to milliseconds,
 * so StartPos 90 gives 90000.
 */
package cn.renvalor.study.model.service3.resource;

/**
 * description：素材目录信息
 */

public class Directory {

    /**
     * 名称
     */
    public String Name;

    /**
     * 起始时间（秒）
     */
    public int StartPos;

    /**
     * 结束时间（秒）
     */
    public int EndPos;

    /**
     * 时长
     */
    public String TimeLen;

    /**
     * 是否学过标记
     */
    public boolean IsStudied;

    /**
     * 获取起始时间
     *
     * @return 毫秒
     */
    public int getTime() {
        return StartPos * 1000;
    }

}
