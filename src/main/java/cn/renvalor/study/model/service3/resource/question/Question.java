/*
 * Extends Answer with an attachment and the integer-plus-string position pair Note also has.
 */
package cn.renvalor.study.model.service3.resource.question;

import cn.renvalor.study.model.service3.common.Attachment;

public class Question extends Answer{
    public Attachment Attachment;
    public int Position;
    public String PositionStr;
}
