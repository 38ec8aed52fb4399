package cn.renvalor.study.model.service3;

/**
 * Class found by search or invitation; Type and Status stay as strings.
 */
public class FindGroup {
    // 班级标识
    public String Id;
    // 班级名称
    public String Name;
    // 班级类型
    public String Type;
    // 班级状态
    public String Status;
    // 邀请人名称
    public String FromName;
    // 头像
    public String HeadUrl;
}
