/*
 * Resource reached by scanning, whose getExtraArgs and getPagerClass choose the opening arguments
 * and the pager by relation type and kind. It works much as the MixtureResource family does, with
 * its own differences.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.app.App;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.network.Network;

import com.andframe.application.AfApp;

/**
 * description：资料
 */

public class ScanResource extends ResourceType {

    public String Id;

    /**
     * Starts as an empty string, so the ad, news and default cases pass "" instead of null when
     * Name is never assigned.
     */
    public String Name = "";

    /**
     * 是否免费资料
     */
    public boolean IsFree;

    /**
     * 是否已收藏
     */
    public boolean IsAdded;

    /**
     * 获取扩展参数
     */
    @Override
    public Object[] getExtraArgs() {
        if (getRelType() == RelTypeEnum.ad) {
            String base = AfApp.get().getMetaData("url.resource.ad");
            return new Object[]{"EXTRA_DATA", base + Id, "EXTRA_DEPUTY", Name};
        } else if (getRelType() == RelTypeEnum.group) {
            return new Object[]{"EXTRA_DATA", this};
        } else if (isInformation()) {
            String news = AfApp.get().getMetaData("url.resource.news");
            String organId = Network.ORGAN_ID;
            String userId = App.app().getLoginUser().UserId;
            String url = news + Id + "*" + organId + "*" + userId;
            return new Object[]{"EXTRA_DATA", url, "EXTRA_DEPUTY", Name};
        } else if (isExample() || isTestPaper() || isExamination()) {
            // Exercise-type items pass 1 under EXTRA_DEPUTY instead of the name, and add no
            // EXTRA_MAIN.
            return new Object[]{"EXTRA_DATA", Id, "EXTRA_DEPUTY", 1};
        }
        return new Object[]{"EXTRA_DATA", Id, "EXTRA_DEPUTY", Name};
    }

    @Override
    public Class getPagerClass(boolean... ext) {
        if (RelType == 2) {
            return super.getPagerClass(!IsAdded);
        } else {
            // Unlike in MixtureResourceFound, the price is not checked here; only IsFree decides.
            return super.getPagerClass(!IsFree);
        }
    }

}
