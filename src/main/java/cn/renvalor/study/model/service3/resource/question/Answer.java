/*
 * Public-field data holder extending VoicesModel; here MsgType is a String, unlike Note's int.
 */
package cn.renvalor.study.model.service3.resource.question;

import cn.renvalor.study.model.service3.common.VoicesModel;

public class Answer extends VoicesModel{
    public String MsgType;

    public String Name;
    public String HeadUrl;
    public String Time;
    public String Content;
}
