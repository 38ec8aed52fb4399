package cn.renvalor.study.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonFilter;

/**
 * Shows QQ emoticon keys ("[ecf]") as their images, at the height of the text: in an
 * EmoticonsEditText as it is typed (as a filter), and in shown text (spanBuilderEmoticonFilter).
 * The text itself keeps the keys; only image spans are laid over them.
 */
public class QqFilter extends EmoticonFilter {

    private static final Pattern KEY = Pattern.compile("\\[[0-9a-z]+\\]");

    /** The span this filter lays over a key, so the filter knows its own. */
    static class EmoticonSpan extends ImageSpan {
        EmoticonSpan(Drawable drawable) {
            super(drawable);
        }
    }

    /** Finds the emoticon keys (of any set) in the text. */
    public static Matcher getMatcher(CharSequence text) {
        return KEY.matcher(text);
    }

    /** Lays the image over [start, end) of the text, size px high (width keeps the image's shape). */
    public static void emoticonDisplay(Context context, Spannable spannable, int imageId, int size, int start, int end) {
        Drawable drawable = ContextCompat.getDrawable(context, imageId);
        if (drawable == null) {
            return;
        }
        int h = drawable.getIntrinsicHeight(), w = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, h > 0 && w > 0 ? size * w / h : size, size);
        spannable.setSpan(new EmoticonSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** The HTML content as text with the QQ and Tt emoticons shown as images sized to the view's font. */
    public static Spannable spanBuilderEmoticonFilter(TextView textView, String content) {
        Spannable spannable = new SpannableStringBuilder(Html.fromHtml(content));
        int size = EmoticonsKeyboardUtils.getFontHeight(textView);
        Matcher matcher = getMatcher(spannable);
        while (matcher.find()) {
            int imageId = DefQqEmoticons.imageIdByKey(matcher.group());
            if (imageId <= 0) {
                imageId = DefTtEmoticons.imageIdByKey(matcher.group());
            }
            if (imageId > 0) {
                emoticonDisplay(textView.getContext(), spannable, imageId, size, matcher.start(), matcher.end());
            }
        }
        return spannable;
    }

    /** The image of a key of this filter's set, or -1. */
    protected int imageIdByKey(String key) {
        return DefQqEmoticons.imageIdByKey(key);
    }

    @Override
    public void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Editable editable = editText.getText();
        if (editable == null) {
            return;
        }
        // a span left over part of a key (after a deletion) goes
        for (EmoticonSpan span : editable.getSpans(0, editable.length(), EmoticonSpan.class)) {
            int s = editable.getSpanStart(span), e = editable.getSpanEnd(span);
            if (!KEY.matcher(editable.subSequence(s, e)).matches()) {
                editable.removeSpan(span);
            }
        }
        int size = EmoticonsKeyboardUtils.getFontHeight(editText);
        Matcher matcher = getMatcher(editable);
        while (matcher.find()) {
            int imageId = imageIdByKey(matcher.group());
            if (imageId > 0 && editable.getSpans(matcher.start(), matcher.end(), EmoticonSpan.class).length == 0) {
                emoticonDisplay(editText.getContext(), editable, imageId, size, matcher.start(), matcher.end());
            }
        }
    }
}
