package cn.renvalor.study.model.service3.group;

import java.util.List;

/**
 * Class in the user's list; NewMsgCount starts at 0.
 */
public class GroupMineItem {

    // 班级标识
    public String Id;
    // 班级名称
    public String Name;
    // 班级类型
    public int GroupType;
    // 班级类型内容
    public String GroupTypeName;
    // 正在做什么
    public String DoingName;
    // 管理人员
    public String Manager;
    // 成员数量
    public int MemberCount;
    // 班级成员的头像
    public List<String> HeadUrls;
    //未浏览信息数量
    public int NewMsgCount = 0;
}
