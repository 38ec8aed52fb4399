/*
 * Builds the index screen: three tab pages in a ViewPager linked to a CommonTabLayout, a toolbar
 * whose menu, color and alpha follow the page, and badges on the tabs. Tab clicks and page changes
 * both go through bindToolbarMenu, updateImageColor and switchToPager, so the toolbar and tab
 * icons stay in step whichever way the user navigates. While the pager scrolls, two
 * ObjectAnimators are seeked to a play time that follows the scroll position, blending the toolbar
 * color and alpha between tabs. Event bus handlers and the cached login user set the News count
 * badge and the dot badges. In onCreate the adapter must be set before bindToolbarMenu(0), which
 * reads pages from mAdapter.
 */
package cn.renvalor.study.fragment.index;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.NewsMsgClearEvent;
import cn.renvalor.study.event.NewsMsgCountEvent;
import cn.renvalor.study.event.UpdateIndexTabNewsEvent;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.util.ArgbEvaluator;

import com.andframe.$;
import com.andframe.adapter.pager.AfPagerFragmentAdapter;
import com.andframe.adapter.pager.AfPagerFragmentTabAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.exception.AfExceptionHandler;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.lib.umeng.event.NewNewsMsgEvent;
import com.lib.umeng.model.MessageCount;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@StatusBarPaddingType(Toolbar.class)
@BindLayout(R.layout.activity_index_main_fragment)
public class IndexMainFragment extends ApFragment {

    /**
     * Each constant gives one tab its title, selected and unselected icons, page fragment class,
     * toolbar color and toolbar alpha. Its ordinal is both the tab index and the pager index. The
     * color is either a color resource id or a raw ARGB value (More uses 0x1133B5E5);
     * initColorAnimator tells them apart. The int alpha becomes a float keyframe: 1 keeps the
     * toolbar opaque and 0 makes it fully transparent on More.
     */
    public  enum IndexTab implements CustomTabEntity, AfPagerFragmentTabAdapter.TabItem {
        Home("主页",
                R.mipmap.ic_index_home_blue,
                R.mipmap.ic_index_home_gray,
                IndexHomeFragment.class,
                com.andframe.R.color.colorPrimary,
                1
        ),
        News("新闻资讯",
                R.mipmap.ic_index_new_blue,
                R.mipmap.ic_index_new_gray,
                IndexNewsFragment.class,
                com.andframe.R.color.colorPrimary,
                1
        ),
        More("我的",
                R.drawable.ic_index_person_blue_24dp,
                R.drawable.ic_index_person_gray_24dp,
                IndexMineFragment.class,
                0x1133B5E5,
                0);
        public String title;
        public int color;
        public float alpha;
        public int iconSelected;
        public int iconUnSelect;
        public final Class<? extends Fragment> fragmentClazz;

        IndexTab(String title, int iconSelected, int iconUnSelect, Class<? extends Fragment> fragmentClazz, int color, int alpha) {
            this.title = title;
            this.color = color;
            this.alpha = alpha;
            this.iconSelected = iconSelected;
            this.iconUnSelect = iconUnSelect;
            this.fragmentClazz = fragmentClazz;
        }

        @Override
        public String getTabTitle() {
            return title;
        }

        @Override
        public int getTabSelectedIcon() {
            return iconSelected;
        }

        @Override
        public int getTabUnselectedIcon() {
            return iconUnSelect;
        }

        @Override
        public Class<? extends Fragment> fragment() {
            return fragmentClazz;
        }
    }

    /**
     * Very long duration for the two toolbar animators. This class only seeks them with
     * setCurrentPlayTime, so a large value gives fine resolution when a fractional scroll position
     * is turned into a play time.
     */
    private static final int DURATION = 100000000;

    @BindView
    private Toolbar mToolbar;
    @BindView
    private ViewPager mViewPager;
    @BindView
    private CommonTabLayout mCommonTabLayout;

    private ObjectAnimator mColorAnimator;
    private ObjectAnimator mAlphaAnimator;

    private AfPagerFragmentAdapter mAdapter;

