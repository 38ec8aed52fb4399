/*
 * Identifies a user by number, name and avatar, along with that user's grade icon counts.
 */
package cn.renvalor.study.model.service.user;

public class RemarkUserInfo {
    /**
     * 头像
     */
    public String HeadUrl;
    /**
     * 用户编号
     */
    public String UserId;
    /**
     * 用户姓名
     */
    public String UserName;
    /**
     * 用户等级图标统计
     */
    public GradeIconCount GradeIconCount;
}
