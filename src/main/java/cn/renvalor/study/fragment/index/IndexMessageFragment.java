/*
 * Builds the message tab and a search screen for messages. The host fragment skips its own load
 * task and, on its first switch-in, inserts MessageListFragment, which loads the user's messages
 * page by page. Tapping an actionable message opens a bottom input dialog, sometimes with a picker
 * panel for a score, level, approval or audit choice. The reply is validated, its images and
 * voices are uploaded, and then it is posted. Other messages open their attachment. The picked
 * value lives in selectValue, shared by the picker callbacks, the validation and submitTask.
 * IndexMessageFindFragment reuses the list and adds a query.
 */
package cn.renvalor.study.fragment.index;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMessageAdapter;
import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.message.Message;
import cn.renvalor.study.model.service3.message.MessageAction;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.mark.MarkCache;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.viewer.ViewerWrapper;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.List;
import java.util.Locale;

/**
 * 消息
 */
@BindTitleBarMenu(R.menu.menu_index_find)
@BindLayout(R.layout.fragment_index_message)
public class IndexMessageFragment extends IndexBaseFragment {

    /**
     * Stops the helper from running the load task when the view is created. The content comes from
     * the child list added in onFirstSwitchOver.
     */
    @Override
    public View findContentView() {
        mHelper.setLoadTaskOnViewCreated(false);
        return null;
    }

    @Override
    protected void onFirstSwitchOver() {
        // The list child is created on the first switch-in only, replacing whatever is in
        // mine_frame.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.mine_frame, new MessageListFragment())
                .commit();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item opens the search screen. Returning true consumes the click.
        startFragment(IndexMessageFindFragment.class);
        return true;
    }

    @MarkCache
    @BindLayout(R.layout.fragment_message_list)
    public static class MessageListFragment extends ApItemsFragment<Message> {

