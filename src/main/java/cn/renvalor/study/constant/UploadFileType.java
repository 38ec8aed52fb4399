/*
 * Lists the categories of uploaded files, each with a hyphenated string value and a display label.
 */
package cn.renvalor.study.constant;

public enum UploadFileType {

    /**
     * The value differs from name(), for example "user-head" versus user_head, so use value
     * wherever the hyphenated string is needed.
     */
    user_head("user-head","用户头像"),
    res_quest("res-quest","提问"),
    res_remark("res-remark","评论"),
    res_note("res-note","笔记"),
    msg_answer("msg-answer","消息回复"),
    user_advise("user-advise","意见建议"),
    user_leave("user-leave","请假请求");

    public final String value;
    public final String remark;

    UploadFileType(String value, String remark) {
        this.remark = remark;
        this.value = value;
    }

}
