package cn.renvalor.study.model.service3.group;

/**
 * Ranking row; RankNo is text, so "10" sorts before "9".
 */
public class GroupRankUser {
    // 用户标识
    public String Id;
    // 排名
    public String RankNo;
    // 用户名称
    public String Name;
    // 评价积分
    public String Memo;
    // 时间段
    public String DateSpan;
    // 头像
    public String HeadUrl;
}
