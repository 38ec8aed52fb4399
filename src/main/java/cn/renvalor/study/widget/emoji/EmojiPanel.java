/*
 * Builds a vertical emoticon keyboard panel made of a paged emoticon grid, a page indicator and a
 * toolbar of page-set buttons, and sends taps into an attached EmoticonsEditText. The paged view
 * reports page and set changes back to the panel, which passes them on to the indicator and the
 * toolbar. Toolbar taps go the other way and switch the paged view's current set. Static helpers
 * build a PageSetAdapter with four page sets, and each set creates its grid pages lazily through a
 * PageViewInstantiateListener that makes an adapter by reflection. setEditText must be called
 * before any emoticon is tapped, because the panel's click listener writes into that field.
 */
package cn.renvalor.study.widget.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.renvalor.study.app.R;

import com.valnora.$;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.imageloader.ImageLoader;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.EmoticonsIndicatorView;
import sj.keyboard.widget.EmoticonsToolBarView;

public class EmojiPanel extends LinearLayout implements EmoticonsFuncView.OnEmoticonsPageViewListener, EmoticonsToolBarView.OnToolBarItemClickListener, EmoticonsEditText.OnBackKeyClickListener {

    /**
     * Paged grid of emoticons; it calls back into this panel as pages scroll or the current page
     * set changes.
     */
    private final EmoticonsFuncView mFuncView;
    /**
     * Page dots, driven only through playTo and playBy below.
     */
    private final EmoticonsIndicatorView mIndicatorView;
    /**
     * One button per page set, added in setAdapter in the same order as the adapter's list.
     */
    private final EmoticonsToolBarView mToolBarView;

