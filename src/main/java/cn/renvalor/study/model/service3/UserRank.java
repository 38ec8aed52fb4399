package cn.renvalor.study.model.service3;

/**
 * Ranking entry; RankNo is a string, so comparing it orders "10" before "9".
 */
public class UserRank {
    // 用户标识
    public String Id;
    // 用户名称
    public String Name;
    // 排名
    public String RankNo;
    // 时间段
    public String DateSpan;
    // 说明
    public String Memo;
    // 用户头像
    public String HeadUrl;

}
