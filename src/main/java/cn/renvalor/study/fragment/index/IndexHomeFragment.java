/*
 * Builds a home screen that fetches a home summary, a group list and a rank list, and shows one of
 * three lists in a single items viewer chosen by a radio group. On page zero, onTaskLoadList makes
 * the service3 calls and stores the results in mHomeInfo, mGroups and mRanks. onTaskLoadedRefresh
 * then pushes them into the banner, the header counters and the group and rank adapters, mostly
 * through loadResource. Badges on header views are created in onViewCreated and redrawn by
 * loadResource from the app-wide message count, which event subscribers update before redrawing.
 * Later pages fetch only more found resources, and a server-returned time string is cached per
 * user and sent with the next home request.
 */
package cn.renvalor.study.fragment.index;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.adapter.BannerAdapter;
import cn.renvalor.study.adapter.ListGroupAdapter;
import cn.renvalor.study.adapter.ListGroupRankAdapter;
import cn.renvalor.study.adapter.ListMixtureResourceFoundAdapter;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.api.IndexToolbar;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.HomeRefreshEvent;
import cn.renvalor.study.event.NewsMsgClearEvent;
import cn.renvalor.study.event.NewsMsgCountEvent;
import cn.renvalor.study.event.QrCodeScanEvent;
import cn.renvalor.study.event.group.GroupExitEvent;
import cn.renvalor.study.fragment.index.home.GroupRankUserFragment;
import cn.renvalor.study.fragment.index.home.HomeSearchFragment;
import cn.renvalor.study.fragment.index.mine.MineExamineFragment;
import cn.renvalor.study.fragment.index.mine.MineGroupFragment;
import cn.renvalor.study.fragment.index.mine.question.MineQuestionMistakeFragment;
import cn.renvalor.study.fragment.index.mine.question.MineQuestionsFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineResourceFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.group.GroupRank;
import cn.renvalor.study.model.service3.home.HomeCount;
import cn.renvalor.study.model.service3.home.HomeInfo;
import cn.renvalor.study.model.service3.home.HomeTop;
import cn.renvalor.study.model.service3.resource.MixtureResourceFound;
import cn.renvalor.study.model.service3.resource.MixtureResourceGroup;
import cn.renvalor.study.widget.taurus.TaurusHeader;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Cacher;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.model.Page;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApRefreshLayoutManager;
import com.lib.umeng.event.NewGroupMsgEvent;
import com.lib.umeng.event.NewMsgEvent;
import com.lib.umeng.model.MessageCount;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

@BindTitleBarMenu(R.menu.menu_index_home)
@BindLayout(R.layout.fragment_index_home)
@ItemsHeader(R.id.fih_header_lyt)
@StatusBarPadding
public class IndexHomeFragment extends ApItemsFragment<MixtureResourceFound> implements IndexToolbar {

    @BindView
    private Banner mBanner;

    /**
     * Cache key for the last server time string; the constructor appends the signed-in user's
     * UserId, so a UserId of 42 gives the key KEY_LAST_GET_TIME42 and each user keeps a separate
     * value.
     */
    private String KEY_LAST_GET_TIME = "KEY_LAST_GET_TIME";
    /**
     * Currently selected radio id. The search click and onItemClick branch on it to decide which
     * list an index refers to, and onViewCreated resets it to the resources tab.
     */
    private int mRadioButtonId = R.id.fih_radio_resources;
    /**
     * Latest home summary, or null until a page-zero load returns data; the event handlers and
     * onResume test it before use.
     */
    private HomeInfo mHomeInfo;

