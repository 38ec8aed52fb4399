/*
 * Plays a study video, shows four detail tabs in a ViewPager kept in step with a radio group, and
 * reports watched time to the service in seconds. Playback progress flows through
 * onProgressChanged, onSeekTo, onPlayEnded and onDestroy, which share lastSendTime (start of the
 * segment not yet posted) and lastTime (latest position). These cut the watched time into segments
 * for postPlayRecord, which queues any segment whose upload fails. The same progress callback
 * pauses at exam points, tracked by lastProgressTime and the examine flag, and opens an exam
 * screen until a ContinueLearningEvent resumes playback.
 */
package cn.renvalor.study.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RadioGroup;

import cn.renvalor.study.$;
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
import cn.renvalor.study.fragment.resource.video.DetailVideoChildCommentFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildDirectoryFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildNotesFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildQuestionFragment;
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
public class VideoStudyActivity extends VideoBaseActivity<ResourceStudy> implements VideoPlayer.ProgressListener {
    public static final String TAG = "VideoPlay";
    @InjectExtra(necessary = false, value = "EXTRA_PACK")
    private String mPackId;
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    private String mGroupId;

    /**
     * Start position in seconds from the launching intent; 0 means none, and playback code resets
     * it to 0 once it has been used.
     */
    @InjectExtra(necessary = false, value = "EXTRA_INDEX")
    private int mPosition = 0;
    /**
     * Set on the player's AUTO_COMPLETE event; once true, onPlayClick no longer offers to resume
     * from the saved position.
     */
    private boolean mOnAutoCompleted = false;

    @BindView
    private ViewPager mViewPager;
    private AfPagerFragmentAdapter mAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mVideoPlayer.setProgressChangedListener(this);

