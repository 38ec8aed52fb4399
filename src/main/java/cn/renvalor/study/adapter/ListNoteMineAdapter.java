/*
 * Adapter for the user's own notes, with a single row type. Each NoteItem shows the date, content
 * with emoji and @-mention markup, voice clips, an image grid, and an optional block for the
 * attached resource. Visibility is set on every bind so that recycled rows do not keep parts from
 * a previous note.
 */
package cn.renvalor.study.adapter;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.mine.NoteMine;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListNoteMineAdapter extends AfListAdapter<NoteMine> {

    public ListNoteMineAdapter(List<NoteMine> list) {
        super(list);
    }

    @Override
    public ItemViewer<NoteMine> newItemViewer(int position) {
        return new NoteItem();
    }

    @BindLayout(R.layout.item_notes_mine)
    public static class NoteItem extends AfItemViewer<NoteMine> {

        @BindView(R.id.item_note_content)
        TextView mTvContent;

        @BindView
        NineSquareView mNineGridView;

        @BindView
        VoiceButtons mVoiceButtons;

        private CharSequence markAt(CharSequence str) {
            if (str == null) {
                return null;
            }
            Spannable spannableString = QqFilter.spanBuilderEmoticonFilter(mTvContent, str.toString());
            Pattern atPtrn = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = atPtrn.matcher(spannableString);
            int orange = App.app().getResources().getColor(com.valnora.R.color.colorOrange);
            while (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(orange), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        @Override
        public void onBinding(NoteMine model, int index) {
            $(R.id.item_note_date).text(model.Time);
            // The content view is hidden when the marked-up text is empty.
            $(R.id.item_note_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, model.Content));
            $(mVoiceButtons).visible(model.hasVoices());
            if (model.hasVoices()) {
                mVoiceButtons.setVoices(model.VoiceList);
            }
            List<String> list = model.attaches();
            // The grid is shown and attached only when the note has at least one attachment.
            $(mNineGridView).visible(list.size() > 0);
            if (list.size() > 0) {
                mNineGridView.attach(model);
            }
            $(R.id.item_note_attach).visible(model.Attachment != null);
            if (model.Attachment != null) {
                $(R.id.item_note_attach_ico).avatar(model.Attachment.HeadUrl);
                // The position is hidden when empty, otherwise shown in brackets.
                $(R.id.item_note_attach_position).gone(TextUtils.isEmpty(model.Attachment.PositionStr)).text("【%s】", model.Attachment.PositionStr);
                // Resource types above 2 use the normal content color; types 2 and below use blue.
                $(R.id.item_note_attach_name).text(model.Attachment.ResName).textColorId(model.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
            }
        }
    }
}
