// Stands in for the AndFrame framework (com.andframe): the ViewQuery implementation, written from its callers.
package com.andframe.impl.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.listener.SafeListener;
import com.andframe.util.android.AfDensity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Array;
import java.util.WeakHashMap;
import java.util.Collections;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Selection changes (query, with, to*, mix*) return a copy that shares the root and its id cache;
 * setters act on the current selection and return it. A missing view is a no-op.
 */
@SuppressWarnings({"unchecked", "WeakerAccess", "unused"})
public class AfViewQuery<Q extends AfViewQuery<Q>> implements ViewQuery<Q>, Cloneable {

    private static final Pattern FORMAT = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    protected Viewer mRootViewer;
    protected View[] mTargets;
    protected Map<Integer, View> mIdCache = new HashMap<>();
    /** Views taken out of their layout to become list headers: found by id until a list shows them. */
    public static final Set<View> DETACHED = Collections.newSetFromMap(new WeakHashMap<>());

    public AfViewQuery(Viewer root) {
        mRootViewer = root;
    }

    // ---- selection ----

    protected View rootView() {
        return mRootViewer == null ? null : mRootViewer.getView();
    }

    protected View[] targets() {
        if (mTargets != null) return mTargets;
        View root = rootView();
        return root == null ? new View[0] : new View[]{root};
    }

    protected Q copy(List<View> views) {
        try {
            AfViewQuery<Q> q = (AfViewQuery<Q>) super.clone();
            q.mTargets = new LinkedHashSet<>(views).toArray(new View[0]);
            return (Q) q;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Context context() {
        View[] ts = targets();
        if (ts.length > 0) return ts[0].getContext();
        return mRootViewer == null ? null : mRootViewer.getContext();
    }

    @Override
    public Q self() {
        return (Q) this;
    }

    @Override
    public Q query(int... ids) {
        List<View> found = new ArrayList<>();
        View[] ts = targets();
        boolean fromRoot = mTargets == null || (ts.length == 1 && ts[0] == rootView());
        for (int id : ids) {
            View hit = null;
            for (View t : ts) {
                if ((hit = t.findViewById(id)) != null) break;
            }
            if (hit != null) {
                if (fromRoot) mIdCache.put(id, hit);
            } else if (fromRoot) {
                hit = mIdCache.get(id);
                for (View d : DETACHED) {
                    if (hit == null && d.getParent() == null && rootView() != null && d.getContext() == rootView().getContext()) {
                        hit = d.findViewById(id);
                    }
                }
            }
            if (hit != null) found.add(hit);
        }
        return copy(found);
    }

    /** The selected views and their descendants of the type, depth first. */
    @Override
    public Q query(Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        for (View t : targets()) {
            collect(t, type, found, true);
        }
        return copy(found);
    }

    private static void collect(View view, Class<? extends View> type, List<View> out, boolean self) {
        if (self && type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out, true);
            }
        }
    }

    @Override
    public Q with(View... views) {
        List<View> list = new ArrayList<>();
        if (views != null) for (View v : views) if (v != null) list.add(v);
        return copy(list);
    }

    @Override
    public Q toParent() {
        List<View> list = new ArrayList<>();
        for (View t : targets()) if (t.getParent() instanceof View) list.add((View) t.getParent());
        return copy(list);
    }

