/*
 * Class chat message whose body adds like, grade and check fields to MessageBody, with an optional
 * quoted message.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.message.MessageBody;

public class GroupMessage {
    public Body MsgBody;
    public MessageBody Quote;

    public static class Body extends MessageBody {
        public boolean IsLike;
        public int LikeCount;
        /**
         * Boxed Integer, so a grade that is absent stays null instead of becoming 0.
         */
        public Integer ValueGrade;
        public int ValueType;
        public String CheckName;
    }
}
