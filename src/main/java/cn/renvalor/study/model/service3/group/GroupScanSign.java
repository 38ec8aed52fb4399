package cn.renvalor.study.model.service3.group;

/**
 * Saved sign-in session; SignCount and OutCount are counted against Count.
 */
public class GroupScanSign {

    // 标识
    public String Id;
    // 签到事由
    public String Name;
    // 开始时间  2018-11-02 12:00
    public String StartTime;
    // 结束时间  2018-11-02 12:00
    public String EndTime;
    // 打卡时间内容
    public String StartEndTimeName;
    // 签到总数
    public int Count;
    // 签到数量
    public int SignCount;
    // 签退数量
    public int OutCount;
    // 是否需要签到
    public boolean IsNeedSignIn;
    // 是否需要签退
    public boolean IsNeedSignOut;
    // 是否可以编辑
    public boolean IsCanEdit;
    // 签到截止时间(分钟)
    public int LoseTime;
    // 签到二维码
    public String SignInQrUrl;
    // 签退二维码
    public String SignOutQrUrl;
}
