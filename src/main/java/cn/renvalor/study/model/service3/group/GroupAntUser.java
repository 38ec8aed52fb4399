package cn.renvalor.study.model.service3.group;

/**
 * User entry with role text and an Index kept as a string.
 */
public class GroupAntUser {
    // 用户标识
    public String UserId;
    // 头像
    public String HeadUrl;
    // 用户名称
    public String Name;
    // 角色(管理员、老师、班导、学员)
    public String RoleName;
    // 编号
    public String Index;
}
