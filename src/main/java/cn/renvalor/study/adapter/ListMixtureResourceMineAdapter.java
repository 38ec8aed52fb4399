/*
 * Adapter for a list of the user's mixed study resources, where each row's view type is the
 * ordinal of its resource type. The listed types share the MixtureItem row, and any other type
 * gets a bare TextView. MixtureItem fills in the title, source, preview or avatar, a colored type
 * label, status flags, an hours label and a progress line whose form depends on the type. For an
 * exam that has not started, the row's own Runnable ticks a countdown once a second, posted on
 * mTvType. That tick is cancelled on each rebind and on detach, and restarted on attach if the
 * exam still has not started.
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
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.andframe.util.java.AfDateFormat;
import com.flyco.roundview.RoundTextView;

import java.util.Date;
import java.util.List;

public class ListMixtureResourceMineAdapter extends AfListAdapter<MixtureResourceStudy> {

    public ListMixtureResourceMineAdapter(List<MixtureResourceStudy> list) {
        super(list);
    }

    @Override
    public int getViewTypeCount() {
        // The count equals the enum size, so every ordinal returned by getItemViewType is in the
        // range [0, count) that the list view requires.
        return ResourceType.ResTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, and newItemViewer turns it back into the enum with
        // values()[viewType], so both sides always agree on the order.
        return get(position).getResType().ordinal();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ItemViewer<MixtureResourceStudy> newItemViewer(int viewType) {
        // Reverses getItemViewType; viewType comes from an ordinal, so it is always a valid index
        // here.
        ResourceType.ResTypeEnum type = ResourceType.ResTypeEnum.values()[viewType];
        switch (type) {
            case video:
            case document:
            case example:
            case papers:
            case examination:
            case information:
            case course:
                return new MixtureItem();
            default:
                // Fallback for enum constants outside the case list. The TextView gets text only
                // in debug builds, so in a release build the row stays empty.
                return new AfItemViewer<MixtureResourceStudy>() {
                    @Override
                    protected View onCreateView(ViewGroup parent, Context context) {
                        return new TextView(context);
                    }

                    @Override
                    public void onBinding(MixtureResourceStudy model, int position) {
                        if (App.app().isDebug()) {
                            $().text("未实现类型:" + model.ResType);
                        }
                    }
                };
        }
    }

    /**
     * The holder is also the countdown Runnable, so removeCallbacks(this) on mTvType cancels
     * exactly this row's pending tick and no other row's.
     */
    static class MixtureItem extends AfItemViewer<MixtureResourceStudy> implements Runnable {

        @BindView
        private RoundTextView mTvType;

        MixtureItem() {
            super(R.layout.item_resource_study_common);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // Tapping the avatar's parent shows a short toast only when TotalHour > 0. Required
            // hours are included only when RequireHour > 0.
            $(R.id.study_item_avatar)
                    .toParent()
                    .clicked(view -> {
                        if (mModel.TotalHour > 0f) {
                            if (mModel.RequireHour > 0f) {
                                String content = String.format("已学 %s 学时，必学 %s 学时，总 %s 学时。", mModel.getLearnHour(), mModel.getRequireHour(), mModel.getTotalHour());
                                $.toast().makeToastShort(content);
                            } else {
                                String content = String.format("已学 %s 学时，暂无必学学时要求，总 %s 学时。", mModel.getLearnHour(), mModel.getTotalHour());
                                $.toast().makeToastShort(content);
                            }
                        }
                    });
            // Detaching drops the pending tick, so an off-screen or recycled row stops updating.
            // Attaching restarts the countdown for a not-started exam, and the removeCallbacks
            // call before it prevents a second tick from being queued.
            mTvType.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeCallbacks(MixtureItem.this);
                    // mModel can still be null if the view attaches before the first binding.
                    if (mModel != null && mModel.getResType() == ResourceType.ResTypeEnum.examination && mModel.TestStatus == 0) {
                        run();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeCallbacks(MixtureItem.this);
                }
            });
        }

        @Override
        public void onBinding(MixtureResourceStudy model, int position) {
            // Cancels a tick left over from the model this recycled row showed before, which would
            // otherwise overwrite the new row with the old exam's countdown.
            mTvType.removeCallbacks(this);
            ResourceType.ResTypeEnum type = model.getResType();
            // Course rows are red and all other types orange; the same color id also sets the
            // stroke of mTvType further down.
            int color = ResourceType.ResTypeEnum.course == type ? com.valnora.R.color.colorRed : com.valnora.R.color.colorOrange;
            Integer colorOrange = com.valnora.R.color.colorOrange;

            // The preview is 70dp wide with a 16:9 height. For example, at density 2 it is 140px
            // wide, and 140*9/16 gives 78 by integer division.
            int px = AfDensity.dp2px(70);
            // The avatar is shown only for documents and the preview only for non-documents, so
            // exactly one of the two is visible.
            $(R.id.study_item_avatar).visible(model.isDocument());
            $(R.id.study_item_from).text(model.FromName);
            $(R.id.study_item_title).text(model.Name);
            $(R.id.study_item_preview).image(model.HeadUrl, px, px * 9 / 16).visible(!model.isDocument());
            $(R.id.study_item_type).text(model.getResType().remark).textColorId(color);
            // NormalCode 3 shows the end marker, any other positive code shows the error marker,
            // and zero or below shows neither.
            $(R.id.study_item_error).visible(model.NormalCode > 0 && model.NormalCode != 3);
            $(R.id.study_item_end).visible(model.NormalCode == 3);
            $(R.id.study_item_label).visible(model.TotalHour > 0f);
            if (model.TotalHour > 0f) {
                if (model.RequireHour > 0f) {
                    $(R.id.study_item_label).text("%s学时/%s学时", model.getLearnHour(), model.getRequireHour());
                } else {
                    $(R.id.study_item_label).text("%s学时", model.getLearnHour());
                }
            }

            mTvType.getDelegate().setStrokeColor(ContextCompat.getColor(getContext(), color));
            switch (model.getResType()) {
                case video:
                    // The percentage is highlighted only once some progress exists; otherwise only
                    // the length is shown.
                    if (model.Percent > 0) {
                        $(R.id.study_item_progress).html("%d分钟 <font color='#%s'>%d</font>%%", model.TimeLen, colorOrange, model.Percent);
                    } else {
                        $(R.id.study_item_progress).text("%d分钟", model.TimeLen);
                    }
                    break;
                case document:
                    if (model.Percent > 0) {
                        $(R.id.study_item_progress).html("%d页 <font color='#%s'>%d</font>%%", model.PageCount, colorOrange, model.Percent);
                    } else {
                        $(R.id.study_item_progress).text("%d页", model.PageCount);
                    }
                    break;
                case example:
                    // Unlike video and document, a positive exercise count alone is enough for the
                    // highlighted form, even at 0 percent.
                    if (model.Percent > 0 || model.ExerCount > 0) {
                        $(R.id.study_item_progress).html("%d题 <font color='#%s'>%d</font>%%", model.ExerCount, colorOrange, model.Percent);
                    } else {
                        $(R.id.study_item_progress).text("%d题", model.ExerCount);
                    }
                    break;
                case papers:
                    // Precedence is test count with average score first, then percent, then the
                    // bare question count.
                    if (model.Count > 0) {
                        $(R.id.study_item_progress).html("测试<font color='#%s'>%d</font>次，平均<font color='#%s'>%s</font>分", colorOrange, model.Count, colorOrange, model.getScore());
                    } else if (model.Percent > 0) {
                        $(R.id.study_item_progress).html("%d题 <font color='#%s'>%d</font>%%", model.ExerCount, colorOrange, model.Percent);
                    } else {
                        $(R.id.study_item_progress).html("%d题", model.ExerCount);
                    }
                    break;
                case examination:
                    // Status 0 means the exam has not started. run() shows the countdown and keeps
                    // re-posting itself while the row is shown, until the start time passes.
                    if (model.TestStatus == 0) {
                        run();
                    } else if (model.TestStatus == 1) {
                        $(R.id.study_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                    } else if (model.TestStatus == 2) {
                        $(R.id.study_item_progress).text("继续考试").textColorId(com.valnora.R.color.colorBlueDark);
                    } else if (model.TestStatus == 3) {
                        $(R.id.study_item_progress).text("停止入场").textColorId(com.valnora.R.color.colorRedDark);
                    } else if (model.TestStatus == 9) {
                        // PassMode -1 means absent, 0 failed with score, 1 passed with score, and
                        // any other value is also shown as absent.
                        if (model.PassMode == -1) {
                            $(R.id.study_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                        } else if (model.PassMode == 0) {
                            $(R.id.study_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(未通过)</font>", colorOrange, model.getScore(), com.valnora.R.color.colorRed)
                                    .textColorId(com.valnora.R.color.colorTextAssistant);
                        } else if (model.PassMode == 1) {
                            $(R.id.study_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(通过)</font>", colorOrange, model.getScore(), com.valnora.R.color.colorGreen)
                                    .textColorId(com.valnora.R.color.colorTextAssistant);
                        } else {
                            $(R.id.study_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                        }
                    } else {
                        // An unrecognised status is shown with its numeric code.
                        $(R.id.study_item_progress).text("未知状态:%d", model.TestStatus).textColorId(com.valnora.R.color.colorRedDark);
                    }
                    break;
                case information:
                    // Cleared because a recycled row may still hold progress text from a previous
                    // model.
                    $(R.id.study_item_progress).text("");
                    break;
                case course:
                    $(R.id.study_item_progress).html("<font color='#%s'>%d</font> 资源", colorOrange, model.PageCount);
                    break;
            }
        }

        @Override
        public void run() {
            // Acts only on exam rows. While the start time is in the future it renders the
            // countdown and re-posts itself after 1000 ms. Once the time passes it sets TestStatus
            // to 1 on the model itself, so later bindings show the enter state without ticking.
            if (mModel.getResType() == ResourceType.ResTypeEnum.examination) {
                if (mModel.getStartTestTime().after(new Date())) {
                    Date date = mModel.getStartTestTime();
                    $(R.id.study_item_progress)
                            .html("距离开考：<font color='#%s'>%s</font>", com.valnora.R.color.colorOrange, AfDateFormat.formatCountdownToSecond(date))
                            .textColorId(com.valnora.R.color.colorTextAssistant);
                    // Posted on mTvType, the same view that onBinding and the attach listener
                    // cancel on.
                    mTvType.postDelayed(this, 1000);
                } else {
                    mModel.TestStatus = 1;
                    $(R.id.study_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                }
            }
        }
    }
}