        // The adapter takes its fragments in DetailTab declaration order, so pager index i always
        // matches DetailTab.values()[i] and its radio button.
        mViewPager.setAdapter(mAdapter = new AfPagerFragmentAdapter(getSupportFragmentManager(), DetailTab.fragments()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                VideoStudyActivity.this.onBindResourceDetailPager(position);
                // The bounds check keeps a pager position beyond the tab list from throwing when
                // the radio button is looked up.
                if (position < DetailTab.values().length) {
                    $(DetailTab.values()[position].radioId).checked(true);
                }
            }
        });
        // Binds the initially shown page directly, since the page listener is only registered here
        // and does not report that page.
        onBindResourceDetailPager(mViewPager.getCurrentItem());
    }

    /**
     * Shows or hides the bottom input bar according to the page's needInputBar and routes its
     * clicks to that page; for a page that is not a ResourceDetailPager the bar keeps its previous
     * state.
     */
    private void onBindResourceDetailPager(int position) {
        Fragment fragment = mAdapter.getItem(position);
        if (fragment instanceof ResourceDetailPager) {
            $(R.id.bottomInputBar).visible(((ResourceDetailPager) fragment).needInputBar());
            $(R.id.bottomInputBar).clicked(v -> ((ResourceDetailPager) fragment).showInputBar());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes the unsent segment unless onPlayEnded already advanced lastSendTime to TimeLen;
        // segments of 5 seconds or less are dropped. Example: lastSendTime 120, lastTime 150 posts
        // start 120, length 30.
        if (mResData != null && mResData.TimeLen != lastSendTime) {
            long length = lastTime - lastSendTime;
            if (length > 5) {
                postPlayRecord(lastSendTime, length);
            }
        }
        // lastSendTime is above 0 only if playback started from a saved or given point or a
        // segment boundary has passed, so VideoPliedEvent marks that something was watched.
        if (lastSendTime > 0) {
            postEvent(new VideoPliedEvent());
        }
    }

    @BindCheckedChangeGroup(R.id.modules_radio_group)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id back to its tab index; the bar is rebound before the page
        // switch.
        for (int i = 0; i < DetailTab.values().length; i++) {
            if (DetailTab.values()[i].radioId == checkedId) {
                onBindResourceDetailPager(i);
                mViewPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) throws Exception {
        super.onActivityResult(intent, requestCode, resultCode);
        // Passes the result on to the Umeng share SDK so its share callbacks complete.
        UMShareAPI.get(Objects.requireNonNull(getActivity())).onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * True while an exam screen opened from onProgressChanged is showing; exam points are not
     * checked during that time.
     */
    boolean examine = false;
    long lastTime = 0, lastSendTime = 0;
    /**
     * Second up to which exam points have already been checked; exams at or before it are not
     * triggered again.
     */
    long lastProgressTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ContinueLearningEvent event) {
        // The flag is cleared for any resource, but playback resumes only if the event names this
        // resource.
        examine = false;
        if (TextUtils.equals(event.resId, mResId)) {
            if (!mVideoPlayer.isPlaying()) {
                mVideoPlayer.resume();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(VideoSkipRequestEvent event) {
        if (TextUtils.equals(event.resId, mResId)) {
            // Seeking is allowed when forced or when the video does not require in-order playback;
            // the event position is in seconds and the player takes milliseconds.
            if (event.force || !mResData.IsOnlyOrderPlay) {
                seekTo(event.position * 1000);
            }
        }
    }

    @Override
    protected void onPlayClick() {
        // Without loaded data the message says the video failed to load, and the detail is fetched
        // again.
        if (mResData == null) {
            makeToastShort("视频资源加载失败");
            onRefresh();
        } else if (mPosition > 0) {
            // Starting from a given position also moves the exam watermark there, so exam points
            // earlier in the video are skipped, and the first record begins at that second.
            lastSendTime = lastProgressTime = mPosition;
            mVideoPlayer.play(mResData.Url, mResName, mPosition * 1000);
            mPosition = 0;
            mAppBarLayout.setExpanded(true, true);
        } else if (mResData.LastPlayTime > 0 && !mResData.IsPlayOver && !mOnAutoCompleted) {
            String time = AfDateFormat.formatDuration(mResData.LastPlayTime);
            $.dialog(this).showKeyDialog("记忆播放", 0, "记忆播放", "您上次观看到" + time + ", 是否从上次播放点开始播放？", "记忆播放", (dialog, which) -> {
                lastSendTime = lastProgressTime = mResData.LastPlayTime;
                mVideoPlayer.play(mResData.Url, mResName, mResData.LastPlayTime * 1000);
                mAppBarLayout.setExpanded(true, true);
            }, "重头播放", (dialog, which) -> {
                VideoStudyActivity.super.onPlayClick();
            });
        } else {
            super.onPlayClick();
        }
    }

    @Override
    public boolean onTryPlayEnded() {
        return false;
    }

    @Override
    public ResourceStudy onTaskLoading() throws Exception {
        // Requests the video detail with a first page of 50 items and parses the response body,
        // throwing if the body is absent.
        return $.requireBody($.service3.getResDetailVideo(mResId, mPackId, mGroupId, ServicePage.from(new Page(50, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceStudy data) {
        super.onTaskLoaded(data);
        // Passes the in-order-only rule to the player so it can apply its own seek limits.
        mVideoPlayer.setOnlyOrderPlay(data.IsOnlyOrderPlay);

        $(R.id.detail_play_count).text("播放\n%d", data.PlayCount);
        // With exercises present the cell shows done/total and opens the exercise screen;
        // otherwise it shows the count and clears the click handler.
        if (data.ExerCount > 0) {
            Integer primary = com.andframe.R.color.colorPrimary;
            $(R.id.detail_exam_count).html("习题<br/><font color='#%s'>%d/%d</font>", primary, data.Count, data.ExerCount).clicked(v -> {
                startFragment(ExampleFrameFragment.class, "EXTRA_DATA", data.Id, "EXTRA_MAIN", 2);
            });
        } else {
            $(R.id.detail_exam_count).text("习题\n%d", data.ExerCount).clicked(null);
        }

        if (data.hasAttaches()) {
            Integer primary = com.andframe.R.color.colorPrimary;
            $(R.id.detail_attach_count).html("附件<br/><font color='#%s'>%d</font>", primary, data.countAttach()).clicked(v -> {
                BottomSheetDialogActivity.start(this, BottomAttachmentFragment.class, "EXTRA_DATA", data.attaches());
            });
        } else {
            $(R.id.detail_attach_count).text("附件\n%d", data.countAttach()).clicked(null);
        }

        // Autoplays from the intent position without resetting mPosition; the first progress
        // callback then clears it and pauses the player.
        if (mPosition > 0) {
            lastSendTime = lastProgressTime = mPosition;
            mVideoPlayer.play(mResData.Url, mResName, mPosition * 1000);
            mAppBarLayout.setExpanded(true, true);
        }
    }

    @Override
    protected void setNestedScrollingEnabled(boolean nestedScrollingEnabled) {
        // Only a change of state resizes the pager: -1 restores match-parent, otherwise the pager
        // is fixed to fill the screen below its top, leaving room for the input bar when the
        // current page uses it.
        if (mNestedScrollingEnabled != nestedScrollingEnabled) {
            if (nestedScrollingEnabled) {
                $(mViewPager).height(-1);
            } else if (mAdapter.getItem(mViewPager.getCurrentItem()) instanceof ResourceDetailPager) {
                $(mViewPager).height(AfDensity.getHeightPixels() - mViewPager.getTop() - $(R.id.bottomInputBar).height());
            } else {
                $(mViewPager).height(AfDensity.getHeightPixels() - mViewPager.getTop());
            }
        }
        super.setNestedScrollingEnabled(nestedScrollingEnabled);
    }

    @Override
    public void onProgressChanged(int workerId, long play, long length) {
        // The player reports milliseconds; all bookkeeping here is in whole seconds.
        play /= 1000;
        lastTime = play;
        if (mResData != null) {
            if (mPosition > 0) {
                mPosition = 0;
                mVideoPlayer.pause();
            }
            // Posts a record once at least 60 seconds have passed since lastSendTime. Example:
            // lastSendTime 0, play 60 posts start 0, length 60 and moves lastSendTime to 60.
            if (lastSendTime <= play - 60) {
                postPlayRecord(lastSendTime, play - lastSendTime);
                lastSendTime = play;
            }
            if (!examine && mResData.hasExams()) {
                for (ExamInStudy exam : mResData.exams()) {
                    // Triggers the first exam whose point falls in (lastProgressTime, play];
                    // moving the watermark past that point keeps it from firing again.
                    if (exam.PointTime > lastProgressTime && exam.PointTime <= play) {
                        lastProgressTime = exam.PointTime + 1;
                        if (mVideoPlayer.isFullScreen()) {
                            mVideoPlayer.quitFullscreen();
                        }
                        // If progress overshot the exam point by more than 2 seconds, playback
                        // jumps back to it. Example: point 30, play 33 seeks to 30000 ms.
                        if (play > exam.PointTime + 2) {
                            mVideoPlayer.seekTo(exam.PointTime * 1000);
                        }
                        examine = true;
                        ExampleInStudyFragment.start(this, exam, mResData);
                        // Returning here leaves the watermark at the exam point, so later exams
                        // are checked against it after playback resumes.
                        return;
                    }
                }
                if (play > lastProgressTime) {
                    lastProgressTime = play;
                }
            }
        }
    }

    @Override
    public void onPlayEnded(long duration) {
        // Posts whatever remains up to the full length and sets lastSendTime to TimeLen, which
        // also stops onDestroy from posting it again.
        long length = mResData.TimeLen - lastSendTime;
        if (length > 0) {
            long start = lastSendTime;
            lastSendTime = mResData.TimeLen;
            postPlayRecord(start, length);
        }
    }

    @Override
    public void onSeekTo(long duration) {
        // Records the segment watched before the jump if longer than 5 seconds, then starts a new
        // segment at the seek target, given in milliseconds.
        long length = lastTime - lastSendTime;
        if (length > 5) {
            postPlayRecord(lastSendTime, length);
        }
        lastSendTime = duration / 1000;
    }

    private void reloadDirs(List<Directory> directories) {
        // The service answers a record update with the directory list; only a non-empty list is
        // broadcast, and not after this screen is recycled.
        if (directories != null && directories.size() > 0) {
            if (!isRecycled()) {
                $.event().post(new VideoPlayUpdatedEvent(mResId, directories));
            }
        }
    }

    @Override
    public void onEvent(VideoPlayer.Event event, Object workerId, boolean isBackground) {
        super.onEvent(event, workerId, isBackground);
        if (event == VideoPlayer.Event.AUTO_COMPLETE) {
            mOnAutoCompleted = true;
        }
    }

    /**
     * 提交播放记录：从start秒开始，持续length秒，失败时放入队列
     **/
    private void postPlayRecord(final long start, final long length) {
        // Runs on a background task; the service call and the directory broadcast both happen in
        // the working step, and a failure is logged before the segment is queued.
        $.task().builder(this)
                .working(()-> reloadDirs($.service3.updatePlayRecord(mResId, start, length, mPackId)))
                .exception((e)->{
                    Logger.t(TAG).d(String.format(Locale.CHINA, "更新视频播放记录失败[start=%d length=%d]：%s", start, length, e.getMessage()));
                    $.queue.putVideo(mResId, mPackId, start, length);
                }).success(()->{
                    Logger.t(TAG).d(String.format(Locale.CHINA, "更新视频播放记录成功[start=%d length=%d]", start, length));
                }).post();
    }

    /**
     * Declaration order fixes both the pager index and the radio button of each tab.
     */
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
         * Builds the fragment class array in declaration order, which the adapter and the radio
         * mapping rely on.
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
}
