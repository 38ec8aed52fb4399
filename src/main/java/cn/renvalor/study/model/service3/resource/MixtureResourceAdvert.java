/*
 * Resource item that may come from an advert. When AdId is set, opening it first posts a task that
 * reports the ad count, and then it always navigates as usual.
 */
package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.$;

import com.andframe.api.pager.Pager;

public class MixtureResourceAdvert extends MixtureResource {

    public boolean IsAd;

    public String AdId;

    @Override
    public void startPager(Pager p, boolean... ext) {
        if (AdId != null) {
            $.task().builder(this).working(() -> $.service3.updateAdCount(AdId).execute()).post();
        }
        super.startPager(p, ext);
    }

}
