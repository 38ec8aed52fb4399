/*
 * Plays a video resource, shows its detail tabs in a ViewPager kept in step with a radio group,
 * and reports watched spans to the server. The player's progress callbacks drive the shared
 * markers lastTime, lastSendTime and lastProgressTime. A span is posted every 60 seconds of
 * progress, and seeking, the end of playback and destruction post whatever is left. An exercise
 * whose point time is crossed opens over the video and sets examine, which stays set until a
 * matching ContinueLearningEvent clears it. Failed uploads are handed to $.queue, and directory
 * lists returned by the server are rebroadcast as events.
 */
package cn.renvalor.study.fragment.resource.video;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ContinueLearningEvent;
import cn.renvalor.study.event.video.VideoPlayUpdatedEvent;
import cn.renvalor.study.event.video.VideoPliedEvent;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.bottom.BottomAttachmentFragment;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;
import cn.renvalor.study.fragment.example.study.ExampleInStudyFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.ExamInStudy;
import cn.renvalor.study.model.service3.resource.ResourceStudy;

import com.andframe.adapter.pager.AfPagerFragmentAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindView;
import com.andframe.feature.AfIntent;
import com.andframe.model.Page;
import com.andframe.util.android.AfDensity;
import com.andframe.util.java.AfDateFormat;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.UMShareAPI;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_video_play)
public class DetailVideoPlayFragment extends DetailVideoBaseFragment<ResourceStudy> implements VideoPlayer.ProgressListener {

    public static final String TAG = "VideoPlay";

    @BindView
    private ViewPager mViewPager;
    private AfPagerFragmentAdapter mAdapter;

    /**
     * Optional start position in seconds; it is multiplied by 1000 for the player and reset to 0
     * once used.
     */
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private int mPosition = 0;

