package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service3.common.VoicesModel;

/**
 * description： 回复信息
 */

public class ReplyInfo extends VoicesModel {

    /**
     * 回复人用户头像
     */
    public String HeadUrl;

    /**
     * 回复人姓名
     */
    public String UserName;

    /**
     * 回复内容
     */
    public String ReplyBody;

    /**
     * 回复时间
     */
    public String ReplyTime;

    /**
     * 消息类型 0：发布人更新，1：其他。默认为1
     */
    public int MsgType;

}
