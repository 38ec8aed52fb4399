/*
 * A news list entry that decides how it opens. The pager flag follows the same rule as HomeTop,
 * and the extras cover ads, groups and paid tests before falling back to MixtureResourceAdvert.
 */
package cn.renvalor.study.model.service3.news;

import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.resource.MixtureResourceAdvert;

import com.andframe.application.AfApp;

/**
 * 知鸟资讯列表项
 */

public class NewsItem extends MixtureResourceAdvert {

    public String Source = null;        /* 来源 */
    public boolean IsAdded = false;     /* 是否加入圈子 */
    public boolean IsFree = false;      /* 是否免费 */
    public int RemarkCount = 0;         /* 评论数 */

    /**
     * Passes a negated flag: RelType 2 sends !IsAdded, and any other RelType sends !IsFree.
     */
    @Override
    public Class getPagerClass(boolean... params) {
        if (RelType == 2){
            return super.getPagerClass(!IsAdded);
        }
        else{
            return super.getPagerClass(!IsFree);
        }
    }

    /**
     * Unlike HomeTop, this uses Name as the label. Checks run ad, group, then paid test types, and
     * the first match returns.
     */
    @Override
    public Object[] getExtraArgs() {
        if (getRelType() == ResourceType.RelTypeEnum.ad){
            return new Object[]{
                    "EXTRA_DATA", AfApp.get().getMetaData("url.resource.ad") + Id,
                    "EXTRA_DEPUTY", Name,
            };
        }
        if (getRelType() == ResourceType.RelTypeEnum.group){
            return new Object[]{
                    "EXTRA_DATA", new FindGroup(){{Id = NewsItem.this.Id; Name = NewsItem.this.Name;}},
            };
        }
        // A paid example, test paper or examination passes only Id and Name; free ones and all
        // other types use the parent's extras.
        if (!IsFree && (isExample() || isTestPaper() || isExamination())){
            return new Object[]{
                    "EXTRA_DATA", Id,
                    "EXTRA_DEPUTY", Name,
            };
        }
        return super.getExtraArgs();
    }


}
