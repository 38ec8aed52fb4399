/*
 * Registration reply holding a user number and a message that may arrive under any of four
 * differently cased field names.
 */
package cn.renvalor.study.model.service.user;

public class UserRegistered {
    /**
     * 编号
     */
    public String UserId;
    /**
     * 错误消息
     */
    public String msg = "";
    public String Msg = "";
    public String message = "";
    public String Message = "";

    public String getMsg() {
        // Joins all four message fields in this order; each starts as an empty string, so unset
        // ones add nothing and only Msg = "taken" yields "taken".
        return msg + Message + Msg + message;
    }
}