    /**
     * Position whose toolbar menu was bound last. -1 means none, so the first bindToolbarMenu(0)
     * always binds and has no previous page to notify.
     */
    private int mIndex = -1;

    @BindViewCreated
    private void onCreate() {
        mToolbar.setTitle(App.app().getAppName());
        $(mToolbar).query(ImageView.class).width(55f);
        mCommonTabLayout.setIconWidth(25f);
        mCommonTabLayout.setIconHeight(25f);
        // Tab order is enum order, which matches the adapter built from the same IndexTab.values()
        // below.
        mCommonTabLayout.setTabData(new ArrayList<>(Arrays.asList(IndexTab.values())));
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                bindToolbarMenu(position);
                // Moving the pager here also fires onPageSelected, which calls bindToolbarMenu
                // again. The mIndex check there makes that second call a no-op.
                mViewPager.setCurrentItem(position, true);
                switchToPager(IndexTab.values()[position]);
                updateImageColor(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        updateTabNews();

        // A limit of 2 with three pages keeps every page alive, so switching never recreates a
        // page fragment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter = new AfPagerFragmentTabAdapter(getChildFragmentManager(), IndexTab.values()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bindToolbarMenu(position);
                updateImageColor(position);
                mCommonTabLayout.setCurrentTab(position);
                switchToPager(IndexTab.values()[position]);
                // Opening News clears its count badge here and posts NewsMsgClearEvent so others
                // can reset their count.
                if (position == IndexTab.News.ordinal()) {
                    mCommonTabLayout.hideMsg(IndexTab.News.ordinal());
                    postEvent(new NewsMsgClearEvent());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Maps pager position to animator time. The keyframes sit at fractions 0, 0.5 and
                // 1 for three tabs. Example: position 0 with offset 0.5 gives 100000000 * 0.5 / 2
                // = 25000000, a fraction of 0.25, halfway from Home's color to News's color.
                long currentPlayTime = (long) (DURATION * (position + positionOffset) / (IndexTab.values().length - 1));
                mColorAnimator.setCurrentPlayTime(currentPlayTime);
                mAlphaAnimator.setCurrentPlayTime(currentPlayTime);
                mToolbar.invalidate();
            }
        });

