/*
 * Renders member evaluations: a grade badge coloured by grade, the evaluation type and time,
 * optional text, the evaluator's avatar and name, an image grid of attachments, voice buttons and
 * a linked resource label. The badge view is looked up again after view creation, and each binding
 * then uses it to set the badge background.
 */
package cn.renvalor.study.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupMemberEvaluate;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.flyco.roundview.RoundTextView;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ListGroupMemberEvaluateAdapter extends AfListAdapter<GroupMemberEvaluate> {

    public ListGroupMemberEvaluateAdapter(List<GroupMemberEvaluate> models) {
        super(models);
    }

    @Override
    public ItemViewer<GroupMemberEvaluate> newItemViewer(int i) {
        return new GroupMemberEvaluateItem();
    }

    @BindLayout(R.layout.item_group_member_evaluate)
    public static class GroupMemberEvaluateItem extends AfItemViewer<GroupMemberEvaluate> {

        @BindView
        private NineSquareView mNineGridView;
		@BindView
        private VoiceButtons mVoices;
        @BindView
        private RoundTextView mRoundTextView;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // After super.onViewCreated, the badge field is reassigned from the lgme_grade view,
            // so later background changes always target that view.
            mRoundTextView = (RoundTextView) $(R.id.lgme_grade).view();
        }

        @Override
        public void onBinding(GroupMemberEvaluate model, int position) {

            // The attachment list is read once, and the same list drives both grid visibility
            // checks below.
            List<String> attaches = model.attaches();
            $(R.id.lgme_grade).text(model.Grade);
            $(R.id.lgme_type).text(model.EvaluateType);
            $(R.id.lgme_assistant).text(model.EvaluateTime);
            $(R.id.lgme_description).text(model.Evaluate).gone(TextUtils.isEmpty(model.Evaluate));
            $(R.id.lgme_avatar).avatar(model.EvaluateUserInfo.HeadUrl);
            $(R.id.lgme_title).text(model.EvaluateUserInfo.UserName);
            $(R.id.lgme_nine_gridview).visible(attaches.size() > 0);
            // Voices are loaded only when present. When hidden, the view is left with whatever
            // voices it held before.
            $(mVoices).visible(model.hasVoices());
			if(model.hasVoices()) {
				mVoices.setVoices(model.VoiceList);
			}
            // The whole model is attached to the grid even when it has no attachments. The next
            // line then hides the grid in that case.
            mNineGridView.attach(model);
            $(mNineGridView).gone(attaches.isEmpty());
            // The resource label shows only for a non-empty ResName. Its icon is a movie icon for
            // video resources and a document icon otherwise.
            $(R.id.lgme_resource).visible(!TextUtils.isEmpty(model.ResName))
                    .text("%s", model.ResName);
            if (model.isVideoResource()) {
                $(R.id.lgme_resource).drawableLeft(R.drawable.ic_item_resource_movies_24dp);
            } else {
                $(R.id.lgme_resource).drawableLeft(R.drawable.ic_item_resource_document_24dp);
            }
            // Only the grade "中" gets an orange badge. Every other grade, including null, uses the
            // framework primary colour.
            if ("中".equals(model.Grade)) {
                mRoundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorOrange));
            } else {
                mRoundTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
            }
        }
    }
}
