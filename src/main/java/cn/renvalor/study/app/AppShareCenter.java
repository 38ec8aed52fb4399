/*
 * Opens a bottom sheet of share targets and runs the share the user picks. Each doShare method
 * builds a listener for its content and passes it, with a menu resource, to a ShareDialogViewer.
 * The viewer turns the menu into a four-column grid inside a BottomDialog. Tapping a cell hands
 * the MenuItem to the listener and then dismisses the dialog. Resource shares open the platform at
 * once and report to the server after a successful result. App shares report to the server first
 * and open the platform only if that report succeeds. Group shares send an image and can schedule
 * a callback.
 */
package cn.renvalor.study.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.fragment.common.SelectUserFragment;
import cn.renvalor.study.model.service.user.ShareUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.resource.Resource;
import cn.renvalor.study.model.service3.resource.ResourceFound;
import cn.renvalor.study.model.service3.resource.ResourceFoundPack;
import cn.renvalor.study.model.service3.resource.ResourceFoundVideo;
import cn.renvalor.study.model.service3.resource.ResourceStudyVideo;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.exception.AfToastException;
import com.andframe.impl.viewer.AfView;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.task.AfHandlerDataTask;
import com.andframe.util.android.AfDensity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.shaohui.bottomdialog.BottomDialog;

public class AppShareCenter {

    /**
     * pager.getActivity() must be a FragmentActivity because of the cast. The viewer gets its
     * dialog only after show() returns, and both of the viewer's dismiss paths check the dialog
     * for null.
     */
    public static void doShareResource(Pager pager, Resource resource) {

        ShareResource share = new ShareResource(pager, resource);
        ShareDialogViewer viewer = new ShareDialogViewer(pager.getContext(), R.menu.menu_share_res, share);
        viewer.setDialog(BottomDialog.create(((FragmentActivity) pager.getActivity()).getSupportFragmentManager())
                .setViewListener(viewer)
                .setLayoutRes(R.layout.fragment_dialog_share)
                .setDimAmount(0.1f)                  // Dialog window dim amount(can change window background color)， value : 0.0f-1.0f.
                .setCancelOutside(true)              // click the external area whether is closed,  default : true
                .setTag("BottomDialog")
                .show()
        );
    }

    public static void doShareApp(Pager pager) {

        ShareApp share = new ShareApp(pager);
        ShareDialogViewer viewer = new ShareDialogViewer(pager.getContext(), R.menu.menu_share_app, share);
        viewer.setDialog(BottomDialog.create(((FragmentActivity) pager.getActivity()).getSupportFragmentManager())
                .setViewListener(viewer)
                .setLayoutRes(R.layout.fragment_dialog_share)
                .setDimAmount(0.1f)                  // Dialog window dim amount(can change window background color)， value : 0.0f-1.0f.
                .setCancelOutside(true)              // click the external area whether is closed,  default : true
                .setTag("BottomDialog")
                .show()
        );
    }

    /**
     * Reuses the app share menu. The runnable may be null, in which case nothing is scheduled
     * after sharing.
     */
    public static void doShareGroup(Pager pager, Bitmap bitmap, GroupData.GroupConfig config, Runnable runnable) {
        ShareGroup share = new ShareGroup(pager, bitmap, config, runnable);
        ShareDialogViewer viewer = new ShareDialogViewer(pager.getContext(), R.menu.menu_share_app, share);
        viewer.setDialog(BottomDialog.create(((FragmentActivity) pager.getActivity()).getSupportFragmentManager())
                .setViewListener(viewer)
                .setLayoutRes(R.layout.fragment_dialog_share)
                .setDimAmount(0.1f)                  // Dialog window dim amount(can change window background color)， value : 0.0f-1.0f.
                .setCancelOutside(true)              // click the external area whether is closed,  default : true
                .setTag("BottomDialog")
                .show()
        );
    }


    /**
     * Shared Umeng callback: toasts on error and on cancel, does nothing on start, and leaves
     * onResult to subclasses.
     */
    private abstract static class ShareUmengBase implements UMShareListener {

        protected final Pager pager;

        ShareUmengBase(Pager pager) {
            this.pager = pager;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Only an object whose exact class is Throwable is wrapped, with its message, in an
            // AfToastException. Subclasses go to AfExceptionHandler.tip as they are, along with
            // the platform-named fallback text.
            if (Throwable.class.equals(throwable.getClass())) {
                throwable = new AfToastException(throwable.getMessage(), throwable);
            }
            pager.makeToastShort(AfExceptionHandler.tip(throwable, share_media + " 分享失败啦"));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            pager.makeToastShort(share_media + " 分享取消了");
        }
    }

