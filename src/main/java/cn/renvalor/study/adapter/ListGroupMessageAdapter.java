/*
 * Renders group messages as list rows, with the adapter creating one MessageItem per row. Each
 * MessageItem binds a GroupMessage's body, and an optional quoted message, into the row layout,
 * showing or hiding the avatar, grade badge, voice buttons, image grid and attachment sections
 * depending on which fields are present. Taps on content text open the first single-quoted http
 * link found in the view's tag in a WebViewFragment. The like button flips the like state at once,
 * sends the request asynchronously, and rolls the change back on failure, while isRequesting turns
 * away further taps until the request ends.
 */
package cn.renvalor.study.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.activity.AfActivity;
import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindClickType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfExceptionHandler;
import com.flyco.roundview.RoundTextView;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListGroupMessageAdapter extends AfListAdapter<GroupMessage> {

    public ListGroupMessageAdapter(List<GroupMessage> list) {
        super(list);
    }

    @Override
    public ItemViewer<GroupMessage> newItemViewer(int position) {
        // The position is ignored, so every row uses the same viewer type, and each viewer holds
        // its own isRequesting flag.
        return new MessageItem();
    }

    @BindLayout(R.layout.item_message_group)
    public static class MessageItem extends AfItemViewer<GroupMessage> {

        @BindView(R.id.message_nine_body)
        private NineSquareView mNineBody;
        @BindView(R.id.message_nine_quote)
        private NineSquareView mNineQuote;
        @BindView(R.id.message_content_body)
        private TextView mTvContent;
        @BindView(R.id.message_grade)
        private RoundTextView mTextGrade;
        @BindView
        private ShineButton mShineButton;
        @BindView
        private VoiceButtons mVoiceButtons;

        @BindClick(R.id.message_attach)
        public void onAttachmentClick() {
            // Does nothing when the message has no attachment or when the current activity is not
            // an AfActivity, since startPager takes an AfActivity.
            if (mModel.MsgBody.Attachment != null) {
                Attachment attachment = mModel.MsgBody.Attachment;
                Activity activity = $.pager().currentActivity();
                if (activity instanceof AfActivity) {
                    attachment.startPager((AfActivity) activity);
                }
            }
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // The tag holds the raw Content string set in onBinding, so the link is parsed from
            // the HTML source rather than the displayed text; only the first match is opened, and
            // href values in double quotes are not matched.
            $(R.id.message_content_body).clicked(view -> {
                String tag = view.getTag().toString();
                Pattern pattern = Pattern.compile("href='(http[^']+)'", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(tag);
                if (matcher.find()) {
                    String url = matcher.group(1);
                    $.pager().startFragment(WebViewFragment.class, "EXTRA_DATA", url);
                }
            });

            // Same link parsing for the quoted message's content view, whose tag holds the quote's
            // raw Content.
            $(R.id.message_content_quote).clicked(view -> {
                String tag = view.getTag().toString();
                Pattern pattern = Pattern.compile("href='(http[^']+)'", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(tag);
                if (matcher.find()) {
                    String url = matcher.group(1);
                    $.pager().startFragment(WebViewFragment.class, "EXTRA_DATA", url);
                }
            });
        }

        /**
         * 标记 @somebody;
         */
        private CharSequence markAt(CharSequence source) {
            // A null source returns null rather than an empty span.
            if (source == null) {
                return null;
            }
            // Newlines become <br/> before the emoticon filter, so line breaks are passed to the
            // filter in that form.
            Spannable spannable = QqFilter.spanBuilderEmoticonFilter(mTvContent, source.toString().replace("\n", "<br/>"));
            Pattern pattern = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(spannable);
            int color = App.app().getResources().getColor(R.color.colorOrange);
            while (matcher.find()) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps each orange span limited to the matched @name,
                // e.g. "hi @tom!" colours only "@tom".
                spannable.setSpan(new ForegroundColorSpan(color),matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        @Override
        public void onBinding(GroupMessage model, int position) {
            // Computed once and used to decide whether the body's image grid is shown.
            List<String> attaches = model.MsgBody.attaches();
            $(R.id.message_like).text("" + model.MsgBody.LikeCount);
            $(R.id.message_date).text(model.MsgBody.SendTime);
            $(R.id.message_teacher).textGoneIfEmpty(model.MsgBody.CheckName);
            $(R.id.message_type).textGoneIfEmpty(model.MsgBody.MsgTypeName);
            // Prefixing "" turns a null Content into the string "null", so contains() and the
            // click handler never get null. The view is clickable only when the raw content
            // contains "<a href='http" (a case-sensitive check), and the raw content is stored as
            // the tag for the click handler.
            $(R.id.message_content_body).textGoneIfEmpty($.markAtAndEmoji(mTvContent, model.MsgBody.Content)).clickable(("" + model.MsgBody.Content).contains("<a href='http")).tag("" + model.MsgBody.Content);
            // A null ValueGrade hides the badge. ValueType 1 selects a letter grade: 1 and 2 are
            // shown on blue, while 3 and every other value are shown on orange.
            $(mTextGrade).visible(model.MsgBody.ValueGrade != null);
            if (model.MsgBody.ValueGrade != null) {
                if (model.MsgBody.ValueType == 1) {
                    if (model.MsgBody.ValueGrade == 1) {
                        mTextGrade.setText("优");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
                    } else if (model.MsgBody.ValueGrade == 2) {
                        mTextGrade.setText("良");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
                    } else if (model.MsgBody.ValueGrade == 3) {
                        mTextGrade.setText("中");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorOrange));
                    } else {
                        mTextGrade.setText("差");
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorOrange));
                    }
                } else {
                    // Any other ValueType shows a numeric score, e.g. 59 gives "59分" on orange and
                    // 60 gives "60分" on blue.
                    $(mTextGrade).text("%d分", model.MsgBody.ValueGrade);
                    if (model.MsgBody.ValueGrade < 60) {
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorOrange));
                    } else {
                        mTextGrade.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlue));
                    }
                }
            }
            $(mVoiceButtons).visible(model.MsgBody.hasVoices());
            if (model.MsgBody.hasVoices()) mVoiceButtons.setVoices(model.MsgBody.VoiceList);
            // Visibility is set on every bind in both directions, so a viewer bound again to
            // another model hides what the new model lacks.
            $(R.id.message_nine_body).visible(attaches.size() > 0);
            if (attaches.size() > 0) mNineBody.attach(model.MsgBody);

            // A missing UserInfo hides both the avatar and the name together.
            if (model.MsgBody.UserInfo == null) {
                $(R.id.message_avatar, R.id.message_name).gone();
            } else {
                $(R.id.message_avatar, R.id.message_name).visible();
                $(R.id.message_avatar).avatar(model.MsgBody.UserInfo.HeadUrl);
                $(R.id.message_name).text(model.MsgBody.UserInfo.UserName);
            }
            $(R.id.message_attach).visible(model.MsgBody.Attachment != null);
            if (model.MsgBody.Attachment != null) {
                $(R.id.message_attach_ico).avatar(model.MsgBody.Attachment.HeadUrl);
                // Clickability and colour depend on different fields: RelType <= 2 makes the name
                // clickable, and ResType <= 2 makes it blue.
                $(R.id.message_attach_name).text(model.MsgBody.Attachment.ResName)
                        .clickable(model.MsgBody.Attachment.RelType <= 2)
                        .textColorId(model.MsgBody.Attachment.ResType > 2 ? R.color.colorTextContent : R.color.colorBlue);
            }

            // Restores the checked state from the model so it matches the count shown above.
            mShineButton.setChecked(model.MsgBody.IsLike);
            // The quote section mirrors the body binding but has no like, grade or voice parts.
            $(R.id.message_quote_lyt).visible(model.Quote != null);
            if (model.Quote != null) {
                if (model.Quote.UserInfo == null) {
                    $(R.id.message_avatar_quote, R.id.message_name_quote).gone();
                } else {
                    $(R.id.message_avatar_quote, R.id.message_name_quote).visible();
                    $(R.id.message_avatar_quote).avatar(model.Quote.UserInfo.HeadUrl);
                    $(R.id.message_name_quote).text(model.Quote.UserInfo.UserName);
                }
                List<String> quotes = model.Quote.attaches();
                $(R.id.message_date_quote).text(model.Quote.SendTime);
                $(R.id.message_type_quote).textGoneIfEmpty(model.Quote.MsgTypeName);
                // Uses text() rather than textGoneIfEmpty, so the quoted content view stays
                // visible even when the content is empty.
                $(R.id.message_content_quote).text($.markAtAndEmoji(mTvContent, model.Quote.Content)).clickable(("" + model.Quote.Content).contains("<a href='http")).tag("" + model.Quote.Content);

                $(R.id.message_nine_quote).visible(quotes.size() > 0);
                if (quotes.size() > 0) mNineQuote.attach(model.Quote);

                //附件
                $(R.id.message_attach_quote).visible(model.Quote.Attachment != null);
                // The quoted attachment uses the same RelType and ResType rules as the body
                // attachment.
                if (model.Quote.Attachment != null) {
                    $(R.id.message_attach_quote_ico).avatar(model.Quote.Attachment.HeadUrl);
                    $(R.id.message_attach_quote_name).text(model.Quote.Attachment.ResName)
                            .clickable(model.Quote.Attachment.RelType <= 2)
                            .textColorId(model.Quote.Attachment.ResType > 2 ? R.color.colorTextContent : R.color.colorBlue);
                }
            }
        }

        /**
         * Per-viewer guard, set before the request and cleared in the fina11y callback.
         */
        boolean isRequesting = false;

        @BindClickType(ShineButton.class)
        private void onLikeCountClick(MotionEvent event) {
            // A null event passes through; otherwise only ACTION_UP continues, so one
            // press-and-release counts once.
            if (event != null && event.getAction() != MotionEvent.ACTION_UP) return;
            if (isRequesting) {
                Toast.makeText(App.app(), "请稍候再试，正在提交...", Toast.LENGTH_SHORT).show();
                return;
            }
            // Flips the state before the server answers, e.g. unliked with count 5 becomes liked
            // with count 6 at once.
            mModel.MsgBody.IsLike = !mModel.MsgBody.IsLike;
            mModel.MsgBody.LikeCount += mModel.MsgBody.IsLike ? 1 : -1;
            $(R.id.message_like).text(mModel.MsgBody.LikeCount + "");
            isRequesting = true;
            // Captures the model so the callbacks update the message that was liked, even if this
            // viewer is rebound before the response arrives.
            final GroupMessage model = mModel;
            // 异步加载
            $.task().builder(this).prepare(() -> {
                        mShineButton.setClickable(false);
                    })
                    .load(() -> {
                        // The last argument is 1 to like and 2 to unlike, taken from the
                        // already-flipped IsLike.
                        return $.requireBody($.service3.likeOrUnlike(model.MsgBody.Id, 2, model.MsgBody.IsLike ? 1 : 2).execute()).verify();
                    }).loadSuccess((template) -> {
                if (template.msg != null) {
                    $.toast().makeToastShort(template.msg);
                }
            }).exception((e) -> {
                // Undoes the flip: once IsLike is back to false, the count drops by 1, e.g. 6
                // returns to 5.
                model.MsgBody.IsLike = !model.MsgBody.IsLike;
                model.MsgBody.LikeCount += !model.MsgBody.IsLike ? -1 : 1;
                // Views are touched only if the viewer still shows the same model, so a rebound
                // row is not overwritten.
                if (mModel == model) {
                    mShineButton.setChecked(model.MsgBody.IsLike);
                    $(R.id.message_like).text(model.MsgBody.LikeCount + "");
                }
                Toast.makeText(App.app(), AfExceptionHandler.tip(e, "点赞失败"), Toast.LENGTH_SHORT).show();
            }).fina11y(() -> {
                // Clears the guard and re-enables the button that prepare disabled, letting the
                // next tap through.
                isRequesting = false;
                mShineButton.setClickable(true);
            }).post();
        }
    }
}
