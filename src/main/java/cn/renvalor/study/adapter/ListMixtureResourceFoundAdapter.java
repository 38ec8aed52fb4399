/*
 * Shows found resources in a list whose view types split into two ranges. With n ResTypeEnum
 * constants, a plain resource gets its ResTypeEnum ordinal (0 to n-1), and every other RelTypeEnum
 * gets n plus its RelTypeEnum ordinal. newItemViewer reverses that mapping: indexes below n build
 * a MixtureItem bound to item_resource_find_common, and higher indexes build an image-only AdItem.
 * Any value no case covers falls through to a TextView placeholder.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.resource.MixtureResourceFound;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.flyco.roundview.RoundTextView;
import com.google.gson.Gson;

import java.util.List;

public class ListMixtureResourceFoundAdapter extends AfListAdapter<MixtureResourceFound> {


    public ListMixtureResourceFoundAdapter(List<MixtureResourceFound> list) {
        super(list);
    }

    @Override
    public int getViewTypeCount() {
        // The ResTypeEnum range plus the RelTypeEnum range covers every index getItemViewType can
        // return.
        return ResourceType.ResTypeEnum.values().length + ResourceType.RelTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        MixtureResourceFound found = get(position);
        if (found.getRelType() == ResourceType.RelTypeEnum.resource) {
            // A resource flagged IsAd is sent to the ad slot in the RelTypeEnum range, so it is
            // drawn as an AdItem instead of a MixtureItem.
            if (found.IsAd) {
                return ResourceType.ResTypeEnum.values().length + ResourceType.RelTypeEnum.ad.ordinal();
            }
            return found.getResType().ordinal();
        }
        return ResourceType.ResTypeEnum.values().length + found.getRelType().ordinal();
    }

    @Override
    public ItemViewer<MixtureResourceFound> newItemViewer(int position) {

        ResourceType.ResTypeEnum[] resAry = ResourceType.ResTypeEnum.values();
        if (position < resAry.length) {
            ResourceType.ResTypeEnum type = resAry[position];
            switch (type) {
                case video:
                    return new MixtureItem();
                case document:
                    return new MixtureItem();
                case example:
                    return new MixtureItem();
                case papers:
                    return new MixtureItem();
                case examination:
                    return new MixtureItem();
                case information:
                    return new MixtureItem();
                case course:
                    return new MixtureItem();
                default:
                    break;
            }
        } else {
            ResourceType.RelTypeEnum[] relAry = ResourceType.RelTypeEnum.values();
            // Removes the ResTypeEnum offset. For example, index n+2 maps back to the RelTypeEnum
            // constant with ordinal 2.
            position -= resAry.length;
            ResourceType.RelTypeEnum type = relAry[position];
            switch (type) {
                case group:
                    return new AdItem();
                case news:
                    return new AdItem();
                case ad:
                    return new AdItem();
                default:
                    break;
            }
        }

        // Reached from either switch's default. In debug builds only, the row shows the whole
        // model serialised to JSON with Gson.
        return new AfItemViewer<MixtureResourceFound>() {
            @Override
            protected View onCreateView(ViewGroup parent, Context context) {
                return new TextView(context);
            }

            @Override
            public void onBinding(MixtureResourceFound model, int position) {
                if (App.app().isDebug()) {
                    $().text("未实现类型:" + new Gson().toJson(model));
                }
            }
        };
    }

    static class AdItem extends AfItemViewer<MixtureResourceFound> {

        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // The image fills the row width at a fixed 100dp height and is center-cropped.
            return $.query(new ImageView(context))
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AfDensity.dp2px(100)))
                    .view();
        }

        @Override
        public void onBinding(MixtureResourceFound model, int position) {
            // An ad row binds only HeadUrl; the rest of the model is ignored.
            $().image(model.HeadUrl);
        }

    }

    static class MixtureItem extends AfItemViewer<MixtureResourceFound> {

        @BindView
        private RoundTextView mTvType;

        MixtureItem() {
            super(R.layout.item_resource_find_common);
        }

        @Override
        public void onBinding(MixtureResourceFound resource, int position) {
            // A course is red and other types orange. The same colour is used for the type text
            // and for the mTvType stroke.
            int color = resource.getResType() == ResourceType.ResTypeEnum.course ? com.valnora.R.color.colorRed : com.valnora.R.color.colorOrange;
            int width = AfDensity.dp2px(80);
            $(R.id.lrfc_avatar).visible(resource.isDocument());
            $(R.id.lrfc_title).text(resource.Name);
            // 16:9 preview built from an 80dp width using integer division. It is shown for
            // non-documents, while lrfc_avatar is shown for documents.
            $(R.id.lrfc_preview).image(resource.HeadUrl, width, 9*width/16).visible(!resource.isDocument());
            $(R.id.lrfc_type).text(resource.getResType().remark).textColorId(color);
            // AvgScore is halved before it becomes the rating, so an AvgScore of 7 shows 3.5. The
            // rating is hidden for information resources.
            $(R.id.lrfc_score).rating(resource.AvgScore / 2f).visible(resource.getResType() != ResourceType.ResTypeEnum.information);
            // The share mark, bought mark and price depend on IsBuyed. Once bought, only the
            // bought mark shows, and the share mark needs IsShare as well.
            $(R.id.lrfc_share).visible(resource.IsShare && !resource.IsBuyed);
            $(R.id.lrfc_bought).visible(resource.IsBuyed);
            // A Price above 0 shows getPrice() plus "元" in orange; zero or negative shows "免费" in
            // the assistant colour.
            $(R.id.lrfc_price).visible(!resource.IsBuyed)
                    .text(resource.Price > 0 ? resource.getPrice() + "元" : "免费")
                    .textColorId(resource.Price > 0 ? com.valnora.R.color.colorOrange : com.valnora.R.color.colorTextAssistant);
            // A NormalCode of 3 shows only lrfc_end, and any other positive code shows only
            // lrfc_error. Zero or negative shows neither.
            $(R.id.lrfc_error).visible(resource.NormalCode > 0 && resource.NormalCode != 3);
            $(R.id.lrfc_end).visible(resource.NormalCode == 3);

            // The colour resource is resolved with ContextCompat because setStrokeColor takes a
            // colour value.
            mTvType.getDelegate().setStrokeColor(ContextCompat.getColor(getContext(), color));

            // Picks the count unit for each type. The three exercise types all use ExerCount,
            // course reuses PageCount as its resource count, and information shows an empty
            // string.
            switch (resource.getResType()) {
                case none:
                    $(R.id.lrfc_count).text("none");
                    break;
                case e6:
                    $(R.id.lrfc_count).text("e6");
                    break;
                case e7:
                    $(R.id.lrfc_count).text("e7");
                    break;
                case video:
                    $(R.id.lrfc_count).text("%d分钟", resource.TimeLen);
                    break;
                case document:
                    $(R.id.lrfc_count).text("%d页", resource.PageCount);
                    break;
                case example:
                    $(R.id.lrfc_count).text("%d题 ", resource.ExerCount);
                    break;
                case papers:
                    $(R.id.lrfc_count).text("%d题 ", resource.ExerCount);
                    break;
                case examination:
                    $(R.id.lrfc_count).text("%d题 ", resource.ExerCount);
                    break;
                case information:
                    $(R.id.lrfc_count).text("");
                    break;
                case course:
                    $(R.id.lrfc_count).text("%d资源", resource.PageCount);
                    break;
                default:
                    break;
            }
        }
    }
}