    private static View sibling(View view, int offset) {
        if (!(view.getParent() instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view) + offset;
        return index >= 0 && index < parent.getChildCount() ? parent.getChildAt(index) : null;
    }

    private Q siblings(int offset, boolean mix) {
        List<View> list = new ArrayList<>();
        for (View t : targets()) {
            if (mix) list.add(t);
            View s = sibling(t, offset);
            if (s != null) list.add(s);
        }
        return copy(list);
    }

    @Override
    public Q toPrev() {
        return siblings(-1, false);
    }

    @Override
    public Q toNext() {
        return siblings(1, false);
    }

    @Override
    public Q mixPrev() {
        return siblings(-1, true);
    }

    @Override
    public Q mixNext() {
        return siblings(1, true);
    }

    @Override
    public Q mixNextWith(Predicate<View> predicate) {
        List<View> list = new ArrayList<>();
        for (View t : targets()) {
            list.add(t);
            for (View s = sibling(t, 1); s != null && predicate.test(s); s = sibling(s, 1)) {
                list.add(s);
            }
        }
        return copy(list);
    }

    @Override
    public Q toChild(int index) {
        List<View> list = new ArrayList<>();
        for (View t : targets()) {
            if (t instanceof ViewGroup && index >= 0 && index < ((ViewGroup) t).getChildCount()) {
                list.add(((ViewGroup) t).getChildAt(index));
            }
        }
        return copy(list);
    }

    @Override
    public Q toChildren() {
        List<View> list = new ArrayList<>();
        for (View t : targets()) {
            if (t instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) t).getChildCount(); i++) list.add(((ViewGroup) t).getChildAt(i));
            }
        }
        return copy(list);
    }

    @Override
    public <V extends View> Q foreach(Class<V> type, Consumer<V> action) {
        for (View t : targets()) {
            if (type.isInstance(t)) action.accept((V) t);
        }
        return self();
    }

    @Override
    public <V extends View> V view() {
        View[] ts = targets();
        return ts.length > 0 ? (V) ts[0] : null;
    }

    /** The selection; an empty one gives {null}, so views()[0] is null rather than a throw. */
    @Override
    public View[] views() {
        View[] ts = targets();
        return ts.length == 0 ? new View[1] : ts.clone();
    }

    @Override
    public <V extends View> V[] views(Class<V> type) {
        List<V> list = new ArrayList<>();
        for (View t : targets()) if (type.isInstance(t)) list.add((V) t);
        return list.toArray((V[]) Array.newInstance(type, list.size()));
    }

    @Override
    public Q clearIdCache() {
        mIdCache.clear();
        return self();
    }

    // ---- structure ----

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            DETACHED.add(view);
        }
    }

    @Override
    public View breakView() {
        View view = view();
        detach(view);
        return view;
    }

    @Override
    public View[] breakChildren() {
        View view = view();
        if (!(view instanceof ViewGroup)) return new View[0];
        ViewGroup group = (ViewGroup) view;
        View[] children = new View[group.getChildCount()];
        for (int i = 0; i < children.length; i++) children[i] = group.getChildAt(i);
        group.removeAllViews();
        return children;
    }

    @Override
    public Q replace(View view) {
        View old = view();
        if (old != null && view != null && old.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) old.getParent();
            int index = parent.indexOfChild(old);
            ViewGroup.LayoutParams lp = old.getLayoutParams();
            parent.removeViewAt(index);
            detach(view);
            if (lp != null) parent.addView(view, index, lp);
            else parent.addView(view, index);
        }
        return self();
    }

    @Override
    public Q addView(View view) {
        return addView(view, -1);
    }

    @Override
    public Q addView(View view, int index) {
        View target = view();
        if (target instanceof ViewGroup && view != null) {
            detach(view);
            ((ViewGroup) target).addView(view, index);
        }
        return self();
    }

    @Override
    public Q layoutParams(ViewGroup.LayoutParams params) {
        for (View t : targets()) t.setLayoutParams(params);
        return self();
    }

    // ---- visibility and state ----

    @Override
    public Q visibility(int visibility) {
        for (View t : targets()) t.setVisibility(visibility);
        return self();
    }

    @Override
    public Q visible() {
        return visibility(View.VISIBLE);
    }

    @Override
    public Q visible(boolean visible) {
        return visibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Q gone() {
        return visibility(View.GONE);
    }

    @Override
    public Q gone(boolean gone) {
        return visibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    public Q invisible() {
        return visibility(View.INVISIBLE);
    }

    @Override
    public Q invisible(boolean invisible) {
        return visibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean isVisible() {
        View v = view();
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    @Override
    public Q enabled(boolean enabled) {
        for (View t : targets()) t.setEnabled(enabled);
        return self();
    }

    @Override
    public Q clickable(boolean clickable) {
        for (View t : targets()) t.setClickable(clickable);
        return self();
    }

    @Override
    public Q checked(boolean checked) {
        for (View t : targets()) if (t instanceof Checkable) ((Checkable) t).setChecked(checked);
        return self();
    }

    @Override
    public boolean isChecked() {
        View v = view();
        return v instanceof Checkable && ((Checkable) v).isChecked();
    }

    @Override
    public Q tag(Object tag) {
        for (View t : targets()) t.setTag(tag);
        return self();
    }

    @Override
    public Q requestFocus() {
        View v = view();
        if (v != null) v.requestFocus();
        return self();
    }

    @Override
    public Q requestLayout() {
        for (View t : targets()) t.requestLayout();
        return self();
    }

    @Override
    public Q alpha(float alpha) {
        for (View t : targets()) t.setAlpha(alpha);
        return self();
    }

    @Override
    public Q rotation(float rotation) {
        for (View t : targets()) t.setRotation(rotation);
        return self();
    }

    @Override
    public Q translationY(float y) {
        for (View t : targets()) t.setTranslationY(y);
        return self();
    }

    @Override
    public Q scrollY(int y) {
        for (View t : targets()) t.setScrollY(y);
        return self();
    }

    @Override
    public Q animation(Animation animation) {
        for (View t : targets()) t.startAnimation(animation);
        return self();
    }

    // ---- text ----

    private Q eachText(Consumer<TextView> action) {
        for (View t : targets()) if (t instanceof TextView) action.accept((TextView) t);
        return self();
    }

    @Override
    public Q text(CharSequence text) {
        return eachText(t -> t.setText(text));
    }

    @Override
    public Q text(int stringId) {
        return eachText(t -> t.setText(stringId));
    }

    @Override
    public Q text(String format, Object... args) {
        return text((CharSequence) (args == null || args.length == 0 ? format : String.format(format, args)));
    }

    @Override
    public String text() {
        View v = view();
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    @Override
    public Q textGoneIfEmpty(CharSequence text) {
        text(text);
        return visible(text != null && text.length() > 0);
    }

    @Override
    public Q textFormat(String format) {
        return eachText(t -> t.setText(String.format(format, t.getText())));
    }

    /** %s arguments that are Integers are colour resource ids: they become RRGGBB hex. */
    protected Object[] colorArgs(String format, Object[] args) {
        Object[] out = args.clone();
        Context context = context();
        Matcher m = FORMAT.matcher(format);
        int ordinal = 0;
        while (m.find()) {
            String conv = m.group(6);
            if ("%".equals(conv) || "n".equals(conv)) continue;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1).substring(0, m.group(1).length() - 1)) - 1 : ordinal++;
            if (("s".equals(conv) || "S".equals(conv)) && index >= 0 && index < out.length
                    && out[index] instanceof Integer && context != null) {
                try {
                    int color = ContextCompat.getColor(context, (Integer) out[index]);
                    out[index] = String.format("%06X", color & 0xFFFFFF);
                } catch (RuntimeException ignored) {
                    // not a colour resource: the number stays
                }
            }
        }
        return out;
    }

    @Override
    public Q html(String format, Object... args) {
        String html = args == null || args.length == 0 ? format : String.format(format, colorArgs(format, args));
        for (View t : targets()) {
            if (t instanceof TextView) ((TextView) t).setText(Html.fromHtml(html));
            else if (t instanceof WebView) ((WebView) t).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        return self();
    }

    @Override
    public Q hint(CharSequence hint) {
        return eachText(t -> t.setHint(hint));
    }

    @Override
    public Q selection(int index) {
        return eachText(t -> {
            if (t instanceof EditText) ((EditText) t).setSelection(Math.max(0, Math.min(index, t.length())));
        });
    }

    @Override
    public Q textColorId(int colorId) {
        Context c = context();
        return c == null ? self() : eachText(t -> t.setTextColor(ContextCompat.getColorStateList(c, colorId)));
    }

    @Override
    public Q textSizeId(int dimenId) {
        Context c = context();
        return c == null ? self() : eachText(t -> t.setTextSize(TypedValue.COMPLEX_UNIT_PX, c.getResources().getDimension(dimenId)));
    }

    @Override
    public Q gravity(int gravity) {
        for (View t : targets()) {
            if (t instanceof TextView) ((TextView) t).setGravity(gravity);
            else if (t instanceof LinearLayout) ((LinearLayout) t).setGravity(gravity);
        }
        return self();
    }

    @Override
    public Q layoutGravity(int gravity) {
        for (View t : targets()) {
            ViewGroup.LayoutParams lp = t.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) lp).gravity = gravity;
            else if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = gravity;
            else continue;
            t.setLayoutParams(lp);
        }
        return self();
    }

    @Override
    public Q maxLines(int lines) {
        return eachText(t -> t.setMaxLines(lines));
    }

    @Override
    public Q time(Date date) {
        return text(date == null ? "" : new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(date));
    }

    private Drawable drawable(int id) {
        Context c = context();
        return id == 0 || c == null ? null : ContextCompat.getDrawable(c, id);
    }

    private Q compound(int slot, Drawable d) {
        if (d != null && d.getBounds().isEmpty()) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return eachText(t -> {
            Drawable[] ds = t.getCompoundDrawables();
            ds[slot] = d;
            t.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
        });
    }

    @Override
    public Q drawableLeft(int drawableId) {
        return compound(0, drawable(drawableId));
    }

    @Override
    public Q drawableLeft(Drawable drawable) {
        return compound(0, drawable);
    }

    @Override
    public Q drawableTop(int drawableId) {
        return compound(1, drawable(drawableId));
    }

    @Override
    public Q drawableTop(Drawable drawable) {
        return compound(1, drawable);
    }

    @Override
    public Q drawablePadding(int px) {
        return eachText(t -> t.setCompoundDrawablePadding(px));
    }

    @Override
    public Q drawablePadding(float dp) {
        return drawablePadding(AfDensity.dp2px(dp));
    }

    // ---- images ----

    @Override
    public Q image(int drawableId) {
        for (View t : targets()) {
            if (t instanceof ImageView) ((ImageView) t).setImageResource(drawableId);
            else t.setBackgroundResource(drawableId);
        }
        return self();
    }

    @Override
    public Q image(Bitmap bitmap) {
        for (View t : targets()) if (t instanceof ImageView) ((ImageView) t).setImageBitmap(bitmap);
        return self();
    }

    @Override
    public Q image(String url) {
        if (url == null || url.length() == 0) return self();
        String uri = url.startsWith("/") ? "file://" + url : url;
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) return self();
        for (View t : targets()) if (t instanceof ImageView) loader.displayImage(uri, (ImageView) t);
        return self();
    }

    @Override
    public Q image(String url, int width, int height) {
        return image(url);
    }

    @Override
    public Q avatar(String url) {
        return image(url);
    }

    @Override
    public Q scaleType(ImageView.ScaleType type) {
        for (View t : targets()) if (t instanceof ImageView) ((ImageView) t).setScaleType(type);
        return self();
    }

    // ---- layout and size ----

    private Q params(Consumer<ViewGroup.LayoutParams> action) {
        for (View t : targets()) {
            ViewGroup.LayoutParams lp = t.getLayoutParams();
            if (lp == null) lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            action.accept(lp);
            t.setLayoutParams(lp);
        }
        return self();
    }

    private static final int KEEP = Integer.MIN_VALUE;

    /** KEEP leaves that side as it is; negative margins are allowed. */
    private Q margins(int l, int t, int r, int b) {
        return params(lp -> {
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(l == KEEP ? m.leftMargin : l, t == KEEP ? m.topMargin : t, r == KEEP ? m.rightMargin : r, b == KEEP ? m.bottomMargin : b);
            }
        });
    }

    @Override
    public Q width(int px) {
        return params(lp -> lp.width = px);
    }

    @Override
    public Q width(float dp) {
        return width(AfDensity.dp2px(dp));
    }

    @Override
    public Q height(int px) {
        return params(lp -> lp.height = px);
    }

    @Override
    public Q height(float dp) {
        return height(AfDensity.dp2px(dp));
    }

    @Override
    public int height() {
        View v = view();
        return v == null ? 0 : v.getHeight();
    }

    @Override
    public int right() {
        View v = view();
        return v == null ? 0 : v.getRight();
    }

    @Override
    public Q size(int width, int height) {
        return params(lp -> {
            lp.width = width;
            lp.height = height;
        });
    }

    @Override
    public Q size(float width, float height) {
        return size(AfDensity.dp2px(width), AfDensity.dp2px(height));
    }

    @Override
    public Q margin(float left, float top, float right, float bottom) {
        return margins(AfDensity.dp2px(left), AfDensity.dp2px(top), AfDensity.dp2px(right), AfDensity.dp2px(bottom));
    }

    @Override
    public Q marginTop(int px) {
        return margins(KEEP, px, KEEP, KEEP);
    }

    @Override
    public Q marginTop(float dp) {
        return marginTop(AfDensity.dp2px(dp));
    }

    @Override
    public Q marginRight(int px) {
        return margins(KEEP, KEEP, px, KEEP);
    }

    @Override
    public Q marginRight(float dp) {
        return marginRight(AfDensity.dp2px(dp));
    }

    @Override
    public Q marginBottom(int px) {
        return margins(KEEP, KEEP, KEEP, px);
    }

    @Override
    public Q marginBottom(float dp) {
        return marginBottom(AfDensity.dp2px(dp));
    }

    @Override
    public Q padding(float dp) {
        return padding(dp, dp, dp, dp);
    }

    @Override
    public Q padding(float left, float top, float right, float bottom) {
        for (View t : targets()) {
            t.setPadding(AfDensity.dp2px(left), AfDensity.dp2px(top), AfDensity.dp2px(right), AfDensity.dp2px(bottom));
        }
        return self();
    }

    @Override
    public Q paddingRight(int px) {
        for (View t : targets()) t.setPadding(t.getPaddingLeft(), t.getPaddingTop(), px, t.getPaddingBottom());
        return self();
    }

    @Override
    public Q background(int drawableId) {
        for (View t : targets()) t.setBackgroundResource(drawableId);
        return self();
    }

    @Override
    public Q background(Drawable drawable) {
        for (View t : targets()) t.setBackground(drawable);
        return self();
    }

    @Override
    public Q backgroundColor(int color) {
        for (View t : targets()) t.setBackgroundColor(color);
        return self();
    }

    /** Measured size; a ListView counts all its rows. */
    @Override
    public Point measure() {
        View v = view();
        if (v == null) return new Point();
        int width = v.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(AfDensity.getWidthPixels(), View.MeasureSpec.AT_MOST);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(width, unspecified);
        Point point = new Point(v.getMeasuredWidth(), v.getMeasuredHeight());
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            ListAdapter adapter = list.getAdapter();
            int height = list.getPaddingTop() + list.getPaddingBottom();
            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, list);
                if (item.getLayoutParams() == null) {
                    item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                item.measure(width, unspecified);
                height += item.getMeasuredHeight() + (i > 0 ? list.getDividerHeight() : 0);
            }
            point.y = height;
        }
        return point;
    }

    // ---- listeners and widgets ----

    @Override
    public Q clicked(View.OnClickListener listener) {
        return clicked(listener, 0);
    }

    @Override
    public Q clicked(View.OnClickListener listener, long intervalTime) {
        for (View t : targets()) t.setOnClickListener(listener == null ? null : new SafeListener(listener, intervalTime));
        return self();
    }

    @Override
    public Q longClicked(View.OnLongClickListener listener) {
        for (View t : targets()) t.setOnLongClickListener(listener);
        return self();
    }

    @Override
    public Q itemClicked(AdapterView.OnItemClickListener listener) {
        for (View t : targets()) {
            if (t instanceof AdapterView) ((AdapterView<?>) t).setOnItemClickListener(listener);
            else if (t instanceof RecyclerView) new ItemsRecyclerViewWrapper((RecyclerView) t).setOnItemClickListener(listener);
        }
        return self();
    }

    @Override
    public Q adapter(ListAdapter adapter) {
        for (View t : targets()) {
            if (t instanceof AbsListView) ((AbsListView) t).setAdapter(adapter);
            else if (t instanceof RecyclerView) new ItemsRecyclerViewWrapper((RecyclerView) t).setAdapter(adapter);
        }
        return self();
    }

    @Override
    public Q radioChanged(RadioGroup.OnCheckedChangeListener listener) {
        for (View t : targets()) if (t instanceof RadioGroup) ((RadioGroup) t).setOnCheckedChangeListener(listener);
        return self();
    }

    @Override
    public Q rating(float rating) {
        for (View t : targets()) if (t instanceof RatingBar) ((RatingBar) t).setRating(rating);
        return self();
    }

    @Override
    public float rating() {
        View v = view();
        return v instanceof RatingBar ? ((RatingBar) v).getRating() : 0;
    }
}
