package cn.renvalor.study.model.service3.group;

/**
 * Member row in a class list; LastMsg holds the last speaking time as text.
 */
public class GroupMemberItem {

    // 最后发言时间
    public String LastMsg;
    // 用户标识
    public String UserId;
    // 用户名称
    public String Name;
    // 头像路径
    public String HeadUrl;
    // 讲课老师信息
    public String TeacherInfo;
    // 班级角色
    public String RoleName;
    // 手机
    public String MobileCode;
}