    private List<HomeTop> mBannerTops;
    /**
     * These lists start empty so the adapters below have something to wrap. onTaskLoadList
     * replaces the fields with fresh lists, so onTaskLoadedRefresh must call set() to hand the new
     * lists to the adapters.
     */
    private List<GroupRank> mRanks = new ArrayList<>();
    private List<MixtureResourceGroup> mGroups = new ArrayList<>();
    private ListGroupAdapter mGroupAdapter = new ListGroupAdapter(mGroups);
    private ListGroupRankAdapter mRankAdapter = new ListGroupRankAdapter(mRanks);
    /**
     * Each badge stays null when its target view or the context is missing in onViewCreated;
     * loadResource checks every one before touching it.
     */
    private Badge mBadgeStudy;
    private Badge mBadgeRank;
    private Badge mBadgeClub;
    private Badge mBadgeGroup;
    private Badge mBadgeMessage;
    /**
     * Opaque value taken from the msg of the home response, read from the cache in onViewCreated
     * and sent with the next homeInfo request; null on first use.
     */
    private String mLastGetTime = null;

    /**
     * Suffixes the cache key with the user id; any exception while reading user info is reported
     * and the key keeps its plain form.
     */
    public IndexHomeFragment() {
        try {
            UserInfo userInfo = App.app().getUserInfo();
            if (userInfo != null) {
                KEY_LAST_GET_TIME += userInfo.UserId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AfExceptionHandler.handle(e, "IndexHomeFragment.IndexHomeFragment");
        }
    }

    /**
     * Store named after this class; it is read in onViewCreated and written in onTaskLoadList,
     * both after the constructor has finished the key.
     */
    private Cacher cacher = $.cache(getClass().getName());

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Read here rather than at field init so the key already carries the user id suffix.
        mLastGetTime = cacher.getString(KEY_LAST_GET_TIME, null);
        mBanner.setDelayTime(3000);
        mBanner.setImageLoader(new BannerAdapter());
        mBanner.setBannerAnimation(Transformer.Stack);
        mBanner.setBannerStyle(5);
        // The position indexes mBannerTops, the list the banner was last filled from in
        // loadResource (a refresh may already have replaced mHomeInfo).
        mBanner.setOnBannerListener(position -> {
            mBannerTops.get(position).startPager(this);
        });
        mRadioButtonId = R.id.fih_radio_resources;
        // Opens the search page with an EXTRA_DATA code for the selected tab; other ids open
        // nothing.
        $(R.id.fih_search).clicked(view -> {
            if (mRadioButtonId == R.id.fih_radio_resources) {
                startFragment(HomeSearchFragment.class, "EXTRA_DATA", 3);
            } else if (mRadioButtonId == R.id.fih_radio_club) {
                startFragment(HomeSearchFragment.class, "EXTRA_DATA", 4);
            } else if (mRadioButtonId == R.id.fih_radio_rank) {
                startFragment(HomeSearchFragment.class, "EXTRA_DATA", 1);
            }
        });
        // Switching tabs swaps the adapter on the shared items viewer and, inside
        // updateMessageCount, clears both the badge and the app-wide counter for the opened tab;
        // the lambda must return the modified count.
        $(R.id.fih_radio_group).radioChanged((group, id) -> {
            mRadioButtonId = id;
            App.app().updateMessageCount(count -> {
                if (id == R.id.fih_radio_resources) {
                    mItemsViewer.setAdapter(mAdapter);
                } else if (id == R.id.fih_radio_club) {
                    mItemsViewer.setAdapter(mGroupAdapter);
                    mBadgeClub.setBadgeNumber(0);
                    count.NewGroupCount = 0;
                } else if (id == R.id.fih_radio_rank) {
                    mItemsViewer.setAdapter(mRankAdapter);
                    mBadgeRank.setBadgeNumber(0);
                    count.NewRankCount = 0;
                }
                return count;
            });
            // The rank tab has no search, so the search button is hidden while it is selected.
            $(R.id.fih_search).gone(id == R.id.fih_radio_rank);
        });
        Context context = getContext();
        //我的消息
        View messageView = findViewById(R.id.fih_my_message);
        if (messageView != null && context != null) {
            mBadgeMessage = new QBadgeView(context).bindTarget(messageView).setBadgeNumber(0);
        }
        //我的群组
        View clubView = findViewById(R.id.fih_my_club);
        if (clubView != null && context != null) {
            mBadgeGroup = new QBadgeView(context).bindTarget(clubView).setBadgeNumber(0);
        }
        //群组 排行
        View radioGroupView = findViewById(R.id.fih_radio_group);
        if (radioGroupView != null && context != null) {
            mBadgeClub = new QBadgeView(context).bindTarget(radioGroupView).setBadgeNumber(0);
            // Both badges are bound to container views rather than to the radio buttons;
            // loadResource shifts each one over its own button by offset.
            mBadgeRank = new QBadgeView(context).bindTarget((View) radioGroupView.getParent()).setBadgeNumber(0);
        }
        //我的课件
        View studyView = findViewById(R.id.fih_my_resources);
        if (studyView != null && context != null) {
            mBadgeStudy = new QBadgeView(context).bindTarget(studyView).setBadgeNumber(0);
            mBadgeStudy.setBadgeBackgroundColor(ContextCompat.getColor(context, R.color.holo_blue_dark));
        }
        // mHomeInfo outlives a recreated view, so the header is redrawn at once instead of waiting
        // for the next load.
        if (mHomeInfo != null) {
            loadResource(mHomeInfo);
        }
        $.queue.awake();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Autoplay is paused while the page is hidden and resumed in onResume only when there are
        // banner tops to show.
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHomeInfo != null && mHomeInfo.Tops != null && mHomeInfo.Tops.size() > 0) {
            mBanner.startAutoPlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(GroupExitEvent groupExitEvent) {
        // Nulling the list makes the next onTaskLoadList fetch groups again, and
        // onTaskLoadedRefresh skips set() if no list came back.
        mGroups = null;
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewsMsgClearEvent groupExitEvent) {
        // Only the app-wide news counter is cleared; no redraw is needed here.
        App.app().updateMessageCount(count -> {
            count.NewsMsgCount = 0;
            return count;
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewGroupMsgEvent newGroupEvent) {
        // The new group message is already in the app-wide count, so redrawing the header
        // refreshes the badges.
        if (mHomeInfo == null) {
            return;
        }
        loadResource(mHomeInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(NewMsgEvent newMsgEvent) {
        if (mHomeInfo == null) {
            return;
        }
        // The stored total only grows: a stored 3 with an event count of 5 becomes 5, while an
        // event count of 2 leaves 3.
        if (mHomeInfo.MyCounts == null) {
            mHomeInfo.MyCounts = new HomeCount();
        }
        if (mHomeInfo.MyCounts.MyMsgCount < newMsgEvent.count.MyNewMsgCount) {
            mHomeInfo.MyCounts.MyMsgCount = newMsgEvent.count.MyNewMsgCount;
        }
        loadResource(mHomeInfo);
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<MixtureResourceFound> data) {
        super.onTaskLoadedRefresh(task, data);
        // Runs after the page-zero list is delivered; the home summary, ranks and groups loaded in
        // the same task are shown here.
        if (mHomeInfo != null) {
            loadResource(mHomeInfo);
        }
        if (mRanks != null) {
            mRankAdapter.set(mRanks);
        }
        if (mGroups != null) {
            mGroupAdapter.set(mGroups);
        }
    }

    /**
     * The parameter shadows the field; every caller passes the field itself. The method redraws
     * the banner, header labels, click handlers and badges, and can be re-run at any time, which
     * the event handlers and the message click rely on.
     */
    private void loadResource(HomeInfo mHomeInfo) {
        if (mHomeInfo.Tops != null && mHomeInfo.Tops.size() > 0) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setImages($.query(mHomeInfo.Tops).map(top -> top.HeadUrl).toList());
            mBanner.setBannerTitles($.query(mHomeInfo.Tops).map(top -> top.Title).toList());
            mBannerTops = mHomeInfo.Tops;
            mBanner.start();
        } else {
            mBanner.setVisibility(View.GONE);
        }
        // Banner visibility changes the header's height, so the header is laid out again.
        $(R.id.fih_header_lyt).requestLayout();
        if (mHomeInfo.MyCounts == null) {
            mHomeInfo.MyCounts = new HomeCount();
        }
        // Snapshot of the app-wide counts used by the badges below; the message click clears its
        // counter and then calls loadResource again to redraw with the new snapshot.
        MessageCount count = App.app().getMessageCount();
        $(R.id.fih_my_resources).html("我的课件(<b>%d</b>)", mHomeInfo.MyCounts.MyResCount).clicked(v -> startFragment(MineResourceFragment.class));
        $(R.id.fih_my_message).html("我的消息(<b>%d</b>)", mHomeInfo.MyCounts.MyMsgCount).clicked(v -> {
            App.app().updateMessageCount(count1 -> {
                count1.MyNewMsgCount = 0;
                return count1;
            });
            mBadgeMessage.setBadgeNumber(0);
            loadResource(mHomeInfo);
            startFragment(IndexMessageFragment.IndexMessageFindFragment.class);
        });
        // Renders new over total in parentheses, for example 2 new of 10 tests as (2/10); the
        // argument for the new number's colour changes when the new count is above zero.
        $(R.id.fih_my_examine).html("我的考试<b><font color='#%s'>(</font><font color='#%s'>%d</font><font color='#%s'>/%d)</font></b>", com.valnora.R.color.colorTextContent, mHomeInfo.MyCounts.MyNewTestCount > 0 ? com.andframe.R.color.colorPrimary : com.valnora.R.color.colorTextContent, mHomeInfo.MyCounts.MyNewTestCount, com.valnora.R.color.colorTextContent, mHomeInfo.MyCounts.MyTestCount)
                .clicked(v -> startFragment(MineExamineFragment.class));
        $(R.id.fih_my_question).html("我的问题<b><font color='#%s'>(</font><font color='#%s'>%d</font><font color='#%s'>/%d)</font></b>", com.valnora.R.color.colorTextContent, mHomeInfo.MyCounts.MyNewQuestCount > 0 ? com.andframe.R.color.colorPrimary : com.valnora.R.color.colorTextContent, mHomeInfo.MyCounts.MyNewQuestCount, com.valnora.R.color.colorTextContent, mHomeInfo.MyCounts.MyQuestCount)
                .clicked(v -> startFragment(MineQuestionsFragment.class));
        $(R.id.fih_my_mistake).html("我的错题本(<b>%d</b>)", mHomeInfo.MyCounts.MyErrCount).clicked(v -> startFragment(MineQuestionMistakeFragment.class));
        $(R.id.fih_my_club).html("我的班组社团(<b>%d</b>)", mHomeInfo.MyCounts.MyGroupCount).clicked(v -> startFragment(MineGroupFragment.class));

        // Runs once per badge: after the first pass gravity is START|TOP and the check fails. The
        // x offset is half of a third of the screen width plus 5dp, e.g. 1080px at density 3 gives
        // 1080/3/2 + 15 = 195px.
        if (mBadgeStudy != null) {
            if (mBadgeStudy.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float offsetX = AfDensity.getWidthPixels() / 3f / 2f + SmartUtil.dp2px(5);
                mBadgeStudy.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeStudy.setGravityOffset(offsetX, -SmartUtil.dp2px(3), false);
            }
            // A study-hour value of zero hides the badge; any other value is shown as text.
            if (mHomeInfo.MyCounts.MyResStudyHour == 0) {
                mBadgeStudy.setBadgeNumber(0);
            } else {
                mBadgeStudy.setBadgeText(mHomeInfo.MyCounts.getMyResStudyHour());
            }
        }
        if (mBadgeMessage != null) {
            if (mBadgeMessage.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float offsetX = AfDensity.getWidthPixels() / 3f / 2f + SmartUtil.dp2px(5);
                mBadgeMessage.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeMessage.setGravityOffset(offsetX, SmartUtil.dp2px(3), false);
            }
            // The message badge follows the app-wide new-message count, not the home summary.
            mBadgeMessage.setBadgeNumber(count.MyNewMsgCount);
        }

        if (mBadgeGroup != null) {
            if (mBadgeGroup.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float offsetX = AfDensity.getWidthPixels() / 3f / 2f + SmartUtil.dp2px(5);
                mBadgeGroup.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeGroup.setGravityOffset(offsetX, SmartUtil.dp2px(3), false);
            }
            mBadgeGroup.setBadgeNumber(count.getGroupMsgCount());
        }

        if (mBadgeRank != null) {
            if (mBadgeRank.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                // The rank badge sits on the container's start edge, so it is pushed to 15dp left
                // of the rank button's right edge.
                float offsetX = $(R.id.fih_radio_rank).right() - SmartUtil.dp2px(15);
                mBadgeRank.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeRank.setGravityOffset(offsetX, SmartUtil.dp2px(3), false);
            }
            mBadgeRank.setBadgeNumber(count.NewRankCount);
        }
        if (mBadgeClub != null) {
            if (mBadgeClub.getBadgeGravity() == (Gravity.END | Gravity.TOP)) {
                float offsetX = $(R.id.fih_radio_club).right() - SmartUtil.dp2px(15);
                mBadgeClub.setBadgeGravity(Gravity.START | Gravity.TOP);
                mBadgeClub.setGravityOffset(offsetX, SmartUtil.dp2px(3), false);
            }
            mBadgeClub.setBadgeNumber(count.NewGroupCount);
        }
    }

    @Override
    public ItemsViewerAdapter<MixtureResourceFound> newAdapter(Context context, List<MixtureResourceFound> models) {
        // Kept in mAdapter so the radio listener can restore the resource list when the first tab
        // is reselected.
        return mAdapter = new ListMixtureResourceFoundAdapter(models);
    }

    @Override
    public List<MixtureResourceFound> onTaskLoadList(Paging paging) throws Exception {
        // Later pages fetch only more found resources; the home summary, groups and ranks stay as
        // loaded.
        if (paging != null && paging.pageStart() > 0) {
            return $.service3.listFindResource("", ServicePage.from(paging));
        }
        // A missing paging is replaced with Page(50, 0) so the service requests below always get a
        // page.
        if (paging == null) {
            paging = new Page(50, 0);
        }
        // The home summary is requested when none is held or on a first page; a non-null msg is
        // kept as the next time string and persisted.
        if (mHomeInfo == null || paging.pageStart() == 0) {
            ApiResult<HomeInfo> result = $.service3.homeInfo(ServicePage.from(paging), mLastGetTime);
            if (result.msg != null) {
                mLastGetTime = result.msg;
                cacher.put(KEY_LAST_GET_TIME, mLastGetTime);
            }
            mHomeInfo = result.data;
            // MyCounts is defaulted so the checks below and loadResource never read a null count.
            if (mHomeInfo != null && mHomeInfo.MyCounts == null) {
                mHomeInfo.MyCounts = new HomeCount();
            }
            // New counts from the server are added to the app-wide count only when at least one is
            // positive. New messages are capped by the total: app count 4 plus 3 new with a total
            // of 5 gives min(7, 5) = 5. Group message counts are added per group, and a news event
            // is posted when news arrived.
            if (mHomeInfo != null && (mHomeInfo.MyCounts.MyNewMsgCount > 0
                    || mHomeInfo.MyCounts.NewGroupCount > 0
                    || mHomeInfo.MyCounts.NewRankCount > 0
                    || mHomeInfo.MyCounts.NewsMsgCount > 0
                    || mHomeInfo.MyCounts.getGroupMsgCount() > 0)) {
                App.app().updateMessageCount(count -> {
                    count.NewGroupCount += mHomeInfo.MyCounts.NewGroupCount;
                    count.NewRankCount += mHomeInfo.MyCounts.NewRankCount;
                    count.NewsMsgCount += mHomeInfo.MyCounts.NewsMsgCount;
                    count.MyNewMsgCount += mHomeInfo.MyCounts.MyNewMsgCount;
                    //取小值
                    count.MyNewMsgCount = Math.min(count.MyNewMsgCount, mHomeInfo.MyCounts.MyMsgCount);
                    if (mHomeInfo.MyCounts.MyGroupMsgCount != null) {
                        for (HomeCount.GroupMsgCount groupMsgCount : mHomeInfo.MyCounts.MyGroupMsgCount) {
                            count.addGroupMessage(groupMsgCount.GroupId, groupMsgCount.MsgCount);
                        }
                    }
                    if (mHomeInfo.MyCounts.NewsMsgCount > 0) {
                        postEvent(new NewsMsgCountEvent(count.NewsMsgCount));
                    }
                    return count;
                });
            }
        }
        // Groups and ranks reload on a first page or after being nulled, such as by the group exit
        // event.
        if (mGroups == null || paging.pageStart() == 0) {
            mGroups = $.requireBody(
                    $.service3.listGroup("", ServicePage.from(paging)).execute()
            ).parser();
        }
        if (mRanks == null || paging.pageStart() == 0) {
            mRanks = $.requireBody(
                    $.service3.getRankList(ServicePage.from(paging)).execute()
            ).parser();
        }
        // Only the found resources go to the base list; groups and ranks reach their adapters in
        // onTaskLoadedRefresh.
        return mHomeInfo == null ? new ArrayList<>() : mHomeInfo.StudyRes;
    }

    @Override
    public boolean isEmpty(List<MixtureResourceFound> data) {
        // && binds tighter than ||: the page is empty without a summary, or when it has no
        // resources and no banner tops. A summary with no resources but 2 tops is not empty.
        return mHomeInfo == null || super.isEmpty(data) && (mHomeInfo.Tops == null || mHomeInfo.Tops.size() == 0);
    }

    @Override
    public void showEmpty() {
        // The empty state is replaced by the content view so the header with its banner and
        // counters stays visible.
        super.showContent();
    }

    @Override
    public Paging newPaging(int page, int size) {
        return super.newPaging(page, size);
    }

    @Override
    public RefreshLayoutManager newRefreshLayoutManager(Context context) {
        // Swaps the refresh header for a TaurusHeader and sets its primary and accent colours.
        ApRefreshLayoutManager refreshLayoutManager = new ApRefreshLayoutManager(context);
        refreshLayoutManager.getLayout().setRefreshHeader(new TaurusHeader(context));
        refreshLayoutManager.getLayout().setPrimaryColorsId(com.andframe.R.color.colorPrimary, com.andframe.R.color.white);
        return refreshLayoutManager;
    }

    @Override
    public void onSwitchOver(Toolbar toolbar) {
        //设置菜单 item 的宽度
        $.query(toolbar).query(ActionMenuItemView.class)
                .width(35f);
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {

    }

    @Override
    public void onItemClick(MixtureResourceFound data, int index) {
        // The index refers to whichever list the viewer currently shows, so on the club and rank
        // tabs the data argument is ignored and the index is looked up in mGroups or mRanks.
        if (mRadioButtonId == R.id.fih_radio_club) {
            if (mGroups != null) {
                mGroups.get(index).startPager(this);
            }
        } else if (mRadioButtonId == R.id.fih_radio_rank) {
            startFragment(GroupRankUserFragment.class, "EXTRA_DATA", mRanks.get(index));
        } else if (data != null) {
            data.startPager(this);
        }
    }

    @Override
    public boolean onItemLongClick(MixtureResourceFound data, int index) {
        // Debug builds open the item with the extra flag; the click is reported as consumed either
        // way.
        if (App.app().isDebug() && data != null) {
            data.startPager(this, true);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.titlebar_scan) {
            // The scanner starts only after the camera permission check passes; its result comes
            // back through the QrCodeScanEvent handler below.
            doCameraWithPermissionCheck(() -> startActivity(ScanQrCodeActivity.class));
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(QrCodeScanEvent event) {
        // The scanned text is handed to the app to act on, with this fragment as the host.
        App.app().doQuickMark(this, event.result.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(HomeRefreshEvent event) {
        // An external refresh request reloads page zero, which fetches the home summary, groups
        // and ranks again.
        onRefresh();
    }
}
