/*
 * Adapter for notes on a resource, with a single row type. Each NoteItem shows the author's avatar
 * and name, the note time, content with emoji and @-mention markup, an optional position, voice
 * clips and an image grid.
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
import cn.renvalor.study.model.service3.resource.note.Note;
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

public class ListNoteResourceAdapter extends AfListAdapter<Note> {

    public ListNoteResourceAdapter(List<Note> list) {
        super(list);
    }

    @Override
    public ItemViewer<Note> newItemViewer(int position) {
        return new NoteItem();
    }

    @BindLayout(R.layout.item_notes_resource)
    public static class NoteItem extends AfItemViewer<Note> {

        @BindView(R.id.lin_description)
        TextView mTvContent;

        @BindView
        NineSquareView mNineGridView;

        @BindView
        VoiceButtons mVoices;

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
        public void onBinding(Note model, int index) {
            $(R.id.lin_avatar).avatar(model.HeadUrl);
            $(R.id.lin_title).text(model.Name);
            $(R.id.lin_time).text(model.NoteTime);
            // Two leading spaces are prepended before the markup. A null Content is treated as
            // empty text.
            $(R.id.lin_description).text($.markAtAndEmoji(mTvContent, "  " + (model.Content == null ? "" : model.Content)));
            // The position line is hidden when PositionStr is null or empty.
            $(R.id.lin_assistant).visible(!TextUtils.isEmpty(model.PositionStr)).text(model.PositionStr);
            // The grid's visibility follows the attachment count, but attach is still called for
            // every note at the end of binding.
            $(R.id.lin_nine_gridview).visible(model.attaches().size() > 0);
            $(mVoices).visible(model.hasVoices());
            // Voice clips are set only when present; otherwise the button row is just hidden.
            if (model.hasVoices()) {
                mVoices.setVoices(model.VoiceList);
            }
            mNineGridView.attach(model);
        }
    }
}