    /**
     * Fixed result texts for handlers given to SelectUserFragment.
     */
    private abstract static class ShareResourceBase implements SelectUserFragment.OnDoWidthSelectedUserHandler {

        @Override
        public String getFailMessage() {
            return "分享失败";
        }

        @Override
        public String getSuccessMessage() {
            return "分享成功";
        }
    }


    private static class ShareResource implements ShareDialogViewer.OnShareItemClickListener {

        private final Pager pager;

        private final Resource resource;

        ShareResource(Pager pager, Resource resource) {
            this.pager = pager;
            this.resource = resource;
        }

        @Override
        public void onItemClick(MenuItem item) {
            SHARE_MEDIA share_media = SHARE_MEDIA.QQ;
            // The link is the metadata value followed directly by the Id; for a value P and Id 42
            // the URL is P42.
            String shareUrl = AfApp.get().getMetaData("url.share.res");
            UMWeb web = new UMWeb(shareUrl + resource.Id);
            // Prefixing "" turns a null Name or HeadUrl into the text "null" instead of passing
            // null.
            web.setTitle("" + resource.Name);//标题
            web.setThumb(new UMImage(pager.getContext(), "" + resource.HeadUrl));  //缩略图
            // Only ResourceFound and ResourceFoundPack carry a Memo; other resource types get no
            // description.
            if (resource instanceof ResourceFound){
                web.setDescription("" + ((ResourceFound) resource).Memo);//描述
            } else if (resource instanceof ResourceFoundPack){
                web.setDescription("" + ((ResourceFoundPack) resource).Memo);//描述
            }


            final ShareAction action = new ShareAction(pager.getActivity()).withMedia(web);

            // Type codes 1 to 5 stand for QQ, Qzone, Weibo, WeChat and Moments, and are sent to
            // the server in postResShare. An unrecognised item id keeps the defaults, 1 and QQ.
            int type = 1;
            int id = item.getItemId();
            // An internal share stores its handler in SelectUserFragment's static field and opens
            // the user picker. It returns before any Umeng call, so the web card built above is
            // not used in this branch.
            if (id == R.id.share_interior){
                SelectUserFragment.mHandler = new ShareResourceInterior(resource);
                pager.startFragment(SelectUserFragment.class);
                return;
            } else if (id == R.id.share_qq){
                type = 1;
                share_media = SHARE_MEDIA.QQ;
            } else if (id == R.id.share_qzone){
                type = 2;
                share_media = SHARE_MEDIA.QZONE;
            } else if (id == R.id.share_weibo){
                type = 3;
                share_media = SHARE_MEDIA.SINA;
            } else if (id == R.id.share_wechat){
                type = 4;
                share_media = SHARE_MEDIA.WEIXIN;
            } else if (id == R.id.share_moments){
                type = 5;
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
            }

            // Video resources get a video item on the same action, after the web card.
            if ((resource instanceof ResourceFoundVideo) || (resource instanceof ResourceStudyVideo)){
                //创建视频资源
                UMVideo video = new UMVideo(resource.Url);
                video.setTitle(resource.Name);//视频的标题
                // Inside the video branch only ResourceFound supplies a description.
                if (resource instanceof ResourceFound){
                    video.setDescription(((ResourceFound) resource).Memo);//视频的描述
                }
                action.withMedia(video);
            }

            action.setPlatform(share_media);
            // The callback carries the same type code, so the server record matches the chosen
            // platform.
            action.setCallback(new ShareResourceUmeng(pager, resource, type));
            action.share();
        }
    }

    private static class ShareResourceUmeng extends ShareUmengBase {

        private final Resource resource;
        private final int type;

        ShareResourceUmeng(Pager pager, Resource resource, int type) {
            super(pager);
            this.resource = resource;
            this.type = type;
        }

        @Override
        public void onResult(final SHARE_MEDIA share_media) {
            pager.postTask(new AfHandlerDataTask<String>(){
                @Override
                protected void onHandle(String data) {
                    // The server's reply is added to the toast only when it is not empty; for a
                    // reply "+5" the toast reads "<platform> 分享成功啦!+5".
                    if (TextUtils.isEmpty(data)) {
                        pager.makeToastShort(share_media + " 分享成功啦!");
                    } else {
                        pager.makeToastShort(share_media + " 分享成功啦!" + data);
                    }
                }

                @Override
                protected String onLoadData() throws Exception {
                    return $.service.postResShare(type, resource.Id);
                }
            });
        }
    }