        // The animators must exist before onPageScrolled seeks them. Page 0 is then bound and
        // tinted explicitly, because the initial page is not reported through onPageSelected.
        initColorAnimator();
        bindToolbarMenu(0);
        updateImageColor(0);
        // Shows the cached News count at startup by calling the NewsMsgCountEvent handler
        // directly.
        MessageCount count = App.app().getMessageCount();
        if (count != null) {
            on(new NewsMsgCountEvent(count.NewsMsgCount));
        }
    }

    /**
     * Tints the tab icons: the selected one takes colorPrimary and the others gray. It runs only
     * on API 21+, where setImageTintList exists. It does nothing once the fragment has no context.
     * ImageView i is matched to tab i, so the query must return one icon per tab in tab order.
     */
    private void updateImageColor(int position) {
        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (context == null)
                return;
            int color = ContextCompat.getColor(context, com.andframe.R.color.colorPrimary);
            ImageView[] images = $(mCommonTabLayout).query(ImageView.class).views(ImageView.class);
            for (int i = 0; i < images.length; i++) {
                if (i == position) {
                    images[i].setImageTintList(ColorStateList.valueOf(color));
                } else {
                    images[i].setImageTintList(ColorStateList.valueOf(0xFF999999));
                }
            }
        }
    }

    /**
     * Turns the push-library message event into the same count handling as NewsMsgCountEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewNewsMsgEvent event) {
        on(new NewsMsgCountEvent(event.count.NewsMsgCount));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UpdateIndexTabNewsEvent event) {
        updateTabNews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewsMsgCountEvent event) {
        // A positive count shows a numeric badge on News. Zero or a negative count hides it.
        if (event.NewsMsgCount > 0) {
            mCommonTabLayout.showMsg(IndexTab.News.ordinal(), event.NewsMsgCount);
        } else {
            mCommonTabLayout.hideMsg(IndexTab.News.ordinal());
        }
    }

    /**
     * Sets dot badges from the login user's change counters. Index 2 is More and index 1 is News.
     * With no user or no DataChange, the badges are left as they are. Hiding index 1 also removes
     * any News count badge.
     */
    private void updateTabNews() {
        LoginUser user = App.app().getLoginUser();
        if (user == null || user.DataChange == null)
            return;
        if (user.DataChange.NewMsgCount > 0) {
            mCommonTabLayout.showDot(2);
        } else {
            mCommonTabLayout.hideMsg(2);
        }
        if (user.DataChange.NewExamCount > 0
                || user.DataChange.NewTestCount > 0
                || user.DataChange.NewResCount > 0) {
            mCommonTabLayout.showDot(1);
        } else {
            mCommonTabLayout.hideMsg(1);
        }
        // Shrinks every badge view in the tab layout to 10x10.
        $.query(mCommonTabLayout).query(MsgView.class).size(10.f, 10.f);
    }

    private void initColorAnimator() {
        mToolbar.setBackgroundResource(com.andframe.R.color.colorPrimary);
        Resources resources = getResources();
        // Builds one color keyframe and one alpha keyframe per tab, in ordinal order, matching the
        // pager positions used in onPageScrolled.
        IndexTab[] tabs = IndexTab.values();
        int[] colors = new int[tabs.length];
        float[] alpha = new float[tabs.length];
        for (int i = 0; i < colors.length; i++) {
            alpha[i] = tabs[i].alpha;
            try {
                colors[i] = resources.getColor(tabs[i].color);
            } catch (Resources.NotFoundException e) {
                // not a resource id: the value is a raw color
                colors[i] = tabs[i].color;
            }
        }
        // The "backgroundColor" property is set through the toolbar's setBackgroundColor.
        // ArgbEvaluator blends each channel separately, because plain int interpolation of packed
        // ARGB values gives wrong in-between colors. A null interpolator means linear timing, so
        // play time maps directly to scroll position.
        mColorAnimator = ObjectAnimator.ofInt(mToolbar, "backgroundColor", colors);
        mColorAnimator.setEvaluator(new ArgbEvaluator());
        mColorAnimator.setInterpolator(null);
        mColorAnimator.setDuration(DURATION);

        // The alpha keyframes come from IndexTab.alpha, so the toolbar fades out while scrolling
        // toward More.
        mAlphaAnimator = ObjectAnimator.ofFloat(mToolbar, "alpha", alpha);
        mAlphaAnimator.setInterpolator(null);
        mAlphaAnimator.setDuration(DURATION);
    }

    /**
     * Rebinds the toolbar only when the position changes. For a page implementing IndexToolbar, it
     * routes menu clicks to that page and swaps in the menu from its BindTitleBarMenu annotation,
     * if any. It then calls onSwitchLeave on the previous page and onSwitchOver on the new one. A
     * page without IndexToolbar leaves the old menu and listener in place.
     */
    private void bindToolbarMenu(int position) {
        if (mIndex != position) {
            Fragment fragment = mAdapter.getItem(position);
            if (fragment instanceof IndexToolbar) {
                mToolbar.setOnMenuItemClickListener((IndexToolbar) fragment);
                mToolbar.getMenu().clear();
                BindTitleBarMenu annotation = fragment.getClass().getAnnotation(BindTitleBarMenu.class);
                if (annotation != null) {
                    mToolbar.inflateMenu(annotation.value());
                }
                try {
                    Fragment preFrag = null;
                    if (mIndex >= 0) {
                        preFrag = mAdapter.getItem(mIndex);
                    }
                    if (preFrag instanceof IndexToolbar) {
                        ((IndexToolbar) preFrag).onSwitchLeave(mToolbar);
                    }
                    ((IndexToolbar) fragment).onSwitchOver(mToolbar);
                } catch (Exception e) {
                    // An exception from a page's switch callbacks is only logged, so mIndex is
                    // still updated.
                    AfExceptionHandler.handle(e, "bindToolbarMenu");
                }
            }
            // Updated for every page, IndexToolbar or not, so the next call compares against the
            // page actually shown.
            mIndex = position;
        }
    }

    private void switchToPager(IndexTab indexTab) {
    }

}
