// Stands in for the AndFrame framework (com.andframe): fluent view query, written from its callers.
package com.andframe.api.query;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import java.util.Date;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * A selection of 0..n views; setters act on all, getters read the first. Calls on an empty
 * selection do nothing. int sizes are px, float sizes are dp.
 */
@SuppressWarnings("unused")
public interface ViewQuery<Q extends ViewQuery<Q>> {
    // selection and navigation
    Q self();
    Q query(int... ids);
    Q query(Class<? extends View> type);
    Q with(View... views);
    Q toParent();
    Q toPrev();
    Q toNext();
    Q toChild(int index);
    Q toChildren();
    Q mixPrev();
    Q mixNext();
    Q mixNextWith(Predicate<View> predicate);
    <V extends View> Q foreach(Class<V> type, Consumer<V> action);
    <V extends View> V view();
    View[] views();
    <V extends View> V[] views(Class<V> type);
    Q clearIdCache();
    // structure
    View breakView();
    View[] breakChildren();
    Q replace(View view);
    Q addView(View view);
    Q addView(View view, int index);
    Q layoutParams(ViewGroup.LayoutParams params);
    // visibility and state
    Q visible();
    Q visible(boolean visible);
    Q gone();
    Q gone(boolean gone);
    Q invisible();
    Q invisible(boolean invisible);
    Q visibility(int visibility);
    boolean isVisible();
    Q enabled(boolean enabled);
    Q clickable(boolean clickable);
    Q checked(boolean checked);
    boolean isChecked();
    Q tag(Object tag);
    Q requestFocus();
    Q requestLayout();
    Q alpha(float alpha);
    Q rotation(float rotation);
    Q translationY(float y);
    Q scrollY(int y);
    Q animation(Animation animation);
    // text
    Q text(CharSequence text);
    Q text(int stringId);
    Q text(String format, Object... args);
    String text();
    Q textGoneIfEmpty(CharSequence text);
    Q textFormat(String format);
    Q html(String format, Object... args);
    Q hint(CharSequence hint);
    Q selection(int index);
    Q textColorId(int colorId);
    Q textSizeId(int dimenId);
    Q gravity(int gravity);
    Q layoutGravity(int gravity);
    Q maxLines(int lines);
    Q time(Date date);
    Q drawableLeft(int drawableId);
    Q drawableLeft(Drawable drawable);
    Q drawableTop(int drawableId);
    Q drawableTop(Drawable drawable);
    Q drawablePadding(int px);
    Q drawablePadding(float dp);
    // images
    Q image(int drawableId);
    Q image(Bitmap bitmap);
    Q image(String url);
    Q image(String url, int width, int height);
    Q avatar(String url);
    Q scaleType(ImageView.ScaleType type);
    // layout and size
    Q width(int px);
    Q width(float dp);
    Q height(int px);
    Q height(float dp);
    int height();
    int right();
    Q size(int width, int height);
    Q size(float width, float height);
    Q margin(float left, float top, float right, float bottom);
    Q marginTop(int px);
    Q marginTop(float dp);
    Q marginRight(int px);
    Q marginRight(float dp);
    Q marginBottom(int px);
    Q marginBottom(float dp);
    Q padding(float dp);
    Q padding(float left, float top, float right, float bottom);
    Q paddingRight(int px);
    Q background(int drawableId);
    Q background(Drawable drawable);
    Q backgroundColor(int color);
    Point measure();
    // listeners and widgets
    Q clicked(View.OnClickListener listener);
    Q clicked(View.OnClickListener listener, long intervalTime);
    Q longClicked(View.OnLongClickListener listener);
    Q itemClicked(AdapterView.OnItemClickListener listener);
    Q adapter(ListAdapter adapter);
    Q radioChanged(RadioGroup.OnCheckedChangeListener listener);
    Q rating(float rating);
    float rating();
}
