/*
 * Public-field data holder extending VoicesModel with text, type, position and time fields; it has
 * no behaviour.
 */
package cn.renvalor.study.model.service3.resource.note;

import cn.renvalor.study.model.service3.common.VoicesModel;

public class Note extends VoicesModel{
    public String Name;
    public String HeadUrl;
    public String Content;
    public int MsgType;
    public int Position;
    public String PositionStr;
    public String NoteTime;
}