        /**
         * Value picked in the panel. 0 means nothing picked. Score and level store position+1 and
         * approve and audit store position+2. Each message click resets it, except the score
         * preset of 60.
         */
        private int selectValue;
        private View mPanelView;

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // The panel is kept in mPanelView and later given to the dialog through setView, with
            // only the bar for the current action visible.
            mPanelView = $(R.id.message_panel).breakView();
            ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mPanelView)).setSmart(true);
            // Labels "1分" to "100分". Label i is i+1 points, so selectValue = position + 1 matches
            // the visible number.
            String[] scores = new String[100];
            for (int i = 0; i < scores.length; i++) {
                scores[i] = String.format(Locale.CHINA, "%d分", i + 1);
            }
            binder.select(R.id.message_panel_score, scores)
                    .bind((bar, strings, position) -> selectValue = position + 1);
            binder.select(R.id.message_panel_level, MessageAction.Action.Evaluation.selects)
                    .bind((bar, strings, position) -> selectValue = position + 1);
            binder.select(R.id.message_panel_approve, MessageAction.Action.Approve.selects)
                    .bind((bar, strings, position) -> selectValue = position + 2);
            binder.select(R.id.message_panel_audit, MessageAction.Action.Audit.selects)
                    .bind((bar, strings, position) -> selectValue = position + 2);
        }

        @Override
        public String getCacheKey(MarkCache cache) {
            String key = super.getCacheKey(cache);
            // Adds the login user's id to the cache key, so each user's cached list is separate.
            return key + App.app().getLoginUser().UserId;
        }

        @Override
        public List<Message> onTaskLoadList(Paging paging) throws Exception {
            // Sends an empty query string. IndexMessageFindFragment overrides this to send the
            // search text.
            return $.requireBody($.service3.listMyMessage("", ServicePage.from(paging))
                    .execute())
                    .parser();
        }

        @Override
        public ItemViewer<Message> newItemViewer(int viewType) {
            return new ListMessageAdapter.MessageItem();
        }

        @Override
        public void onItemClick(Message message, int position) {
            // Only enabled actions open the reply dialog. Other messages open the body's
            // attachment, or else the quoted message's attachment, or do nothing.
            if (message.getAction().isEnable()) {
                BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
                builder.setHint("内容至少8个字");
                if (message.getAction() == MessageAction.Action.Evaluation) {
                    selectValue = 0;
                    // An Evaluation with Option 2 shows a picker. CheckType 1 shows the level bar
                    // with nothing picked. Any other CheckType shows the score bar preset to
                    // "60分", and selectValue 60 matches that label (position 59 + 1). Other
                    // options get only a title and no panel.
                    if (message.Action.GroupInfo.Option == 2) {
                        if (message.Action.GroupInfo.CheckType == 1) {
                            $(mPanelView).query(R.id.message_panel_level).text("").toPrev().text(message.getActionTitle()).toParent().visible();
                            $(mPanelView).query(R.id.message_panel_approve_bar, R.id.message_panel_score_bar, R.id.message_panel_audit_bar).gone();
                        } else {
                            selectValue = 60;
                            $(mPanelView).query(R.id.message_panel_score).text("60分").toPrev().text(message.getActionTitle()).toParent().visible();
                            $(mPanelView).query(R.id.message_panel_approve_bar, R.id.message_panel_audit_bar, R.id.message_panel_level_bar).gone();
                        }
                        builder.setView(mPanelView);
                    } else {
                        builder.setTitle(message.getActionTitle());
                    }
                } else if (message.getAction() == MessageAction.Action.Approve) {
                    selectValue = 0;
                    $(mPanelView).query(R.id.message_panel_approve).text("").toPrev().text(message.getActionTitle()).toParent().visible();
                    $(mPanelView).query(R.id.message_panel_score_bar, R.id.message_panel_audit_bar, R.id.message_panel_level_bar).gone();
                    builder.setView(mPanelView);
                } else if (message.getAction() == MessageAction.Action.Audit) {
                    selectValue = 0;
                    $(mPanelView).query(R.id.message_panel_audit).text("").toPrev().text(message.getActionTitle()).toParent().visible();
                    $(mPanelView).query(R.id.message_panel_approve_bar, R.id.message_panel_score_bar, R.id.message_panel_level_bar).gone();
                    builder.setView(mPanelView);
                } else {
                    builder.setTitle(message.getActionTitle());
                }
                // Checks run in order. No text and no voices is rejected. Text of 1 to 7
                // characters is rejected. An action that needs a pick with selectValue still 0 is
                // rejected, except an Evaluation whose Option is not 2, which shows no picker.
                // Example: an Approve reply of 10 characters with nothing picked fails the third
                // check. A reply that passes uploads its files first, and submitTask gets the
                // uploaded results.
                builder.setListener((images, voices, text, grade, recordPosition, share) -> {
                    if (TextUtils.isEmpty(text) && voices.size() == 0) {
                        makeToastShort("请先输入内容");
                        return false;
                    } else if (text.length() > 0 && text.length() < 8) {
                        makeToastShort("内容不能少于8个字符");
                        return false;
                    } else if (message.getAction().needSelect() && selectValue == 0 && (message.getAction() != MessageAction.Action.Evaluation || message.Action.GroupInfo.Option == 2)) {
                        makeToastShort("请先选择" + message.getActionTitle());
                        return false;
                    } else {
                        $.uploadTask(this, UploadFileType.msg_answer, images, voices, (imgs, vos) -> {
                            submitTask(message, text, imgs, vos);
                        });
                        return true;
                    }
                });
                builder.show(getChildFragmentManager());
            } else {
                if (message.MsgBody.Attachment != null) {
                    message.MsgBody.Attachment.startPager(this);
                } else if (message.Quote != null && message.Quote.Attachment != null) {
                    message.Quote.Attachment.startPager(this);
                }
            }
        }

        /**
         * Posts the reply with a wait dialog. selectValue is read when the task runs, not when the
         * dialog was confirmed. Option is 0 when the action has no GroupInfo. On failure, "取消"
         * deletes the cached voices and images, and "重试" calls submitTask again with the same
         * uploaded lists, without uploading again. On success, the list reloads and the cached
         * voices are deleted.
         */
        private void submitTask(Message message, String text, List<String> images, List<String> voices) {
            $.task().builder(this)
                    .wait(this, "提交")
                    .working(() -> {
                        int option = message.Action.GroupInfo == null ? 0 : message.Action.GroupInfo.Option;
                        ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
                        $.requireBody($.service3.postMsgReply(
                                message.MsgBody.Id,
                                text,
                                message.Action.Code,
                                option,
                                selectValue,
                                urls
                        ).execute()).parser();
                    })
                    .exception(false, e -> $.dialog(this).showDialog("提交失败",
                            AfExceptionHandler.tip(e,"提交失败"), "取消", (dialog, which) -> {
                                // 删除已缓存的音频和图片
                                $.deleteVoices(voices);
                                $.deleteImages(images);
                            },"重试", (dialog, which) -> {
                                submitTask(message, text, images, voices);
                            }))
                    .success(() -> {
                        onRefresh();
                        // 删除已缓存音频
                        $.deleteVoices(voices);
                    })
                    .post();
        }

    }

    @StatusEmpty(message = "没有符合条件的消息")
    @StatusBarPaddingType(Toolbar.class)
    @BindLayout(R.layout.fragment_message_list_find)
    public static class IndexMessageFindFragment extends MessageListFragment {

        /**
         * Optional search text passed in as EXTRA_DATA. It stays empty when absent, which lists
         * without a filter.
         */
        @InjectExtra(necessary = false, value = "EXTRA_DATA")
        private String mQueryText = "";
        @BindViewModule
        private ModuleTitleSearchBar mSearchLayout;

        @Override
        public void onViewCreated() {
            // Focus and the initial query are set before the inherited setup runs. That setup also
            // wires the picker panel this subclass still uses for replies.
            $(R.id.mtsl_search).requestFocus();
            mSearchLayout.setQueryText(mQueryText);
            super.onViewCreated();
            // A search click stores the new text and reloads, so onTaskLoadList sends the new
            // query.
            mSearchLayout.setOnSearchClickListener(v -> {
                mQueryText = mSearchLayout.getQueryText();
                onRefresh();
            });
        }


        @Override
        public List<Message> onTaskLoadList(Paging paging) throws Exception {
            return $.requireBody($.service3.listMyMessage(mQueryText, ServicePage.from(paging))
                    .execute()).parser();
        }
    }

}
