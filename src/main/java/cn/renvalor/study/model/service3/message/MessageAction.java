/*
 * Maps a message action's numeric Code to the Action enum, which carries each action's label,
 * display title and any choices the user must pick.
 */
package cn.renvalor.study.model.service3.message;

/**
 * 消息提醒(变化0：没有)
 */
public class MessageAction {

    public int Code;          /* 单据编号 */
    public String Name;       /* 名称(没有时为空) */
    public MessageGroupInfo GroupInfo;

    /**
     * Scans all constants in turn. A Code that matches none, such as 9, falls back to None, and -1
     * maps to Done.
     */
    public Action getAction(){
        for (Action action : Action.values()){
            if (action.value == this.Code){
                return action;
            }
        }
        return Action.None;
    }

    public enum Action{
        Done(-1, "已处理", ""), /* 已处理 */
        None(0, "无", ""),
        Reply(1, "回复", "消息回复"),              /* 回复 */
        Answer(2, "回答", "提问回答"),            /* 回答 */
        Ask(3, "追问", "回答追问"),               /* 追问 */
        Explain(4, "解释", "评论解释"),           /* 解释 */
        Feedback(5, "反馈", "GroupInfo.Title+反馈"),   /* 圈子反馈 GroupInfo.CheckType=1 */
        Evaluation(6, "点评", "GroupInfo.Title+（GroupInfo.Option=1？回复：点评）", new String[]{"优","良","中","差"}),         /* 圈子点评 GroupInfo.CheckType=2 */
        Approve(7, "审批", "请假审批", new String[]{"同意", "不同意"}),             /* 审核 GroupInfo.CheckType=3 */
        Audit(8, "审核", "加入申请审核", new String[]{"同意", "不同意"})                /* 审核 GroupInfo.CheckType=4 */
        ;

        public final int value;      /* 编号 */
        public final String title;   /* 标题 */
        public final String remark;  /* 名称 */
        public final String[] selects;

        /**
         * The second argument is stored as remark and the third as title, so Reply gets remark
         * "回复" and title "消息回复". This form leaves selects empty.
         */
        private Action(int value, String remark, String title){
            this(value, remark, title, new String[0]);
        }

        private Action(int value, String remark, String title, String[] selects){
            this.value = value;
            this.remark = remark;
            this.title = title;
            this.selects = selects;
        }

        //需要选择选项
        public boolean needSelect(){
            // True only for Evaluation, with four choices, and for Approve and Audit, with two
            // each.
            return selects != null && selects.length > 0;
        }

        //是否可用
        public boolean isEnable() {
            // Done and None are the two inactive states; every other action is enabled.
            return this != None && this != Done;
        }
    }

}
