/*
 * Shows bought resources in a list, using one view type per ResourceType.ResTypeEnum constant.
 * getItemViewType returns the item's ResTypeEnum ordinal, and newItemViewer uses its int argument
 * as an index back into ResTypeEnum.values(). Seven named types share MixtureItem, bound to
 * item_resource_study_common; any other type gets a bare TextView placeholder.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.mine.BoughtResource;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.flyco.roundview.RoundTextView;

import java.util.List;

public class ListMixtureResourceBoughtAdapter extends AfListAdapter<BoughtResource> {

    public ListMixtureResourceBoughtAdapter(List<BoughtResource> list) {
        super(list);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the ordinals returned by getItemViewType, so every type index fits within the
        // count.
        return ResourceType.ResTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return get(position).getResType().ordinal();
    }

    @Override
    public ItemViewer<BoughtResource> newItemViewer(int position) {
        // The argument is treated as a ResTypeEnum ordinal; it goes through the same values()
        // array that getItemViewType's ordinal comes from.
        ResourceType.ResTypeEnum type = ResourceType.ResTypeEnum.values()[position];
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
                return new AfItemViewer<BoughtResource>() {
                    @Override
                    protected View onCreateView(ViewGroup parent, Context context) {
                        return new TextView(context);
                    }

                    @Override
                    public void onBinding(BoughtResource model, int position) {
                        // The placeholder shows the "未实现类型" text only in debug builds; otherwise
                        // the TextView stays empty.
                        if (App.app().isDebug()) {
                            $().text("未实现类型:" + model.ResType);
                        }
                    }
                };
        }
    }

    static class MixtureItem extends AfItemViewer<BoughtResource> implements Runnable {

        @BindView
        private RoundTextView mTvType;

        MixtureItem() {
            super(R.layout.item_resource_study_common);
        }

        @Override
        public void onBinding(BoughtResource model, int position) {
            // A course uses red and every other type orange, both for the type text and for the
            // mTvType stroke below.
            int color = model.getResType() == ResourceType.ResTypeEnum.course ? com.valnora.R.color.colorRed : com.valnora.R.color.colorOrange;
            int width = AfDensity.dp2px(70);
            $(R.id.study_item_avatar).visible(model.isDocument());
            $(R.id.study_item_from).text(model.FromName);
            $(R.id.study_item_title).text(model.Name);
            // The preview keeps a 16:9 ratio using integer division. For example, a width of 140px
            // gives 9*140/16 = 78px. It is shown only for non-documents, while the avatar above is
            // shown only for documents.
            $(R.id.study_item_preview).image(model.HeadUrl, width, 9*width/16).visible(!model.isDocument());
            $(R.id.study_item_type).text(model.ResTypeName).textColorId(color);
            $(R.id.study_item_error).gone();
            $(R.id.study_item_end).gone();
            // MobileModel is shown in green when it equals $.model, and in red otherwise.
            $(R.id.study_item_progress).text(model.MobileModel).textColorId($.model.equals(model.MobileModel) ? com.valnora.R.color.colorGreen : com.valnora.R.color.red);

            // setStrokeColor takes a colour value, so the resource id is resolved through
            // ContextCompat first.
            mTvType.getDelegate().setStrokeColor(ContextCompat.getColor(getContext(), color));
        }


        @Override
        public void run() {
        }
    }
}