    /**
     * Set on AUTO_COMPLETE and never cleared here; once set, onPlayClick no longer offers to
     * resume from the remembered position.
     */
    private boolean mOnAutoCompleted = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        //监听视频播放状态
        mVideoPlayer.setProgressChangedListener(this);
        // Pages follow DetailTab declaration order, so page index equals enum ordinal; the
        // radio-to-page mapping in both directions relies on this.
        mViewPager.setAdapter(this.mAdapter = new AfPagerFragmentAdapter(getChildFragmentManager(),
                DetailTab.fragments()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onBindResourceDetailPager(position);
                if (position < DetailTab.values().length) {
                    $(DetailTab.values()[position].radioId).checked(true);
                }
            }
        });

        // The page listener fires only on changes, so the page shown first is bound here.
        onBindResourceDetailPager(mViewPager.getCurrentItem());
    }

    /**
     * Shows the bottom input bar only for pages implementing ResourceDetailPager and routes its
     * click to that page; for any other page the bar's visibility and click handler are left as
     * they were.
     */
    private void onBindResourceDetailPager(int position) {
        Fragment fragment = this.mAdapter.getItem(position);
        if (fragment instanceof ResourceDetailPager) {
            $(R.id.bottomInputBar).visible(((ResourceDetailPager) fragment).needInputBar());
            $(R.id.bottomInputBar).clicked(v -> {
                ((ResourceDetailPager) fragment).showInputBar();
            });
        }
    }

    /**
     * lastTime is the last reported second, lastSendTime the start of the span not yet posted,
     * lastProgressTime the highest second already checked for exercise points, and examine is true
     * while an exercise is open.
     */
    long lastTime = 0;
    long lastSendTime = 0;
    long lastProgressTime = 0;
    boolean examine = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes the unsent span when more than 5 seconds long, e.g. lastSendTime 120 and
        // lastTime 130 post (120, 10); once onPlayEnded has run, lastSendTime equals TimeLen and
        // nothing is posted.
        if (mResData != null && mResData.TimeLen != lastSendTime) {
            long length = lastTime - lastSendTime;
            if (length > 5) {
                postPlayRecord(lastSendTime, length);
            }
        }
        // Raised only when a nonzero send start was recorded.
        if (lastSendTime > 0) {
            postEvent(new VideoPliedEvent());
        }
    }

    private enum DetailTab {

        comment(R.id.detail_comment, DetailVideoChildCommentFragment.class),

        question(R.id.detail_question, DetailVideoChildQuestionFragment.class),

        directory(R.id.detail_directory, DetailVideoChildDirectoryFragment.class),

        notes(R.id.detail_notes, DetailVideoChildNotesFragment.class);

        public final int radioId;
        public final Class<? extends Fragment> fragmentClass;

        DetailTab(int radioId, Class<? extends Fragment> fragmentClass) {
            this.radioId = radioId;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Builds the page class array in ordinal order for the adapter.
         */
        public static Class<? extends Fragment>[] fragments() {
            DetailTab[] tabs = DetailTab.values();
            Class<? extends Fragment>[] fragments = new Class[tabs.length];
            for (int i = 0; i < tabs.length; i++) {
                fragments[i] = tabs[i].fragmentClass;
            }
            return fragments;
        }
    }

    @BindCheckedChangeGroup(R.id.detail_tab_group)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Finds the tab whose radio id was checked and binds and shows the page at that ordinal.
        for (int i = 0; i < DetailTab.values().length; i++) {
            if (DetailTab.values()[i].radioId == checkedId) {
                onBindResourceDetailPager(i);
                mViewPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(AfIntent data, int requestCode, int resultCode) {
        super.onActivityResult(data, requestCode, resultCode);
        // Forwards the result to the share SDK; requireNonNull throws if the fragment is detached.
        UMShareAPI.get(Objects.requireNonNull(getActivity())).onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ContinueLearningEvent event) {
        // Clearing examine re-enables exercise checks in onProgressChanged; playback resumes only
        // for this resource and only if paused.
        this.examine = false;
        if (TextUtils.equals(event.resId, this.mResId) && !mVideoPlayer.isPlaying()) {
            mVideoPlayer.resume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(VideoSkipRequestEvent event) {
        if (TextUtils.equals(event.resId, this.mResId)) {
            // A forced skip always seeks; otherwise seeking is refused for order-only resources.
            // event.position is in seconds.
            if (event.force || !mResData.IsOnlyOrderPlay) {
                seekTo(event.position * 1000);
            }
        }
    }

    @Override
    protected void onPlayClick() {
        if (mResData == null) {
            this.makeToastShort("视频资源加载失败");
            onRefresh();
        } else if (this.mPosition > 0) {
            // Both markers start at the chosen second, so earlier time is neither reported nor
            // checked for exercises.
            lastSendTime = lastProgressTime = this.mPosition;
            mVideoPlayer.play(this.mResData.Url, mResName, this.mPosition * 1000);
            this.mPosition = 0;
            mAppBarLayout.setExpanded(true, true);
        } else if (mResData.LastPlayTime > 0 && !mResData.IsPlayOver && !mOnAutoCompleted) {
            String time = AfDateFormat.formatDuration(mResData.LastPlayTime);
            $.dialog(this).showKeyDialog("记忆播放", 0, "记忆播放", "您上次观看到" + time + ", 是否从上次播放点开始播放？",
                    "记忆播放", (dialog, which) -> {
                        lastSendTime = lastProgressTime = mResData.LastPlayTime;
                        mVideoPlayer.play(this.mResData.Url, mResName, mResData.LastPlayTime * 1000);
                        mAppBarLayout.setExpanded(true, true);
                    }, "重头播放", (dialog, which) -> super.onPlayClick());
        } else {
            super.onPlayClick();
        }
    }

    @Override
    public ResourceStudy onTaskLoading() throws Exception {
        // Loads the video detail with the first page of 50 items.
        return $.requireBody($.service3.getResDetailVideo(mResId,
                mPackId, mGroupId, ServicePage.from(new Page(50, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceStudy result) {
        super.onTaskLoaded(result);

        mVideoPlayer.setOnlyOrderPlay(result.IsOnlyOrderPlay);

        $(R.id.detail_play_count).text("播放\n%d", result.PlayCount);

        //习题
        if (result.ExerCount > 0) {
            // Shows answered/total exercises and opens the exercise screen with EXTRA_MAIN 2 on
            // click.
            $(R.id.detail_exam_count)
                    .html("习题<br/><font color='#%s'>%d/%d</font>", com.andframe.R.color.colorPrimary, result.Count, result.ExerCount)
                    .clicked(v -> startFragment(ExampleFrameFragment.class, "EXTRA_DATA", result.Id, "EXTRA_MAIN", 2));
        } else {
            // Passing null clears a click handler left over from an earlier load.
            $(R.id.detail_exam_count).text("习题\n%d", result.ExerCount).clicked(null);
        }

        if (result.hasAttaches()) {
            $(R.id.detail_attach_count)
                    .html("附件<br/><font color='#%s'>%d</font>", com.andframe.R.color.colorPrimary, result.countAttach())
                    .clicked(v -> {
                        BottomSheetDialogActivity.start(this, BottomAttachmentFragment.class, "EXTRA_DATA", result.attaches());
                    });
        } else {
            $(R.id.detail_attach_count).text("附件\n%d", result.countAttach()).clicked(null);
        }

        // Starts at the extra position without resetting mPosition; the first progress callback
        // then clears it and pauses the player.
        if (this.mPosition > 0) {
            lastSendTime = lastProgressTime = this.mPosition;
            mVideoPlayer.play(this.mResData.Url, mResName, this.mPosition * 1000);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    @Override
    protected void setNestedScrollingEnabled(boolean enable) {
        // Resizes only on an actual change; when disabled, the pager fills the screen below its
        // top, minus the input bar if the current page uses it.
        if (this.mNestedScrollingEnabled != enable) {
            if (enable) {
                $(mViewPager).height(ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (mAdapter.getItem(mViewPager.getCurrentItem()) instanceof ResourceDetailPager) {
                $(mViewPager).height(AfDensity.getHeightPixels() - mViewPager.getTop()
                        - $(R.id.bottomInputBar).height());
            } else {
                $(mViewPager).height(AfDensity.getHeightPixels() - mViewPager.getTop());
            }
        }
        super.setNestedScrollingEnabled(enable);
    }

    @Override
    public void onProgressChanged(int position, long duration, long currentPosition) {
        // lastTime is updated before the null check so onDestroy and onSeekTo can use it even
        // without data.
        long secs = duration / 1000;
        lastTime = secs;
        if (mResData == null) {
            return;
        }
        if (mPosition > 0) {
            mPosition = 0;
            mVideoPlayer.pause();
        }
        // Posts one span per 60 seconds, e.g. lastSendTime 0 and secs 60 post (0, 60) and move the
        // start to 60.
        if (lastSendTime <= secs - 60) {
            postPlayRecord(lastSendTime, secs - lastSendTime);
            lastSendTime = secs;
        }
        if (!examine && mResData.hasExams()) {
            for (ExamInStudy exam : mResData.exams()) {
                // An exercise fires when its PointTime lies in (lastProgressTime, secs]; moving
                // lastProgressTime past it stops it from firing again.
                if (exam.PointTime > lastProgressTime && exam.PointTime <= secs) {
                    lastProgressTime = exam.PointTime + 1;
                    if (mVideoPlayer.isFullScreen()){
                        mVideoPlayer.quitFullscreen();
                    }
                    // Seeks back if playback overshot by more than 2 s, e.g. PointTime 30 and secs
                    // 34 seek to 30000 ms.
                    if (secs > exam.PointTime + 2) {
                        mVideoPlayer.seekTo(exam.PointTime * 1000);
                    }
                    examine = true;
                    ExampleInStudyFragment.start(this, exam, mResData);
                    // Stops at the first exercise found; lastProgressTime is not advanced to secs
                    // in this case.
                    return;
                }
            }
            // lastProgressTime never moves backwards, so exercises already passed do not fire
            // again after rewinding.
            if (secs > lastProgressTime) {
                lastProgressTime = secs;
            }
        }
    }

    @Override
    public void onPlayEnded(long position) {
        // Posts the remainder up to TimeLen and marks it sent, so onDestroy posts nothing more.
        long length = mResData.TimeLen - lastSendTime;
        if (length > 0) {
            postPlayRecord(lastSendTime, length);
            lastSendTime = mResData.TimeLen;
        }
    }

    @Override
    public void onSeekTo(long time) {
        // Posts the span watched before the seek when longer than 5 seconds, then restarts
        // counting from the seek target in seconds.
        long length = lastTime - lastSendTime;
        if (length > 5) {
            postPlayRecord(lastSendTime, length);
        }
        lastSendTime = time / 1000;
    }

    private void reloadDirs(List<Directory> directories) {
        // Broadcasts only a non-empty list, and only while the fragment is not recycled.
        if (directories != null && directories.size() > 0 && !isRecycled()) {
            $.event().post(new VideoPlayUpdatedEvent(mResId, directories));
        }
    }

    @Override
    public void onEvent(VideoPlayer.Event event, Object arg, boolean data) {
        super.onEvent(event, arg, data);
        if (event == VideoPlayer.Event.AUTO_COMPLETE) {
            this.mOnAutoCompleted = true;
        }
    }

    @Override
    public boolean onTryPlayEnded() {
        return false;
    }

    private void postPlayRecord(long start, long length) {
        // Runs the upload as a background task; on failure the span is logged and stored with
        // $.queue.putVideo, and on success it is only logged.
        $.task().builder(this)
                .working(() -> reloadDirs($.service3.updatePlayRecord(mResId, start, length, mPackId)))
                .exception(e -> {
                    Logger.t(TAG).d(String.format(Locale.CHINA, "更新视频播放记录失败[start=%d length=%d]：%s",
                            start, length, e.getMessage()));
                    $.queue.putVideo(mResId, mPackId, start, length);
                })
                .success(() -> Logger.t(TAG).d(String.format(Locale.CHINA,
                        "更新视频播放记录成功[start=%d length=%d]", start, length)))
                .post();
    }
}
