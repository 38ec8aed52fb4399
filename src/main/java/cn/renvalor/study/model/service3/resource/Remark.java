package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service3.common.VoicesModel;

/**
 * description： 评论
 */

public class Remark extends VoicesModel {

    /**
     * 主键
     */
    public String Id;

    /**
     * 评论用户信息
     */
    public RemarkUserInfo RemarkUserInfo;

    /**
     * 评论时间
     */
    public String RemarkTime;

    /**
     * 评论得分
     */
    public int Score;

    /**
     * 评论内容
     */
    public String Remark;

    /**
     * 对评论点赞标志 未点赞，且不是自己发表评论，则为true
     */
    public boolean IsLike;

    /**
     * 消息类型 0：发布人更新，1：其他。默认为1
     */
    public int MsgType;

    /**
     * 点赞计数
     */
    public int LikeCount;

    /**
     * 是否有回复
     */
    public boolean HasReply;

    /**
     * 回复信息
     */
    public ReplyInfo ReplyInfo;
}
