/*
 * Base for service models whose NormalCode says whether a resource can be used. For codes 1 to 4
 * it shows a toast or dialog on the given Pager and reports the resource as not normal.
 */
package cn.renvalor.study.model.service.base;

import cn.renvalor.study.$;

import com.andframe.api.pager.Pager;

public abstract class ResourceCode {

    /**
     * Detail text that becomes the dialog body when NormalCode is 4.
     */
    public String ExceptInfo;
    /** 1:关联资源已下架或不可用，2:当前手机型号非购买资源所用手机型号，3:本期培训已结束，4:未达到规定学时 */
    public int NormalCode;

    /**
     * 状态正常（无提示）时返回 true
     */
    public boolean checkNormalCode(Pager pager) {
        return !showNormalCodeTipIfNeed(pager);
    }

    /**
     * 状态正常时返回 false，否则提示并返回 true
     */
    public boolean showNormalCodeTipIfNeed(Pager pager) {
        // Any value other than 1 to 4, including the default 0, shows nothing and returns false.
        switch (NormalCode) {
            case 1:
                pager.makeToastShort("关联资源已下架或不可用");
                return true;
            case 2:
                $.dialog(pager).showDialog("资源异常",
                        "当前手机型号非购买资源所用手机型号，你可以到" +
                                "“我的 - 主页 - 个人资料(付费资源管理)”" +
                                "模块申请变更手机型号。");
                return true;
            case 3:
                $.dialog(pager).showDialog("培训结束",
                        "本期培训已结束，课件自动关闭；" +
                                "若有需要请报名参加下期培训。");
                return true;
            case 4:
                $.dialog(pager).showDialog("未达到规定学时", ExceptInfo);
                return true;
        }
        return false;
    }
}