    /**
     * Handler that SelectUserFragment calls with the chosen users to share the resource inside the
     * app.
     */
    private static class ShareResourceInterior extends ShareResourceBase {

        private Resource resource;

        ShareResourceInterior(Resource resource) {
            this.resource = resource;
        }


        @Override
        public void doWidthSelectedUser(List<ShareUser> users) throws Exception {
            // Joins the user ids with commas; users 7 and 9 give "7,9", and an empty list gives
            // "".
            String touids = TextUtils.join(",", $.query(users).map(shareUser -> shareUser.UserId));
            $.requireBody($.service3.postResInShare(resource.Id, touids).execute()).parser();
        }
    }

    private static class ShareApp implements ShareDialogViewer.OnShareItemClickListener {

        private Pager pager;

        ShareApp(Pager pager) {
            this.pager = pager;
        }

        @Override
        public void onItemClick(MenuItem item) {
            SHARE_MEDIA platform = SHARE_MEDIA.QQ;
            int type = 1;
            // A new random UUID for each tap goes both into the link and into the server request,
            // which ties the two together.
            final String shareId = UUID.randomUUID().toString();
            String shareUrl = App.app().getMetaData("url.share.app");
            UMWeb web = new UMWeb(shareUrl + shareId);
            web.setTitle($.label.getStringShareTitle());//标题
            web.setThumb(new UMImage(pager.getContext(), R.mipmap.ty_logo_256));  //缩略图
            web.setDescription($.label.getStringShareDetail());//描述


            final ShareAction action = new ShareAction(pager.getActivity()).withMedia(web);

            // Same mapping of item ids to platform and type code as for resources. There is no
            // internal branch, and unknown ids fall back to QQ and 1.
            int id = item.getItemId();
            if (id == R.id.share_qq) {
                platform = SHARE_MEDIA.QQ;
                type = 1;
            } else if (id == R.id.share_qzone) {
                platform = SHARE_MEDIA.QZONE;
                type = 2;
            } else if (id == R.id.share_weibo) {
                platform = SHARE_MEDIA.SINA;
                type = 3;
            } else if (id == R.id.share_wechat) {
                platform = SHARE_MEDIA.WEIXIN;
                type = 4;
            } else if (id == R.id.share_moments) {
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                type = 5;
            }

            // Effectively final copies so the anonymous task can read them.
            final SHARE_MEDIA finalShare_media = platform;
            final int finalType = type;
            pager.postTask(new AfHandlerDataTask<String>(){
                @Override
                protected void onHandle(final String data) {
                    // Only a successful server call refreshes the user info and opens the
                    // platform; if it fails, no share happens at all.
                    if (success()) {
                        App.app().requestUpdateUserInfo();
                        action.setPlatform(finalShare_media).setCallback(new ShareUmengBase(pager) {

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // data is the msg text from the server reply, shown after the
                                // success text when it is not empty.
                                if (TextUtils.isEmpty(data)) {
                                    pager.makeToastShort(share_media + " 分享成功啦!");
                                } else {
                                    pager.makeToastShort(share_media + " 分享成功啦!" + data);
                                }
                            }
                        }).share();
                    }
                }

                @Override
                protected String onLoadData() throws Exception {
                    return $.requireBody($.service3.postAppShare(finalType, shareId).execute()).verify().msg;
                }
            });
        }
    }

    private static class ShareGroup implements ShareDialogViewer.OnShareItemClickListener {

        private Pager pager;
        private Bitmap bitmap;
        private GroupData.GroupConfig group;
        private Runnable runnable;

        ShareGroup(Pager pager, Bitmap bitmap, GroupData.GroupConfig group, Runnable runnable) {
            this.pager = pager;
            this.bitmap = bitmap;
            this.group = group;
            this.runnable = runnable;
        }

        @Override
        public void onItemClick(MenuItem item) {
            SHARE_MEDIA platform = SHARE_MEDIA.QQ;

            // Needs a logged-in user, because getLoginUser().Name is read directly.
            final ShareAction action = new ShareAction(pager.getActivity()).withSubject(group.Name).withText(App.app().getLoginUser().Name + "邀请您加入班组").withMedia(new UMImage(pager.getContext(), bitmap));

            int id = item.getItemId();
            if (id == R.id.share_qq) {
                platform = SHARE_MEDIA.QQ;
            } else if (id == R.id.share_qzone) {
                platform = SHARE_MEDIA.QZONE;
            } else if (id == R.id.share_weibo) {
                platform = SHARE_MEDIA.SINA;
            } else if (id == R.id.share_wechat) {
                platform = SHARE_MEDIA.WEIXIN;
            } else if (id == R.id.share_moments) {
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
            }
            // No callback is set here, so the result is neither reported to the server nor shown
            // in a toast.
            action.setPlatform(platform).share();
            // The runnable is scheduled 2000 ms after share() is called, whatever the share's
            // outcome.
            if (runnable != null){
                $.dispatch(2000L,runnable);
            }
        }
    }


    /**
     * Acts as the BottomDialog's view listener: binds the dialog layout, fills its grid from a
     * menu resource, and sends taps to the given listener.
     */
    private static class ShareDialogViewer implements BottomDialog.ViewListener {

        private DialogFragment dialog;
        private final Context context;
        private final int meunId;
        /**
         * Used both as the grid span and as the divisor of screen width for each cell.
         */
        private int column = 4;
        @BindView
        private RecyclerView mRecyclerView;

        private AfListAdapter<MenuItem> mAdapter;

        private OnShareItemClickListener mListener;

        ShareDialogViewer(Context context, int meunId, OnShareItemClickListener listener) {
            this.context = context;
            this.meunId = meunId;
            this.mListener = listener;
        }

        public void setDialog(DialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void bindView(View v) {
            Injecter.doInject(this, context);
            ViewBinder.doBind(this, new AfView(v));
        }

        @BindViewCreated
        private void onViewCreated() {
            inflateMenu(meunId);
        }

        /**
         * Dismisses without calling the listener, so nothing is shared.
         */
        @BindClick(R.id.dialog_cancel)
        private void onCancelClick() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Inflates the menu XML into a standalone MenuBuilder so its items can be listed without
         * an activity menu, keeping their order.
         */
        void inflateMenu(int menuRes) {
            MenuBuilder menu = new MenuBuilder(context);
            SupportMenuInflater menuInflater = new SupportMenuInflater(context);
            menuInflater.inflate(menuRes, menu);
            List<MenuItem> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                items.add(menu.getItem(i));
            }
            addItems(items);
        }

        void addItems(List<MenuItem> items) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, column));
            ItemsRecyclerViewWrapper wrapper = new ItemsRecyclerViewWrapper(mRecyclerView);
            // The click reads mAdapter, which is assigned below before the adapter is attached;
            // the listener runs first and the dialog is dismissed afterwards.
            wrapper.setOnItemClickListener((parent, v1, position, id) -> {
                // 分享
                if (mListener != null) {
                    mListener.onItemClick(mAdapter.get(position));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
            mAdapter = new AfListAdapter<MenuItem>(items) {

                @Override
                public ItemViewer<MenuItem> newItemViewer(int viewType) {
                    return new AfItemViewer<MenuItem>() {
                        @Override
                        public void onBinding(MenuItem t, int position) {
                            // Gives each icon a fixed 45dp square bounds so drawableTop draws
                            // every cell at the same size.
                            int size = AfDensity.dp2px(45f);
                            t.getIcon().setBounds(0, 0, size, size);
                            $().drawableTop(t.getIcon()).text(t.getTitle());
                        }

                        @Override
                        protected View onCreateView(ViewGroup parent, Context context) {
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Each cell is a quarter of the screen width, for example 270 px on a
                            // 1080 px screen, and 90dp tall.
                            lp.width = AfDensity.getWidthPixels() / column;
                            lp.height = AfDensity.dp2px(90f);
                            View view = $.query(new TextView(context)).gravity(Gravity.CENTER)
                                    .maxLines(1).textColorId(R.color.colorTextContent).textSizeId(R.dimen.dimenTextSmall)
                                    .padding(5f).background(R.drawable.af_selector_background).view();
                            // Layout params are applied only when the query returns a view.
                            if (view != null) {
                                view.setLayoutParams(lp);
                            }
                            return view;
                        }
                    };
                }
            };
            wrapper.setAdapter(mAdapter);

        }

        /**
         * Receives the MenuItem of the tapped grid cell.
         */
        public interface OnShareItemClickListener {
            void onItemClick(MenuItem item);
        }
    }
}
