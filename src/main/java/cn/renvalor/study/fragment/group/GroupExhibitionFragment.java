/*
 * Shows one group's page: a banner, a resource list and a paged list of group messages, and lets
 * the user post new messages to the group. The first page load (pageStart 0, or any load before
 * data exists) fetches the whole group payload into mExhibition, and later pages fetch messages
 * only; showExhibition then renders the header and rebuilds the input panel's pickers from that
 * payload. A self-rescheduling task polls the newest 15 messages every 3000 ms and inserts unseen
 * ones at the top. The bottom input panel edits the shared draft mPost, tracks @-mentions in
 * mAntUserList and at most one link in mLinksMap, then uploads media and posts through submitTask.
 * The add menu, input panel and menu handlers read mExhibition, so they depend on the first load
 * having finished.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.TeeStudy;
import cn.renvalor.study.adapter.BannerAdapter;
import cn.renvalor.study.adapter.ListGroupMessageAdapter;
import cn.renvalor.study.adapter.ListMixtureResourceMineAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.event.group.GroupExitEvent;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupAntUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.home.HomeTop;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.model.service3.group.GroupPostMessage;
import cn.renvalor.study.model.service3.message.UserInfo;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.query.ListQuery;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.task.builder.Builder;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message list page whose header layout scrolls with the items; it also handles clicks from the
 * popup menu built in onAddClick.
 */