    /**
     * Target of inserted emoticons and simulated delete keys; it stays null until setEditText is
     * called.
     */
    private EmoticonsEditText mEditText;

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_emoji_panel, this);
        // The three children must exist in widget_emoji_panel, or the listener wiring below fails.
        mFuncView = findViewById(R.id.emoji_panel_icons);
        mIndicatorView = findViewById(R.id.emoji_panel_indicator);
        mToolBarView = findViewById(R.id.emoji_panel_toolbar);
        mFuncView.setOnIndicatorListener(this);
        mToolBarView.setOnToolBarItemClickListener(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Installs the default page sets only when no adapter was set before attach, so an earlier
        // setAdapter call wins and a later re-attach does not add the toolbar buttons a second
        // time.
        if (mFuncView.getAdapter() == null) {
            setAdapter(getCommonAdapter(getContext(), emoticonClickListener));
        }
    }

    /**
     * Besides storing the field, registers this panel for back-key callbacks and adds the QQ and
     * Tt filters, so matching text in the edit field is handled by those filters.
     */
    public void setEditText(EmoticonsEditText editText) {
        mEditText = editText;
        mEditText.setOnBackKeyClickListener(this);
        mEditText.addEmoticonFilter(new QqFilter());
        mEditText.addEmoticonFilter(new TtFilter());
    }

    @Override
    public void onBackKeyClick() {

    }

    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {
        // Keeps the toolbar highlight in step with whichever set the paged view has moved into.
        mToolBarView.setToolBtnSelect(pageSetEntity.getUuid());
    }

    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        mIndicatorView.playTo(position, pageSetEntity);
    }

    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        mIndicatorView.playBy(oldPosition, newPosition, pageSetEntity);
    }

    @Override
    public void onToolBarItemClick(PageSetEntity pageSetEntity) {
        mFuncView.setCurrentPageSet(pageSetEntity);
    }

    /**
     * The toolbar buttons are added before the adapter reaches the paged view, so they line up
     * with its sets. A null adapter adds no buttons but is still passed to mFuncView.
     */
    public void setAdapter(PageSetAdapter adapter) {
        if (adapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = adapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    mToolBarView.addToolItemView(pageSetEntity);
                }
            }
        }
        mFuncView.setAdapter(adapter);
    }

    /**
     * Shared click handler. A delete cell sends a KEYCODE_DEL key-down to the edit text so it
     * deletes as the keyboard would. Any other cell inserts its EmoticonEntity content at the
     * cursor, and non-entity or empty-content taps do nothing.
     */
    EmoticonClickListener emoticonClickListener = (o, actionType, isDelBtn) -> {

        if (isDelBtn) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        } else {
            if (o == null) return;
            String content = null;
            if (o instanceof EmoticonEntity) {
                content = ((EmoticonEntity) o).getContent();
            }
            if (TextUtils.isEmpty(content)) return;

            int start = mEditText.getSelectionStart();
            mEditText.getText().insert(start, content);
        }
    };
    /**
     * Shared adapter that getCommonAdapter returns as-is whenever it is non-null.
     */
    public static PageSetAdapter sCommonPageSetAdapter;

    /**
     * When no shared adapter is set, builds a fresh one with the sets in toolbar order Tt, emoji,
     * QQ, then kaomoji. The order of these calls is the order of the toolbar buttons.
     */
    public static PageSetAdapter getCommonAdapter(Context context, EmoticonClickListener onEmoticonClickListener) {

        if (sCommonPageSetAdapter != null) {
            return sCommonPageSetAdapter;
        }
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        addTtPageSetEntity(pageSetAdapter, onEmoticonClickListener);
        addEmojiPageSetEntity(pageSetAdapter, onEmoticonClickListener);
        addQqPageSetEntity(pageSetAdapter, onEmoticonClickListener);
        addKaomojiPageSetEntity(pageSetAdapter, context, onEmoticonClickListener);
        return pageSetAdapter;
    }

    public static void addEmojiPageSetEntity(PageSetAdapter pageSetAdapter, EmoticonClickListener onEmoticonClickListener) {
        // Each string in sEmojiArray becomes one EmoticonEntity through its String constructor.
        final List<EmoticonEntity> datas = $.query(DefEmoticons.sEmojiArray).map(EmoticonEntity::new).toList();

        // Three lines by seven columns per page, since getRow is used as the grid's column count,
        // with the delete cell in the last position.
        EmoticonPageSetEntity pageSetEntity
                = new EmoticonPageSetEntity.Builder<>()
                .setEmoticonList(new ArrayList<>(datas))
                .setLine(3)
                .setRow(7)
                .setIconUri(R.mipmap.ic_emoji_face)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(EmojiEmoticonsAdapter.class, onEmoticonClickListener))
                .build();

        pageSetAdapter.add(pageSetEntity);
    }

    public static void addTtPageSetEntity(PageSetAdapter pageSetAdapter, EmoticonClickListener onEmoticonClickListener) {
        // The parsed list is raw, so the cast to EmoticonEntity in onBindView below is what types
        // each item.
        ArrayList tts = DefTtEmoticons.ParseTtData(DefTtEmoticons.sTtEmoticonHashMap);
        EmoticonPageSetEntity pageSetEntity
                = new EmoticonPageSetEntity.Builder<>()
                .setEmoticonList(new ArrayList<>(tts))
                .setLine(3)
                .setRow(7)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(R.mipmap.emoji_tt_adt)
                .setIPageViewInstantiateItem(getDefaultEmoticonPageViewInstantiateItem(
                        new EmoticonDisplayListener<Object>() {
                            @Override
                            public void onBindView(int i, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object o, boolean b) {
                                final EmoticonEntity emoticonEntity = (EmoticonEntity) o;
                                // A null item is skipped unless it is the delete cell, which has
                                // no entity and still needs its icon and click.
                                if (o == null && !b) {
                                    return;
                                }
                                viewHolder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
                                if (b) {
                                    viewHolder.iv_emoticon.setImageResource(R.mipmap.ic_emoji_delete);
                                } else {
                                    // For this set the entity's event type holds a drawable
                                    // resource id, so it is narrowed to int and used as the image.
                                    viewHolder.iv_emoticon.setImageResource((int) emoticonEntity.getEventType());
                                }
                                viewHolder.rootView.setOnClickListener(v -> {
                                    if (onEmoticonClickListener != null) {
                                        // Tt taps report EMOTICON_CLICK_TEXT, so the panel
                                        // listener inserts the entity's content as text.
                                        onEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_TEXT, b);
                                    }
                                });
                            }
                        }
                ))
                .build();

        pageSetAdapter.add(pageSetEntity);
    }

    public static void addQqPageSetEntity(PageSetAdapter pageSetAdapter, EmoticonClickListener onEmoticonClickListener) {
        // Same layout and binding as the Tt set, but using QQ data and toolbar icon.
        ArrayList qqs = DefQqEmoticons.ParseQqData(DefQqEmoticons.sQqEmoticonHashMap);
        EmoticonPageSetEntity pageSetEntity
                = new EmoticonPageSetEntity.Builder<>()
                .setEmoticonList(new ArrayList<>(qqs))
                .setLine(3)
                .setRow(7)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(R.mipmap.emoji_qq_ecf)
                .setIPageViewInstantiateItem(getDefaultEmoticonPageViewInstantiateItem(
                        new EmoticonDisplayListener<Object>() {
                            @Override
                            public void onBindView(int i, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object o, boolean b) {
                                final EmoticonEntity emoticonEntity = (EmoticonEntity) o;
                                if (o == null && !b) {
                                    return;
                                }
                                viewHolder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
                                if (b) {
                                    viewHolder.iv_emoticon.setImageResource(R.mipmap.ic_emoji_delete);
                                } else {
                                    // As in the Tt set, the event type is used as a drawable
                                    // resource id.
                                    viewHolder.iv_emoticon.setImageResource((int) emoticonEntity.getEventType());
                                }
                                viewHolder.rootView.setOnClickListener(v -> {
                                    if (onEmoticonClickListener != null) {
                                        onEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_TEXT, b);
                                    }
                                });
                            }
                        }
                ))
                .build();

        pageSetAdapter.add(pageSetEntity);
    }

    public static void addKaomojiPageSetEntity(PageSetAdapter pageSetAdapter, Context context, EmoticonClickListener onEmoticonClickListener) {

        // One newline-separated string is split into one entry per line, and each line is mapped
        // through EmoticonEntity's constructor.
        final List<EmoticonEntity> datas = $.query(Arrays.asList("(\u0e51\u203e \ua1f4 \u203e\u0e51)\u597d\u54d2\n\u0e51\u4e5b\u25e1\u4e5b\u0e51\u563f\u563f\n(/\u03c9\u00b7\uff3c*)\u6342\u8138\n(\u0e51\u207c\u0334\u0300\u0434\u207c\u0334\u0301\u0e51)\u53ef\u6076\n(\u0e51\u2022\u0952\u0300 \u0eb9\u0952\u2022\u0301\u0e51)\u5566\u5566\u5566\n(\u3065\uffe3\u00b3\uffe3)\u3065\u62b1\u62b1\n(\"\u2594\u25a1\u2594)\u6c57\n<(\u02c9^\u02c9)>\u54fc\n( \ua4aa\u0414\ua4aa)\u5413\u5c3f\n( \uff65\u1dc4\u0434\uff65\u1dc5 )\u59d4\u5c48\n(  \u02c3\u1dc4\u02f6\u02f6\u032b\u02f6\u02c2\u1dc5  )\u7f9e\n\ub208_\ub208\n\u053e\u2038\u053e\n(\u0e51\u02d9\u30fc\u02d9\u0e51)\n( \u00b4\uff65\u1d17\uff65` )\n\u0669(\u02c3\u0336\u0348\u0300\u0bf0\u02c2\u0336\u0348\u0301)\u0648\u52a0\u6cb9\n(\u2ea3\u25e1\u2ea3)\u2661\u559c\u6b22\u54d2\n(=\uffe3\u03c9\uffe3=)\u55b5\n\f(\u03c3\uff9f\u2200\uff9f)\u03c3\u5466\u5466\n\u0505( \u00af\u0f0b\u0f0d \u00af\u0505)\n\u25dd( \u02d9 \ua4b3 \u02d9 )\u25dc\n(\u3063\u02d8\u0329\u256d\u256e\u02d8\u0329)\u3063\n(\u204d\u0325\u0325\u0325\u1dc4\u0434\u204d\u0325\u0325\u0325\u1dc5 \u0942 )\u4f24\u5fc3\n( \u30fb\u1dc4 \u1d4c\u30fb\u1dc5 )\u6211\u8981\u561b\n(\u0ca5_\u0ca5)\u7231\u4e0d\u7231\u6211\n(\u25d5\u203f\u25d5\u273f)\n\u256e(\uffe3\u22bf\uffe3\u201d)\u256d\u65e0\u5948".split("\n")))
                .map(EmoticonEntity::new).toList();

        // Kaomoji are wide text, so pages use a 3 by 3 grid with TextEmoticonsAdapter and set no
        // delete-button position.
        EmoticonPageSetEntity pageSetEntity
                = new EmoticonPageSetEntity.Builder<>()
                .setEmoticonList(new ArrayList<>(datas))
                .setLine(3)
                .setRow(3)
                .setIconUri(R.mipmap.ic_emoji_kaomoji)
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(TextEmoticonsAdapter.class, onEmoticonClickListener))
                .build();

        pageSetAdapter.add(pageSetEntity);
    }


    /**
     * Uses the base EmoticonsAdapter with no click listener. Taps are handled by the display
     * listener, which captures its own click listener.
     */
    public static PageViewInstantiateListener<EmoticonPageEntity> getDefaultEmoticonPageViewInstantiateItem(final EmoticonDisplayListener<Object> emoticonDisplayListener) {
        return getEmoticonPageViewInstantiateItem(EmoticonsAdapter.class,null, emoticonDisplayListener);
    }

    public static PageViewInstantiateListener<EmoticonPageEntity> getEmoticonPageViewInstantiateItem(final Class clazz, final EmoticonClickListener onEmoticonClickListener) {
        return getEmoticonPageViewInstantiateItem(clazz, onEmoticonClickListener, null);
    }

    /**
     * The returned listener builds a page's view only on the first request and stores it on the
     * page entity, so later calls for the same page return the cached view. The root view is
     * stored before the adapter is made, so if reflection fails the page keeps an empty grid and
     * is not rebuilt.
     */
    public static PageViewInstantiateListener<EmoticonPageEntity> getEmoticonPageViewInstantiateItem(final Class clazz, final EmoticonClickListener onEmoticonClickListener, final EmoticonDisplayListener<Object> emoticonDisplayListener) {
        return (container, position, pageEntity) -> {
            if (pageEntity.getRootView() == null) {
                EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                pageView.setNumColumns(pageEntity.getRow());
                pageEntity.setRootView(pageView);
                try {
                    // The chosen class's constructor receives (Context, EmoticonPageEntity,
                    // EmoticonClickListener), matching TextEmoticonsAdapter's signature.
                    final EmoticonsAdapter mEmoticonsAdapter = (EmoticonsAdapter) newInstance(clazz, container.getContext(), pageEntity, onEmoticonClickListener);
                    if (emoticonDisplayListener != null) {
                        mEmoticonsAdapter.setOnDisPlayListener(emoticonDisplayListener);
                    }
                    pageView.getEmoticonsGridView().setAdapter(mEmoticonsAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pageEntity.getRootView();
        };
    }

    /**
     * Like the inline Tt and QQ binders, except that the image comes from the entity's icon URI
     * through ImageLoader and the click type is supplied by the caller.
     */
    public static EmoticonDisplayListener<Object> getCommonEmoticonDisplayListener(final EmoticonClickListener onEmoticonClickListener, final int emoticonType) {
        return (int position, ViewGroup parent, EmoticonsAdapter.ViewHolder holder, Object object, final boolean isDelBtn) -> {
            final EmoticonEntity emoticon = (EmoticonEntity) object;
            if (object == null && !isDelBtn) {
                return;
            }
            holder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
            if (isDelBtn) {
                holder.iv_emoticon.setImageResource(R.mipmap.ic_emoji_delete);
            } else {
                try {
                    // Loading errors are printed and the cell is left without an image; the click
                    // listener is still attached.
                    ImageLoader.getInstance(holder.iv_emoticon.getContext()).displayImage(emoticon.getIconUri(), holder.iv_emoticon);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            holder.rootView.setOnClickListener(v -> {
                if (onEmoticonClickListener != null) {
                    onEmoticonClickListener.onEmoticonClick(emoticon, emoticonType, isDelBtn);
                }
            });
        };
    }

    public static Object newInstance(Class targetClass, Object... initargs) throws Exception {
        return newInstance(targetClass, 0, initargs);
    }

    /**
     * Takes the nth entry of the class's public constructors, with 0 for the overload above, and
     * passes initargs to it. If the arguments do not match, an exception is thrown to the caller.
     */
    public static Object newInstance(Class targetClass, int nth, Object... initargs) throws Exception {
        Constructor[] constructors = targetClass.getConstructors();
        return constructors[nth].newInstance(initargs);
    }

}
