/*
 * A message body built on VoicesModel. getMsgType turns the integer MsgType into the Type enum by
 * scanning the constants, and the other fields carry the sender, attachment, id, send time and
 * text.
 */
package cn.renvalor.study.model.service3.message;

import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.common.VoicesModel;

/**
 * 消息体
 */

public class MessageBody extends VoicesModel {

    /**
     * Returns None for any MsgType outside 0 to 15, negatives included.
     */
    public Type getMsgType(){
        for (Type type : Type.values()){
            if (type.value == MsgType){
                return type;
            }
        }
        return Type.None;
    }

    /**
     * Values run 0 to 15 in declaration order, matching the codes listed on MsgType; remark holds
     * the display label.
     */
    public enum Type{
        None(0, ""),
        System(1, "系统"),
        Message(2, "消息"),
        Share(3, "分享"),
        Ask(4, "提问"),
        Answer(5, "回答"),
        Comment(6, "评论"),
        Explain(7, "解释"),
        Summarize(8, "总结"),
        Evaluation(9, "点评"),
        Appraisal(10, "考核"),
        Feedback(11, "反馈"),
        Leave(12, "请假"),
        Approval(13, "审批"),
        Apply(14, "申请"),
        Audit(15, "审核");

        public final int value;      /* 编号 */
        public final String remark;  /* 说明 */
        private Type(int value, String remark){
            this.value = value;
            this.remark = remark;
        }
    }

    /**
     * getMsgType reads this raw value. MsgTypeName is a separate field and is not derived from it.
     */
    public int MsgType;         /* (整数型)(消息类型0_None 1_System 2_Message 3_Share 4_Ask 5_Answer 6_Comment 7_Explain 8_Summarize 9_Evaluation 10_Appraisal 11_Feedback 12_Leave 13_Approval 14_Apply 15_Audit) */
    public String MsgTypeName;  /* 消息类型名称 */
    public Attachment Attachment; /* 附件 */
    public UserInfo UserInfo;   /* 用户信息 */
    public String Id;           /* 消息id */
    public String SendTime;     /* (日期类型)发送时间 */
    public String Content;      /* 消息内容 */

}
