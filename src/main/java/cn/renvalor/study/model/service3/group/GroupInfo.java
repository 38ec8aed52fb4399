/*
 * Basic class info: whether applications to join are open, plus name and memo.
 */
package cn.renvalor.study.model.service3.group;

public class GroupInfo {

    public boolean IsOpenApply;
    public String Name;
    public String Memo;
}
