/*
 * Plain holder of a user's number, name and a memo text.
 */
package cn.renvalor.study.model.service.user;

public class ShareUser {
    public String Memo;
    /**
     * 用户编号
     */
    public String UserId;
    /**
     * 用户姓名
     */
    public String UserName;
}
