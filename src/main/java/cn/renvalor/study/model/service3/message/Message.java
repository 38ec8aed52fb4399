/*
 * A message with its body, an optional quoted body and an optional action, whose getters turn the
 * action code into an Action and a display title.
 */
package cn.renvalor.study.model.service3.message;

/**
 * 消息
 */

public class Message {

    public MessageBody MsgBody;  /* 消息体 */
    public MessageAction Action;    /* 消息处理 */
    public MessageBody Quote;    /* 被回复内容 */

    /**
     * A missing Action counts as None, so callers need no null check.
     */
    public MessageAction.Action getAction(){
        return Action == null ? MessageAction.Action.None : Action.getAction();
    }

    /**
     * Feedback and Evaluation need GroupInfo set; e.g. Title "X" with Option 1 gives "X回复".
     */
    public String getActionTitle(){
        MessageAction.Action action = getAction();
        if (action == MessageAction.Action.Feedback){
            return Action.GroupInfo.Title + "反馈";
        }
        else if (action == MessageAction.Action.Evaluation){
            return Action.GroupInfo.Title + (Action.GroupInfo.Option == 1 ? "回复" : "点评");
        }
        return getAction().title;
    }
}
