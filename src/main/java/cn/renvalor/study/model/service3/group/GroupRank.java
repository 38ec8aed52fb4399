/*
 * Ranking summary: id, title, avatar URLs of the ranked users and a memo.
 */
package cn.renvalor.study.model.service3.group;

import java.util.List;

public class GroupRank {

    // 排行信息标识
    public String Id;
    // 标题
    public String Title;
    // 排名头像组
    public List<String> HeadUrls;
    // 说明
    public String Memo;
}
