/*
 * Mixed-type resource item whose getExtraArgs builds the key-value arguments handed on when it is
 * opened, choosing them by the relation type and the resource kind from ResourceType.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.app.App;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.network.Network;

import com.andframe.application.AfApp;

public class MixtureResource extends ResourceType {

    public String Id;

    public String Name;

    public String HeadUrl;

    /**
     * 获取扩展参数
     */
    @Override
    public Object[] getExtraArgs() {
        if (getRelType() == RelTypeEnum.ad) {
            String url = AfApp.get().getMetaData("url.resource.ad") + Id;
            return new Object[]{"EXTRA_DATA", url, "EXTRA_DEPUTY", Name};
        } else if (isInformation()) {
            String news = AfApp.get().getMetaData("url.resource.news");
            String organId = Network.ORGAN_ID;
            String userId = App.app().getLoginUser().UserId;
            // The news base is followed by the Id, the organ id and the user id joined with '*',
            // so Id A, organ B and user C give base + "A*B*C".
            String url = news + Id + "*" + organId + "*" + userId;
            return new Object[]{"EXTRA_DATA", url, "EXTRA_DEPUTY", Name};
        } else if (isExample() || isTestPaper() || isExamination()) {
            // Exercises, test papers and examinations also pass EXTRA_MAIN with the value 1.
            return new Object[]{"EXTRA_DATA", Id, "EXTRA_DEPUTY", Name, "EXTRA_MAIN", 1};
        } else {
            return new Object[]{"EXTRA_DATA", Id, "EXTRA_DEPUTY", Name};
        }
    }
}
