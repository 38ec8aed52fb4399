/*
 * A home headline entry that chooses its pager and extras from its relation type. getPagerClass
 * passes super a flag built from IsAdded or IsFree, getExtraArgs builds flat key/value pairs, and
 * startPager posts an updateAdCount request before delegating when AdId is set.
 */
package cn.renvalor.study.model.service3.home;

import cn.renvalor.study.$;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.FindGroup;

import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;

/**
 * (头条) 代表最新的课程或问卷
 */

public class HomeTop extends ResourceType {

    public boolean IsFree;     /* 是否免费 */
    public boolean IsAdded;    /* 是否加入圈子 */

    public String AdId;  /* 头条来自广告时将会返回 */
    public String Id;    /* 资源id */
    public String HeadUrl;  /* 封面 */
    public String Title;    /* 资源名称 */

    @Override
    public Class getPagerClass(boolean... params) {
        // RelType 2 uses the joined flag and every other value uses the free flag, negated before
        // super sees it; e.g. IsFree true passes false.
        if (RelType == 2){
            return super.getPagerClass(!IsAdded);
        }
        else{
            return super.getPagerClass(!IsFree);
        }
    }

    /**
     * Checks run in order ad, group, information, and the first match wins. Ads prefix Id with the
     * url.resource.ad metadata, groups wrap Id and Title in a FindGroup, information prefixes
     * url.resource.news, and other types pass Id and Title as they are.
     */
    @Override
    public Object[] getExtraArgs() {
        if (getRelType() == RelTypeEnum.ad){
            return new Object[]{
                    "EXTRA_DATA", AfApp.get().getMetaData("url.resource.ad") + Id,
                    "EXTRA_DEPUTY", Title,
            };
        }
        else if (getRelType() == RelTypeEnum.group){
            return new Object[]{
                    "EXTRA_DATA", new FindGroup(){{Id = HomeTop.this.Id; Name = HomeTop.this.Title;}},
            };
        }
        else if (isInformation()) {
            return new Object[]{
                    "EXTRA_DATA", AfApp.get().getMetaData("url.resource.news") + Id,
                    "EXTRA_DEPUTY", Title,
            };
        }
        return new Object[]{
                "EXTRA_DATA", Id,
                "EXTRA_DEPUTY", Title,
        };
    }
    
    @Override
    public void startPager(Pager pager, boolean... params) {
        // Only entries carrying AdId post the updateAdCount task. super.startPager runs in both
        // cases and uses no result from that task.
        if (this.AdId != null){
            $.task().builder(this).working(()-> $.service3.updateAdCount(AdId).execute()).post();
        }
        super.startPager(pager, params);
    }
}
