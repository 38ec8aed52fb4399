package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.common.VoicesModel;

/**
 * 我的笔记记录
 */

public class NoteMine extends VoicesModel {

    public String Id;         /* 笔记id */
    public Attachment Attachment; /* 附件 */
    public String Content;    /* 笔记内容 */
    public String Time;       /* 笔记时间 例如：2017-03-30 08:19 */
    /**
     * Numbered 1 to 5 on its own scale, separate from MessageBody.Type values.
     */
    public int MsgType;       /* 类型：1_文字； 2_图片； 3_语音； 4_文件； 5_视频 */

}
