/*
 * Plain holder of four icon counts by kind; each count is zero until set.
 */
package cn.renvalor.study.model.service.user;

public class GradeIconCount {
    /**
     * 月亮个数
     */
    public int MoonCount;
    /**
     * 星个数
     */
    public int StarCount;
    /**
     * 太阳个数
     */
    public int SunCount;
    /**
     * 皇冠个数
     */
    public int CrownCount;
}
