package cn.renvalor.study.model.service3.resource;

/**
 * description：评论语音
 */

public class Voice {

    /**
     * 语音主键id
     */
    public String Id;

    /**
     * 语音url
     */
    public String Url;

    /**
     * 语音时长
     */
    public int TimeLen;

    /**
     * 是否已被收听过
     */
    public boolean IsReaded;

}
