/*
 * Builds the rows of a resource's comment list. Each Remark shows the commenter, a half-scaled
 * star score, text, voices, images, like state and an optional reply. The adapter hands its
 * PagerListener to every ResCommentItem it creates. Tapping like updates the model and the count
 * at once, then sends the like or unlike request in the background; on failure the change is
 * rolled back. While a request is in flight, further taps on that viewer are refused.
 */
package cn.renvalor.study.adapter;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClickType;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfExceptionHandler;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe：资源评论
 */

public class ListResCommentAdapter extends AfListAdapter<Remark> {

    /**
     * Handed to each item viewer; a viewer lets like taps through only when this is non-null.
     */
    private PagerListener mListener = null;

    public ListResCommentAdapter(List<Remark> models, PagerListener mListener) {
        super(models);
        this.mListener = mListener;
    }

    /**
     * 当adapter数据改变通知pooler
     */
    public interface PagerListener {
        /**
         * 通知数据改变的接口
         */
        void notifyDataSetChanged();
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int viewType) {
        // Every viewer gets the same listener instance that was given to the adapter.
        return new ResCommentItem(mListener);
    }

    /**
     * 评论项
     */
    @BindLayout(R.layout.item_comment)
    public static class ResCommentItem extends AfItemViewer<Remark> {
        /**
         * 九宫格图片显示
         */
        @BindView
        private NineSquareView mNineGridView;
        /**
         * 用户等级
         */
        @BindViewModule(R.id.livc_grade)
        private ModuleUserGrade mUserGrade;

        @BindView(R.id.livc_voices)
        private VoiceButtons mVoices;
        @BindView(R.id.livc_reply_voices)
        private VoiceButtons mVoicesReply;
        /**
         * Sent as the like-type argument of the like request; it is set to 1 here.
         */
        protected int type = 1;//  点赞类型
        private PagerListener mListener;

        public ResCommentItem(PagerListener mListener) {
            this.mListener = mListener;
        }
        /**
         * 标注@
         */
        @BindView(R.id.livc_description)
        private TextView mTvContent;

