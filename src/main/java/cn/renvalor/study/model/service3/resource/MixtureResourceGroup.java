/*
 * Group entry that opens one of two group screens itself and hands only advert groups to the
 * ad-counting parent navigation.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupIntroFragment;

import com.andframe.api.pager.Pager;

import java.util.List;

public class MixtureResourceGroup extends MixtureResourceAdvert {

    /**
     * 成员数量
     */
    public int MemberCount;

    /**
     * 组群类型
     */
    public int GroupType;

    /**
     * 管理员
     */
    public String Manager;

    /**
     * 头像
     */
    public List<String> HeadUrls;

    /**
     * 是否免费
     */
    public boolean IsFree;

    /**
     * 是否已加入
     */
    public boolean IsAdded;

    /**
     * 组群类型
     */
    public String GroupTypeName;

    @Override
    public void startPager(Pager p, boolean... ext) {
        // Joined groups go to the exhibition page even when IsAd is set. Non-advert groups that
        // are not yet joined go to the intro page.
        if (IsAdded) {
            p.startPager(GroupExhibitionFragment.class, "EXTRA_DATA", this);
        } else if (!IsAd) {
            p.startPager(GroupIntroFragment.class, "EXTRA_DATA", this);
        } else {
            super.startPager(p, ext);
        }
    }
}