@BindLayout(R.layout.fragment_group_exhibition)
@ItemsHeader(R.id.group_exhibition_header_lyt)
@StatusBarPaddingType(Toolbar.class)
public class GroupExhibitionFragment extends ApItemsFragment<GroupMessage> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Required group extra; its Id keys every service call here, and its Name is the toolbar title
     * until showExhibition replaces it with GroupConfig.Name.
     */
    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    /**
     * Optional prepared post; if it has content, or only images were passed, onViewCreated submits
     * it right away.
     */
    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private GroupPostMessage mPostContent = new GroupPostMessage();
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private List<String> mPostImages = new ArrayList<>();

    @BindView(R.id.group_exhibition_header_lyt)
    private View mHeaderView;
    /**
     * Kept from the layout in onViewCreated and later handed to the bottom input dialog as its
     * custom view each time the panel opens.
     */
    private View mPanelView;
    @BindView
    private Toolbar mToolbar;
    @BindView
    private Banner mBanner;
    @BindViewModule(R.id.group_exhibition_resources)
    private ItemsViewer mItemsResource;
    private ListMixtureResourceMineAdapter mAdapterResource = new ListMixtureResourceMineAdapter(new ArrayList<>());

    /**
     * Null until the first load in onTaskLoadList; each refresh replaces it with a fresh payload.
     */
    GroupData mExhibition;

    /**
     * Same order as the banner images, so a banner click index picks the matching entry.
     */
    private List<HomeTop> mBannerTops;
    /**
     * Draft being composed in the input panel; reset(chatType) is called whenever the message type
     * changes.
     */
    GroupPostMessage mPost = new GroupPostMessage();

    /**
     * Keyed by UserId so the same user cannot be mentioned twice; the values' ids are serialized
     * to JSON into mPost.AntUserIdList after every change.
     */
    Map<String, GroupAntUser> mAntUserList = new HashMap<>();

    /**
     * Holds at most one entry, because putLink clears it first; the key is the displayed text and
     * the value is the full URL.
     */
    private Map<String, String> mLinksMap = new HashMap<>();

    /**
     * Stamped after every page load; the polling task skips its request until 3000 ms have passed
     * since this time.
     */
    private long lastRefreshTime = 0;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Initial title from the extra, shown until group data arrives.
        mToolbar.setTitle(mGroup.Name);
        mItemsResource.setAdapter(mAdapterResource);
        mItemsResource.setOnItemClickListener((parent, view, position, id) -> {
            // Goes through this fragment's startPager override, which may append the group id to
            // the extras.
            mAdapterResource.get(position).startPager(this);
        });
        mPanelView = $(R.id.group_exhibition_panel).breakView();
        ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mPanelView));
        binder.setSmart(true);
        // The stored position is the flag: 0 for the first option (no share), 1 for share.
        binder.select(R.id.group_exhibition_panel_share, "不分享", "分享").bind((group, value, position) -> {
            mPost.shareFlag = position;
        });
        // Built before the start picker because the start callback below refers to closeBinder.
        ApCommonBarBinder.DateBinder closeBinder = binder.date(R.id.group_exhibition_panel_close).bind((group, value) -> {
            mPost.endDate = AfDateFormat.format("yyyy-MM-dd", value);
        });
        ApCommonBarBinder.DateBinder startBinder = binder.date(R.id.group_exhibition_panel_start).bind((group, value) -> {
            mPost.startDate = AfDateFormat.format("yyyy-MM-dd", value);
            if (mPost.endDate == null) {
                // Pre-fills the end date only when none is chosen yet: 175 × 3600 × 1000 ms is 175
                // hours, so a start at midnight gives an end 7 days and 7 hours later.
                closeBinder.value(new Date(value.getTime() + 175L * 3600 * 1000));
            }
        });
        ((ApCommonBarBinder.MonthBinder) binder.month(R.id.group_exhibition_panel_month).format("y-M")).bind((group, value) -> {
            // Stores the month as year and month with Chinese suffixes, while the picker itself
            // displays the "y-M" form.
            mPost.month = AfDateFormat.format("yyyy年MM月", value);
        });
        // Each date picker is given the other, which is only possible once both binders exist.
        startBinder.verifyBefore(closeBinder);
        closeBinder.verifyAfter(startBinder);

        //设置轮播间隔
        mBanner.setDelayTime(3000);
        //设置banner动画效果
        mBanner.setBannerAnimation(Transformer.Stack);
        mBanner.setImageLoader(new BannerAdapter());
        mBanner.setBannerStyle(5);
        // Banner positions index mBannerTops, which showExhibition sets before it starts the
        // banner.
        mBanner.setOnBannerListener(pos -> {
            mBannerTops.get(pos).startPager(this);
        });

        // Prepared content is posted as given, together with any images; with images but no
        // content, the draft is reset to type 1 and given a fixed auto-share text so it can still
        // be posted.
        if (!TextUtils.isEmpty(mPostContent.content)) {
            $.uploadTask(this, UploadFileType.res_quest, mPostImages, null, (i, v) -> submitTask(mPostContent, i, v));
        } else if (!mPostImages.isEmpty()) {
            mPostContent.reset(1);
            mPostContent.content = "自动图片分享。。。";
            $.uploadTask(this, UploadFileType.res_quest, mPostImages, null, (i, v) -> submitTask(mPostContent, i, v));
        }
        // Builds the polling task once; later calls do nothing because the builder is kept.
        timerUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner while the page is hidden; onResume restarts it.
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner only when top items exist, because showExhibition hides the banner
        // otherwise.
        if (mExhibition != null) {
            if (mExhibition.Tops != null && mExhibition.Tops.size() > 0) {
                mBanner.startAutoPlay();
            }
        }
    }

    @Override
    public boolean startPager(Class pagerClass, Object... args) {
        // Key/value extras get the group id appended, e.g. ("EXTRA_DATA", res) becomes
        // ("EXTRA_DATA", res, "EXTRA_GROUP", groupId); calls with zero or one argument pass
        // through unchanged.
        if (args.length > 1) {
            List<Object> list = new ArrayList<>(Arrays.asList(args));
            list.add("EXTRA_GROUP");
            list.add(mGroup.Id);
            return super.startPager(pagerClass, list.toArray(new Object[0]));
        }
        return super.startPager(pagerClass, args);
    }

    /**
     * Polling task, created once by timerUpdate and reused for every scheduled pass.
     */
    private Builder timerTaskBuilder = null;

    private void timerUpdate() {
        if (timerTaskBuilder == null) {
            // prepare returns false once the fragment is recycled, which stops the loop.
            timerTaskBuilder = $.task().builder()
                    .prepare(() -> !isRecycled())
                    .load(() -> {
                        // Queries only while the page is showing and at least 3000 ms after the
                        // last page load; otherwise it returns an empty list, which merges to
                        // nothing.
                        if (isShowing() && System.currentTimeMillis() - lastRefreshTime >= 3000) {
                            return $.service3.listGroupMessage(mGroup.Id, ServicePage.page(0, 15));
                        }
                        return new ArrayList<GroupMessage>();
                    })
                    .loadSuccess((v) -> {
                        // An empty adapter takes the fetch as is; otherwise only messages whose
                        // MsgBody.Id is not already listed are added, at index 0. For example,
                        // with A and B listed and a fetch of C and A, only C is inserted at the
                        // top.
                        List<GroupMessage> list = (List<GroupMessage>) mAdapter.getList();
                        if (list.size() == 0) {
                            mAdapter.addAll(v);
                            return;
                        }
                        List<GroupMessage> value = new ArrayList<>(v.size());
                        for (GroupMessage message : v) {
                            boolean exists = false;
                            for (GroupMessage item : list) {
                                if (TextUtils.equals(item.MsgBody.Id, message.MsgBody.Id)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                value.add(message);
                            }
                        }
                        mAdapter.addAll(0, value);
                    });
            // The final step re-posts the task 3000 ms later, so each pass schedules the next one.
            timerTaskBuilder.fina11y(() -> timerTaskBuilder.post(3000));
            // Running the final step once schedules the first pass.
            timerTaskBuilder.fina11y().run();
        }
    }

    @BindClick(R.id.group_exhibition_add)
    private void onAddClick(View v) {
        PopupMenu menu = new PopupMenu(v.getContext(), v);
        // Debug builds show every item from the menu resource; other builds add items according to
        // GroupConfig.
        if (App.app().isDebug()) {
            menu.inflate(R.menu.menu_group);
        } else {
            // Needs mExhibition to be loaded already; until then no menu is shown.
            if (mExhibition == null || mExhibition.GroupConfig == null) {
                return;
            }
            GroupData.GroupConfig config = mExhibition.GroupConfig;
            menu.getMenu().add(0, R.id.menu_group_member, 0, R.string.menu_group_member).setIcon(R.drawable.ic_menu_group_member_white_24dp);
            // Attendance clock appears for TimeType 1; scan sign only for TimeType 2 managers.
            // Member, attendance query, message log and scan join are always added. Named classes
            // and remote are for managers, leave request is for non-managers, and exit is only for
            // non-managers in GroupType 2.
            if (config.TimeType == 1) {
                menu.getMenu().add(0, R.id.menu_group_attendance_clock, 0, R.string.menu_group_attendance_clock).setIcon(R.drawable.ic_menu_group_attendance_clock_white_24dp);
            }
            if (config.TimeType == 2 && config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_scan_sign, 0, R.string.menu_group_scan_sign).setIcon(R.drawable.ic_menu_group_scan_sign_white_24dp);
            }
            if (config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_named_classes, 0, R.string.menu_group_named_classes).setIcon(R.drawable.ic_menu_group_named_classes_white_24dp);
            }
            if (!config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_leave_request, 0, R.string.menu_group_leave_request).setIcon(R.drawable.ic_menu_group_leave_request_white_24dp);
            }
            menu.getMenu().add(0, R.id.menu_group_attendance_query, 0, R.string.menu_group_attendance_query).setIcon(R.drawable.ic_menu_group_attendance_query_white_24dp);
            menu.getMenu().add(0, R.id.menu_group_message, 0, R.string.menu_group_message).setIcon(R.drawable.ic_menu_group_message_white_24dp);
            menu.getMenu().add(0, R.id.menu_group_scan_join, 0, R.string.menu_group_scan_join).setIcon(R.drawable.ic_menu_group_scan_code_white_24dp);
            if (config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_remote, 0, R.string.menu_group_remote).setIcon(R.drawable.ic_menu_group_airplay_white_24dp);
            }
            if (config.GroupType == 2 && !config.IsManageRole) {
                menu.getMenu().add(0, R.id.menu_group_exit, 0, R.string.menu_group_exit).setIcon(R.drawable.ic_menu_group_exit_white_24dp);
            }
        }
        // Popup menus hide item icons by default; this turns them on when the menu is a
        // MenuBuilder.
        if (menu.getMenu() instanceof MenuBuilder) {
            MenuBuilder mb = (MenuBuilder) menu.getMenu();
            mb.setOptionalIconsVisible(true);
        }
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    private void onPushLinkClick() {
        $.dialog(this).builder()
                .title("请输入链接地址")
                .inputText(209, "http://", (q, title) -> {
                    if (TextUtils.isEmpty(title)) {
                        makeToastShort("链接地址不能为空");
                        return false;
                    }
                    if (!title.toLowerCase().startsWith("http")) {
                        makeToastShort("链接格式不正确");
                        return false;
                    }
                    putLink(title.replace("http://", ""), title);
                    return true;
                })
                .show();
    }

    private void putLink(String msg, String value) {
        // Clearing first keeps the single-link rule; the row then shows the link, with a delete
        // button that calls clearLink and a text tap that opens the URL in WebViewFragment.
        mLinksMap.clear();
        mLinksMap.put(msg, value);
        $(mPanelView).query(R.id.group_exhibition_panel_links_lyt).visible();
        $(mPanelView).query(R.id.group_exhibition_panel_links_delete).clicked(v -> clearLink());
        $(mPanelView).query(R.id.group_exhibition_panel_links).text(msg).clicked(v -> $.pager().startFragment(WebViewFragment.class, "EXTRA_DATA", value));
    }

    private void clearLink() {
        // Hides the link row; submitTask then adds no anchor because the map is empty.
        mLinksMap.clear();
        $(mPanelView).query(R.id.group_exhibition_panel_links_lyt).gone();
    }

    @BindClick(R.id.group_exhibition_add_panel)
    private void onInputPanelClick(GroupMessage message) {
        // Mention state and link are reset each time the panel opens, and the date/month rows are
        // shown only for the current type.
        // mPanelView itself is reused across openings.
        mAntUserList.clear();
        mPost.AntUserIdList = null;
        clearLink();
        // The month row is shown only for chat type 7, and the start/end date rows only for type
        // 6.
        $(mPanelView).query(R.id.group_exhibition_panel_month).toParent().mixPrev().visible(mPost.chatType == 7);
        $(mPanelView).query(R.id.group_exhibition_panel_start, R.id.group_exhibition_panel_close).toParent().mixPrev().visible(mPost.chatType == 6);
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceGroup);
        builder.setHint("内容至少8个字");
        builder.setView(mPanelView);
        // Reads mExhibition.GroupConfig, so the panel needs loaded data; the type selector is
        // hidden when there are one or no chat types.
        $(mPanelView).query(R.id.group_exhibition_panel_type).toParent().toParent().gone(mExhibition.GroupConfig.ChatTypeNames.size() <= 1);
        // Returning true means an upload and submit were started; every failed check returns
        // false.
        builder.setListener((images, voices, content, grade, recordPosition, share) -> {
            mPost.content = content;
            if (ModelChecker.check(GroupExhibitionFragment.this, mPost)) {
                boolean check = false;
                // Empty text with no voice is rejected, and so is text of 1 to 7 characters (for
                // example "hello" with 5). Empty text with a voice passes.
                if (TextUtils.isEmpty(content) && voices.size() == 0) {
                    makeToastShort("请先输入内容");
                } else if (content.length() > 0 && content.length() < 8) {
                    makeToastShort("内容至少8个字符");
                } else {
                    // The panel tag is a flag shared with the loop below: false means every
                    // required field is filled.
                    mPanelView.setTag(false);
                    $(mPanelView).toChildren().toChild(1).foreach(TextView.class, (v) -> {
                        ViewParent parent = v.getParent();
                        if (parent instanceof View) {
                            // A visible, empty field whose hint lacks "非必选" (not required) fails
                            // the check; setting the tag true makes the toast appear once even if
                            // several fields are empty.
                            if (mPanelView.getTag().equals(false)
                                    && ((View) parent).getVisibility() == View.VISIBLE
                                    && v.getText().length() == 0
                                    && !v.getHint().toString().contains("非必选")) {
                                makeToastShort("请先完善信息");
                                mPanelView.setTag(true);
                            }
                        }
                    });
                    if (mPanelView.getTag().equals(false)) {
                        check = true;
                        // Media is uploaded first, and submitTask then posts mPost with the
                        // uploaded lists.
                        $.uploadTask(GroupExhibitionFragment.this,
                                UploadFileType.res_quest, images, voices,
                                (i, v) -> submitTask(mPost, i, v));
                    }
                }
                return check;
            }
            return false;
        });
        //@功能：选择、移除并高亮 @用户
        builder.setInitEditText((EditText editText) -> {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Handles a multi-character deletion that starts at '@', such as the mention
                    // selected by the single-delete branch below. The text after '@' is matched
                    // first exactly and then as a name prefix, and the first matching user is
                    // removed from the mentions.
                    if (count > 1 && after == 0) {
                        if (s.charAt(start) == '@') {
                            CharSequence s2 = s.subSequence(start + 1, s.length());
                            List<GroupAntUser> users = $.query(mAntUserList.values())
                                    .where((it) -> it.Name.contentEquals(s2))
                                    .toList();
                            if (users.isEmpty()) {
                                users = $.query(mAntUserList.values())
                                        .where((it) -> it.Name.startsWith(s2.toString()))
                                        .toList();
                            }
                            if (!users.isEmpty()) {
                                mAntUserList.remove(users.get(0).UserId);
                                if (mAntUserList.isEmpty()) {
                                    // No remaining mentions clears the id list rather than storing
                                    // an empty JSON array.
                                    mPost.AntUserIdList = null;
                                } else {
                                    mPost.AntUserIdList = TeeStudy.gson.toJson($.query(mAntUserList.values()).map((i) -> i.UserId));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing a single '@' opens the member picker.
                    if (count == 1 && before == 0) {
                        if (s.charAt(start) == '@') {
                            if (s instanceof Editable) {
                                GroupAntUserFragment.start(GroupExhibitionFragment.this, mExhibition.GroupConfig, (user) -> {
                                    Editable editable = (Editable) s;
                                    // A user already mentioned is refused and the typed '@' is
                                    // deleted; otherwise the user is recorded and the name is
                                    // appended at the end of the text, without any trailing
                                    // parenthesized digits ("Tom(12)" or "Tom（12）" becomes "Tom"),
                                    // followed by a space.
                                    if (mAntUserList.containsKey(user.UserId)) {
                                        makeToastShort("已经@（艾特）过了");
                                        editable.delete(start, start + 1);
                                    } else {
                                        mAntUserList.put(user.UserId, user);
                                        mPost.AntUserIdList = TeeStudy.gson.toJson($.query(mAntUserList.values()).map((i) -> i.UserId));
                                        editable.append(user.Name.replaceAll("[\\(（]\\d+[\\)）]", ""));
                                        editable.append(' ');
                                    }
                                    // The watcher is detached while the text is replaced so that
                                    // setText does not re-enter these callbacks; the cursor is
                                    // then moved to the end.
                                    editText.removeTextChangedListener(this);
                                    editText.setText(markAt(editable));
                                    editText.setSelection(editable.length());
                                    editText.addTextChangedListener(this);
                                });
                            }
                        }
                    } else if (before == 1 && count == 0) {
                        // After a single-character delete, if the text now ends with "@word", that
                        // word is selected so the next delete removes the whole mention and
                        // triggers the cleanup in beforeTextChanged.
                        Matcher matcher = Pattern.compile("^.*(@\\w+)$").matcher(s);
                        if (matcher.find()) {
                            editText.removeTextChangedListener(this);
                            String sub = matcher.group(1);
                            editText.setSelection(s.length() - sub.length(), s.length());
                            editText.addTextChangedListener(this);
                        }
                    } else {
                        // Other edits only re-apply the highlight in place.
                        markAt(s);
                    }
                }

                private CharSequence markAt(CharSequence string) {
                    // Without the Unicode flag, Java's \w matches only ASCII letters, digits and
                    // underscore, so highlighting stops at the first other character.
                    Pattern pattern = Pattern.compile("@(\\w+)");
                    // Existing spannable text is coloured in place; plain text is wrapped in a new
                    // SpannableString first.
                    Spannable span = (Spannable) ((string instanceof Spannable) ? string : new SpannableString(string));
                    Matcher m = pattern.matcher(span);
                    while (m.find()) {
                        ForegroundColorSpan fgcSpan = new ForegroundColorSpan(getResources().getColor(com.valnora.R.color.colorOrange));
                        span.setSpan(fgcSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return span;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        });
        // The link button is offered to managers while no link is set, and always in debug builds.
        if ((mLinksMap.isEmpty() && mExhibition.GroupConfig.IsManageRole) || App.app().isDebug()) {
            builder.setLinkListener((v) -> onPushLinkClick());
        }
        // When the panel is opened from a message, the text is pre-filled with "@author " and the
        // author is registered as a mention, so removing that text later also drops the id.
        if (message != null && message.MsgBody.UserInfo != null) {
            UserInfo userInfo = message.MsgBody.UserInfo;
            GroupAntUser user = new GroupAntUser();
            user.HeadUrl = userInfo.HeadUrl;
            user.UserId = userInfo.UserId;
            user.Name = userInfo.UserName;
            user.RoleName = userInfo.UserName;
            builder.setValue("@" + message.MsgBody.UserInfo.UserName + " ");
            mAntUserList.put(userInfo.UserId, user);
            mPost.AntUserIdList = TeeStudy.gson.toJson($.query(mAntUserList.values()).map((it) -> it.UserId));
        }
        builder.show(getChildFragmentManager());
    }

    @Override
    public boolean onItemLongClick(GroupMessage bean, int position) {
        // A long press opens the input panel as a reply to that message.
        onInputPanelClick(bean);
        return true;
    }

    @Override
    public List<GroupMessage> onTaskLoadList(Paging paging) throws Exception {
        // Pages after the first request messages only; the first page, or any load before data
        // exists, fetches the full group payload and replaces mExhibition.
        if (mExhibition != null && paging.pageStart() != 0) {
            List<GroupMessage> list = $.requireBody($.service3.listGroupMsg(mGroup.Id, ServicePage.from(paging)).execute()).parser();
            // Stamping the time keeps the poller from repeating the request within 3000 ms.
            lastRefreshTime = System.currentTimeMillis();
            return list;
        } else {
            mExhibition = $.requireBody($.service3.getGroupData(mGroup.Id, ServicePage.from(paging)).execute()).parser();
            lastRefreshTime = System.currentTimeMillis();
            return mExhibition.MsgList;
        }
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupMessage> list) {
        super.onTaskLoadedRefresh(task, list);
        // The header and panel pickers are rebuilt only after group data has been loaded.
        if (mExhibition != null) {
            showExhibition(mExhibition);
        }
    }

    @Override
    public boolean isEmpty(List<GroupMessage> list) {
        // The page counts as non-empty when banner tops or resources exist, even if there are no
        // messages.
        if (mExhibition != null) {
            if ((mExhibition.Tops != null && mExhibition.Tops.size() > 0)) {
                return false;
            } else if (mExhibition.ResList != null && mExhibition.ResList.size() > 0) {
                return false;
            }
        }
        return super.isEmpty(list);
    }

    private void showExhibition(GroupData exhibition) {
        GroupData.GroupConfig config = exhibition.GroupConfig;
        final List<GroupData.TypeName> list = config.ChatTypeNames;
        final List<GroupData.User> users = config.AcceptUsers;

        // A new binder per refresh re-binds the panel pickers to the latest payload.
        ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mPanelView));
        binder.setSmart(true);
        if (users != null && users.size() > 0) {
            // The picked position indexes users, so the names and ids stay aligned.
            binder.select(R.id.group_exhibition_panel_receiver, $.query(users).map((it) -> it.Name).toArrays(new String[0])).bind((view, value, position) -> {
                mPost.acceptUserId = users.get(position).Id;
            });
        } else {
            $(mPanelView).query(R.id.group_exhibition_panel_receiver).toParent().clicked((v) -> makeToastShort("无法获取接收人列表"));
        }
        if (list != null && list.size() > 0) {
            String[] names = $.query(list).map((GroupData.TypeName it) -> it.Name).toArrays(new String[0]);
            // The default type is the first with ChatType 1; when there is only one type, that
            // type is used whatever its value.
            GroupData.TypeName defaultType = $.query(list).firstOrNull((it) -> it.ChatType == 1 || list.size() == 1);
            ApCommonBarBinder.SelectBinder typeBinder = binder.select(R.id.group_exhibition_panel_type, names);
            typeBinder.bind((group, value, position) -> {
                // Changing the type resets the draft and clears the type-specific rows: share and
                // receiver are hidden for type 1, month is shown for 7, task for 2, 4 and 5, and
                // dates for 6.
                mPost.reset(list.get(position).ChatType);
                $(mPanelView).query(R.id.group_exhibition_panel_share).text("").toParent().mixPrev().gone(mPost.chatType == 1);
                $(mPanelView).query(R.id.group_exhibition_panel_receiver).text("").toParent().mixPrev().gone(mPost.chatType == 1);
                $(mPanelView).query(R.id.group_exhibition_panel_month).text("").toParent().mixPrev().visible(mPost.chatType == 7);
                $(mPanelView).query(R.id.group_exhibition_panel_task).text("").toParent().mixPrev().visible(mPost.chatType == 2 || mPost.chatType == 4 || mPost.chatType == 5);
                $(mPanelView).query(R.id.group_exhibition_panel_start, R.id.group_exhibition_panel_close).text("").toParent().mixPrev().visible(mPost.chatType == 6);
            });
            if (defaultType != null) {
                // Applies the default without a user pick, so the draft starts with that type.
                typeBinder.value(defaultType.Name);
                mPost.reset(defaultType.ChatType);
            }
            if (list.size() == 1) {
                $(mPanelView).query(R.id.group_exhibition_panel_type).toParent().mixNextWith((it) -> it.getVisibility() == View.VISIBLE).gone();
            }
        }
        ListQuery<MixtureResourceStudy> query = $.query(exhibition.ResList);
        if (query.size() > 0) {
            // The position indexes the same query, so the chosen name maps to its resource Id.
            binder.select(R.id.group_exhibition_panel_task, query.map(it -> it.Name).toArrays(new CharSequence[0])).bind((group, value, position) -> {
                mPost.taskResId = query.toList().get(position).Id;
            });
        } else {
            binder.select(R.id.group_exhibition_panel_task, "[无匹配任务]");
        }

        boolean isTops = exhibition.Tops != null && exhibition.Tops.size() > 0;
        boolean isRess = exhibition.ResList != null && exhibition.ResList.size() > 0;

        if (isTops) {
            //设置图片集合
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setImages($.query(exhibition.Tops).map(i -> i.HeadUrl).toList());
            mBanner.setBannerTitles($.query(exhibition.Tops).map(i -> i.Title).toList());
            mBannerTops = exhibition.Tops;
            mBanner.start();
        } else {
            //hide
            mBanner.setVisibility(View.GONE);
        }

        // While the "more" link is visible: with no messages, all resources are shown; otherwise
        // the first 3 are shown and the link counts the rest (5 resources give 3 shown and "2"
        // remaining). Once expanded, the link stays hidden and later refreshes keep showing the
        // full list.
        if ($(R.id.group_exhibition_resources_more).isVisible()) {
            if (mAdapter.isEmpty()) {
                $(R.id.group_exhibition_resources_more).gone();
                mAdapterResource.set(exhibition.ResList);
            } else {
                mAdapterResource.set($.query(exhibition.ResList).taken(3).toList());
                $(R.id.group_exhibition_resources_more)
                        .visible(exhibition.ResList != null && exhibition.ResList.size() > 3)
                        .text("还有 %d 个资源未显示，点击显示", exhibition.ResList == null ? 0 : (exhibition.ResList.size() - 3))
                        .clicked(v -> {
                            mAdapterResource.set(exhibition.ResList);
                            $(R.id.group_exhibition_resources_more).gone();
                        });
            }
        } else {
            mAdapterResource.set(exhibition.ResList);
        }
        $(mItemsResource.getItemsView()).gone(mAdapterResource.size() == 0);
        $(R.id.group_exhibition_res_bar).gone(mAdapterResource.size() == 0);
        // The message header bar is hidden when there are no messages but resources exist.
        $(R.id.group_exhibition_header_bar).gone(mAdapter.isEmpty() && isRess);
        $(R.id.group_exhibition_list_count).text("共" + mAdapter.size() + "条");
        $(R.id.group_exhibition_res_count).text("共" + mAdapterResource.size() + "条");
        mToolbar.setTitle(exhibition.GroupConfig.Name);
    }

    @Override
    public ItemsViewerAdapter<GroupMessage> newAdapter(Context context, List<GroupMessage> list) {
        // Kept in mAdapter because polling and showExhibition read the message list through it.
        mAdapter = new ListGroupMessageAdapter(list);
        return mAdapter;
    }

    private void submitTask(GroupPostMessage domain, List<String> images, List<String> voices) {
        $.task().builder(this)
                .wait(this, "提交")
                .load(() -> {
                    ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
                    Map<String, Object> map = AfJsoner.toMap(domain);
                    if (!mLinksMap.isEmpty()) {
                        String e = domain.content;
                        for (String msg : mLinksMap.keySet()) {
                            e = String.format("%s<br/><a href='%s'>%s</a>", e, mLinksMap.get(msg), msg);
                        }
                        map.put("content", e);
                    }
                    return $.requireBody($.service3.postGroupMessage(mGroup.Id, map, urls).execute()).parser();
                }).exception(false, (throwable) -> {
            // On failure, cancel deletes the local voice and image files; retry calls submitTask
            // again with the same draft and lists.
            $.dialog(GroupExhibitionFragment.this)
                    .showDialog("提交失败", AfExceptionHandler.tip(throwable, "提交失败"), "取消",
                            (di, i) -> {
                                $.deleteVoices(voices);
                                $.deleteImages(images);
                            }, "重试", (di, i) -> {
                        submitTask(domain, images, voices);
                    });
        }).loadSuccess(false, text -> {
            // On success only the voice files are deleted; a String result from the server is
            // shown as the toast, and the list is then refreshed.
            $.deleteVoices(voices);
            if (text instanceof String) {
                makeToastShort(text.toString());
            } else {
                makeToastShort("提交成功");
            }
            onRefresh();
        }).post();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_group_member) {//群成员
            startFragment(GroupMemberFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (item.getItemId() == R.id.menu_group_attendance_clock) {//打卡签到
            startFragment(GroupAttendanceClockFragment.class, "EXTRA_DATA", mGroup);
        } else if (item.getItemId() == R.id.menu_group_named_classes) {//点名
            startFragment(GroupNamedClassesFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (item.getItemId() == R.id.menu_group_leave_request) {//请假申请
            startFragment(GroupLeaveRequestFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (item.getItemId() == R.id.menu_group_attendance_query) {//考勤查询
            // Attendance query opens a manager or a personal view according to TimeType 1 or 2;
            // any other TimeType does nothing.
            if (mExhibition.GroupConfig.TimeType == 1) {
                if (mExhibition.GroupConfig.IsManageRole) {
                    startFragment(GroupAttendanceFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
                } else {
                    startFragment(GroupAttendancePersonalFragment.class, "EXTRA_DATA", mGroup);
                }
            } else if (mExhibition.GroupConfig.TimeType == 2) {
                if (mExhibition.GroupConfig.IsManageRole) {
                    startFragment(GroupAttendanceFlexibleFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
                } else {
                    startFragment(GroupAttendanceDetailPersonFragment.class, "EXTRA_DATA", mGroup);
                }
            }
        } else if (item.getItemId() == R.id.menu_group_message) {//消息记录
            startFragment(GroupMessageReviewFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", mExhibition);
        } else if (item.getItemId() == R.id.menu_group_scan_sign) {//扫码签到
            startFragment(GroupScanListFragment.class, "EXTRA_DATA", mGroup);
        } else if (item.getItemId() == R.id.menu_group_scan_join) {//扫码加群
            startFragment(GroupScanCodeFragment.class, "EXTRA_DATA", mExhibition.GroupConfig);
        } else if (item.getItemId() == R.id.menu_group_remote) {//远程管理
            GroupRemoteFragment fragment = new GroupRemoteFragment();
            // The remote panel cannot be dismissed by back or by touching outside it.
            fragment.setCancelable(false);
            fragment.show(getChildFragmentManager(), "remote");
        } else if (item.getItemId() == R.id.menu_group_exit) {
            $.dialog(this).builder()
                    .title("退出提示").message("退出后你从本社团获取的资源将不可用，确定要退出吗？")
                    .button("点错了", null)
                    .button("退出", (di, i) -> {
                        // After the server confirms the exit, a GroupExitEvent is posted and this
                        // page closes.
                        $.task().builder(this).wait(this, "退出")
                                .working(() -> $.requireBody($.service3.postExitGroup(mGroup.Id).execute()).parser())
                                .success(() -> {
                                    postEvent(new GroupExitEvent(mGroup));
                                    finish();
                                }).post();
                    }).show();
        }
        // Returns false for every item, including ones it handled.
        return false;
    }
}
