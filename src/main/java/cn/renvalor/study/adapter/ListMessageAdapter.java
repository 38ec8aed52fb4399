/*
 * Renders a list of Message items, where each row is a MessageItem bound to the item_message_index
 * layout. onBinding fills the message body section and, when the message quotes another, a second
 * section built the same way from Quote. Rows are reused, so each binding sets every view's
 * visibility both ways and leaves nothing from the previous item. The two click handlers read the
 * currently bound model (mModel) and open the body or quote attachment from the current activity.
 */
package cn.renvalor.study.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.common.Attachment;
import cn.renvalor.study.model.service3.message.Message;
import cn.renvalor.study.model.service3.message.MessageAction;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.activity.AfActivity;
import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListMessageAdapter extends AfListAdapter<Message> {

    public ListMessageAdapter(List<Message> list) {
        super(list);
    }

    @Override
    public ItemViewer<Message> newItemViewer(int position) {
        return new MessageItem();
    }

    @BindLayout(R.layout.item_message_index)
    public static class MessageItem extends AfItemViewer<Message>{

        @BindView(R.id.lmi_nine_body)
        private NineSquareView mNineBody;
        @BindView(R.id.lmi_nine_quote)
        private NineSquareView mNineQuote;
        @BindViewModule(R.id.lmi_grade_body)
        private ModuleUserGrade mGradeBody;
        @BindViewModule(R.id.lmi_grade_quote)
        private ModuleUserGrade mGradeQuote;
        @BindView(R.id.lmi_content_body)
        private TextView mTvContent;
        @BindView(R.id.lmi_voices)
        private VoiceButtons mVoiceBody;
        @BindView(R.id.lmi_voices_quote)
        private VoiceButtons mVoiceQuote;

        private CharSequence markAt(CharSequence  source) {
            if (source == null) {
                return null;
            }
            Spannable spannable = QqFilter.spanBuilderEmoticonFilter(mTvContent,source.toString());
            // \w in Java regex matches only ASCII letters, digits and underscore by default, so
            // the highlighted name stops at the first character outside that set.
            final Pattern pattern = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(spannable);
            int color = App.app().getResources().getColor(com.valnora.R.color.colorOrange);
            while (matcher.find()) {
                spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        @BindClick(R.id.lmi_attach)
        public void onAttachmentClick() {
            // Does nothing when the body has no attachment, and also when the current activity is
            // not an AfActivity, because startPager needs an AfActivity.
            if (mModel.MsgBody.Attachment != null) {
                Attachment app = mModel.MsgBody.Attachment;
                Activity activity = $.pager().currentActivity();
                if (activity instanceof AfActivity) {
                    app.startPager((AfActivity) activity);
                }
            }
        }
        @BindClick(R.id.lmi_quote_attach)
        public void onQuoteAttachmentClick() {
            // Same flow as onAttachmentClick, but it reads the quoted message's attachment.
            if (mModel.Quote.Attachment != null) {
                Attachment app = mModel.Quote.Attachment;
                Activity activity = $.pager().currentActivity();
                if (activity instanceof AfActivity) {
                    app.startPager((AfActivity) activity);
                }
            }
        }

        @Override
        public void onBinding(Message model, int position) {
            // The voice buttons get new voices only when there are some; the hidden view keeps its
            // old list.
            $(mVoiceBody).visible(model.MsgBody.hasVoices());
            if (model.MsgBody.hasVoices()) {
                mVoiceBody.setVoices(model.MsgBody.VoiceList);
            }
            List<String> attach = model.MsgBody.attaches();
            $(R.id.lmi_type).text(model.MsgBody.MsgTypeName);
            $(R.id.lmi_date_body).text(model.MsgBody.SendTime);
            // The nine-square grid is shown and attached only when attaches() returns at least one
            // entry.
            $(R.id.lmi_nine_body).visible(attach.size() > 0);
            $(R.id.lmi_quote_lyt).visible(model.Quote != null);
            $(R.id.lmi_content_body).textGoneIfEmpty($.markAtAndEmoji(mTvContent, model.MsgBody.Content));
            if (attach.size() > 0) {
                mNineBody.attach(model.MsgBody);
            }
            // Avatar, name and grade are shown or hidden together, based only on whether UserInfo
            // is present.
            if (model.MsgBody.UserInfo == null) {
                $(R.id.lmi_avatar_body, R.id.lmi_name_body, R.id.lmi_grade_body).gone();
            } else {
                $(R.id.lmi_avatar_body, R.id.lmi_name_body, R.id.lmi_grade_body).visible();
                $(R.id.lmi_avatar_body).avatar(model.MsgBody.UserInfo.HeadUrl);
                $(R.id.lmi_name_body).text(model.MsgBody.UserInfo.UserName);
                mGradeBody.setGrade(model.MsgBody.UserInfo.GradeIconCount);
            }
            // The name is clickable when RelType is 2 or less, and blue when ResType is 2 or less;
            // otherwise it uses the content colour.
            if (model.MsgBody.Attachment != null) {
                $(R.id.lmi_attach_ico).visible().avatar(model.MsgBody.Attachment.HeadUrl);
                $(R.id.lmi_attach_name).visible()
                        .clickable(model.MsgBody.Attachment.RelType <= 2)
                        .textColorId((model.MsgBody.Attachment.ResType <= 2) ?
                                com.valnora.R.color.colorBlue : com.valnora.R.color.colorTextContent);
                // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six digits. For
                // example, 0xFF0000FF becomes "0000FF".
                if (model.MsgBody.Attachment.ResType == 1 && !TextUtils.isEmpty(model.MsgBody.Attachment.PositionStr)) {
                    // font color needs the RGB hex value of the color, not its resource id
                    $(R.id.lmi_attach_name).html("%s <font color='#%s'>【%s】</font>",
                            model.MsgBody.Attachment.ResName,
                            String.format("%06X", App.app().getResources().getColor(com.valnora.R.color.colorOrange) & 0xFFFFFF),
                            model.MsgBody.Attachment.PositionStr);
                } else {
                    $(R.id.lmi_attach_name).text(model.MsgBody.Attachment.ResName);
                }
            } else {
                // invisible rather than gone, so the space these views take up is kept when there
                // is no attachment.
                $(R.id.lmi_attach_name).invisible();
                $(R.id.lmi_attach_ico).invisible();
            }

            // The action label is shown while the action is enabled, and the status label once it
            // is Done. The status text prefixes the action name with "已".
            $(R.id.lmi_action).visible(model.getAction().isEnable()).text(model.Action.Name);
            $(R.id.lmi_status).visible(model.getAction() == MessageAction.Action.Done).text("已%s",model.Action.Name);

            // The lmi_attach container, which also carries the attachment click handler, stays
            // visible while any of the three parts above is shown.
            $(R.id.lmi_attach).visible((
                    model.MsgBody.Attachment != null
                            || model.getAction().isEnable()
                            || model.getAction() == MessageAction.Action.Done)
            );
            // Without a quote, these views are not reset; lmi_quote_lyt is already hidden above.
            if (model.Quote != null) {
                $(mVoiceQuote).visible(model.Quote.hasVoices());
                if (model.Quote.hasVoices()) {
                    mVoiceQuote.setVoices(model.Quote.VoiceList);
                }

                if (model.Quote.UserInfo == null) {
                    $(R.id.lmi_avatar_quote, R.id.lmi_name_quote, R.id.lmi_grade_quote).gone();
                } else {
                    $(R.id.lmi_avatar_quote, R.id.lmi_name_quote, R.id.lmi_grade_quote).visible();
                    $(R.id.lmi_avatar_quote).avatar(model.Quote.UserInfo.HeadUrl);
                    $(R.id.lmi_name_quote).text(model.Quote.UserInfo.UserName);
                    mGradeQuote.setGrade(model.Quote.UserInfo.GradeIconCount);
                }
                List<String> quote = model.Quote.attaches();
                $(R.id.lmi_nine_quote).visible(quote.size() > 0);
                $(R.id.lmi_date_quote).text(model.Quote.SendTime);
                $(R.id.lmi_type_quote).text(model.Quote.MsgTypeName);
                // The body's TextView is passed here as well, even though the text goes into
                // lmi_content_quote.
                $(R.id.lmi_content_quote).textGoneIfEmpty($.markAtAndEmoji(mTvContent, model.Quote.Content));
                if (quote.size() > 0) {
                    mNineQuote.attach(model.Quote);
                }
                Attachment attachment = model.Quote.Attachment;
                if (attachment == null) {
                    $(R.id.lmi_attach_quote).gone();
                } else {
                    $(R.id.lmi_attach_quote).visible();
                    $(R.id.lmi_attach_quote_ico).avatar(attachment.HeadUrl);
                    // Unlike the body, which uses TextUtils.isEmpty, only a null PositionStr hides
                    // the position here; an empty string still shows the view.
                    $(R.id.lmi_attach_quote_str).visible(attachment.ResType == 1 && attachment.PositionStr != null).text("%s",attachment.PositionStr);
                    $(R.id.lmi_attach_quote_name).visible().text(attachment.ResName)
                            .clickable(attachment.RelType <= 2)
                            .textColorId((attachment.ResType <= 2) ?
                                    com.valnora.R.color.colorBlue : com.valnora.R.color.colorTextContent);
                }
            }
        }
    }
}