        private CharSequence markAt(CharSequence content) {
            if (content == null) return null;
            Spannable spannable = QqFilter.spanBuilderEmoticonFilter(mTvContent, content.toString());
            Pattern p = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(spannable);
            int colorOrange = App.app().getResources().getColor(com.valnora.R.color.colorOrange);
            while (m.find()) {
                spannable.setSpan(new ForegroundColorSpan(colorOrange), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        @Override
        public void onBinding(Remark model, int position) {
            List<String> attaches = model.attaches();
            // Score is halved for the rating view, so a Score of 7 shows as 3.5.
            $(R.id.livc_comment_grade).rating(model.Score / 2.0f);
            $(R.id.livc_likecount).text(model.LikeCount + "").checked(model.IsLike);
            $(R.id.livc_assistant).text(model.RemarkTime);
            $(R.id.livc_description).textGoneIfEmpty($.markAtAndEmoji(mTvContent, model.Remark));
            $(R.id.livc_avatar).avatar(model.RemarkUserInfo.HeadUrl);
            $(R.id.livc_title).text(model.RemarkUserInfo.UserName);
            // The reply block needs both the HasReply flag and a ReplyInfo, yet the reply views
            // below are filled whenever ReplyInfo exists, even if the block stays hidden.
            $(R.id.livc_reply_lyt).visible(model.HasReply && model.ReplyInfo != null);
            $(R.id.livc_nine_gridview).visible(attaches.size() > 0);
            $(mVoices).visible(model.hasVoices());
            if (model.hasVoices())
                mVoices.setVoices(model.VoiceList);
            if (model.ReplyInfo != null) {
                $(R.id.livc_reply_avatar).avatar(model.ReplyInfo.HeadUrl);
                $(R.id.livc_reply_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, model.ReplyInfo.ReplyBody));
                $(R.id.livc_reply_title).text(model.ReplyInfo.UserName);
                $(R.id.livc_reply_time).text(model.ReplyInfo.ReplyTime);
                $(mVoicesReply).visible(model.ReplyInfo.hasVoices());
                if (model.ReplyInfo.hasVoices())
                    mVoicesReply.setVoices(model.ReplyInfo.VoiceList);
            } else {
                // Without a reply only the reply voices are hidden here; the block itself was
                // already hidden above.
                $(mVoicesReply).gone();
            }
            // The like state and the grid are refreshed on every bind, and the grid is given the
            // model even when it has no attachments.
            mShineButton.setChecked(model.IsLike);
            mNineGridView.attach(model);
            // RemarkUserInfo is read without a null check here and above, so every Remark needs
            // it.
            mUserGrade.setGrade(model.RemarkUserInfo.GradeIconCount);
        }

        /**
         * 点赞
         */
        @BindView
        private ShineButton mShineButton;
        /**
         * 点赞是否正在进行
         */
        boolean isRequesting = false;

        @BindClickType(ShineButton.class)
        private void onLikeCountClick(MotionEvent event) {
            // Only an ACTION_UP event, or a call with no event, goes on; down and move events
            // return early, so one tap counts once.
            if (event != null && event.getAction() != MotionEvent.ACTION_UP) {
                return;
            }
            // Nothing happens when the adapter was built without a listener.
            if (mListener != null) {
                // isRequesting belongs to this viewer, so a second tap while its request runs only
                // gets a wait toast.
                if (isRequesting) {
                    Toast.makeText(App.app(), "请稍候再试，正在提交...", Toast.LENGTH_SHORT).show();
                    return;
                }
                //标识取反
                mModel.IsLike = !mModel.IsLike;
                //数字要比对应加减一（需要省去同步的时间）
                // 请求的时候已经完成本地更改接下来交给服务器了
                mModel.LikeCount += mModel.IsLike ? +1 : -1;
                // Optimistic update: a remark with IsLike false and LikeCount 5 becomes true and 6
                // before the server answers.
                $(R.id.livc_likecount).text(mModel.LikeCount + "");
                mShineButton.setClickable(false);
                isRequesting = true;
                // The model is captured because the viewer may be rebound to another row before
                // the request ends, and the rollback must hit the remark that was tapped.
                final Remark model = mModel;
                $.task().builder(this).load(() -> {
                    // The background load waits one second, then sends 1 for like or 2 for unlike;
                    // any exception raised here, including one from verify(), goes to the
                    // exception handler below.
                    Thread.sleep(1000);
                    return $.requireBody($.service3.likeOrUnlike(model.Id, type, model.IsLike ? 1 : 2).execute()).verify();
                }).loadSuccess(result -> {
                    // A server message, when present, is shown as a toast; nothing else changes,
                    // because the view already shows the new state.
                    if (result.msg != null) {
                        //toast
                        $.toast().makeToastShort(result.msg);
                    }
                }).exception(e -> {
                    // Rollback flips IsLike back and reverses the count, so true and 6 returns to
                    // false and 5.
                    model.IsLike = !model.IsLike;
                    model.LikeCount += !model.IsLike ? -1 : +1;
                    // The views are touched only if this viewer still shows the same remark;
                    // otherwise the rolled-back model appears on its next bind.
                    if (model == mModel) {
                        mShineButton.setChecked(model.IsLike, false);
                        $(R.id.livc_likecount).text(model.LikeCount + "");
                    }
                    Toast.makeText(App.app(), AfExceptionHandler.tip(e, "点赞失败"), Toast.LENGTH_SHORT).show();
                }).fina11y(() -> {
                    // Runs after both success and failure, clearing the flag and re-enabling the
                    // button so the next tap can send again.
                    isRequesting = false;
                    mShineButton.setClickable(true);
                }).post();
            }
        }
    }
}
