package cn.renvalor.study.api;

import android.view.View;

public interface VideoPlayer {

    /**
     * 播放视频
     *
     * @param url       视频地址
     * @param resName   视频名称 (完成播放记录)
     * @param endShow   视频播放结束显示模板
     */
    void play(String url, String resName, long endShow);

    /**
     * 播放视频
     *
     * @param url       视频地址
     * @param resName   视频名称 (完成播放记录)
     */
    void play(String url, String resName);

    /**
     * 是否正在播放
     */
    boolean isPlaying();

    /**
     * True while playing and also while paused, unlike isPlaying.
     */
    boolean isPlayingOrPause();
    /**
     * 暂停播放
     */
    void pause();

    /**
     * 恢复播放
     */
    void resume();

    /**
     * 跳转到指定位置
     *
     * @param position 跳转的毫秒位置
     */
    void seekTo(long position);

    /**
     * 监听播放进度变化
     */
    void setProgressChangedListener(ProgressListener progressListener);


    /**
     * 获取播放view
     */
    View view();

    /**
     * 是否是全屏状态
     */
    boolean isFullScreen();

    /**
     * 进入全屏状态
     */
    void startFullscreen();

    /**
     * 退出全屏状态
     */
    void quitFullscreen();

    /**
     * 返回触发
     */
    boolean onBackPressed();

    /**
     * 配置 标题栏是否不显示  控制栏是否不显示
     */
    void config(boolean hideTitle, boolean hidebottombar);

    //设置播放器标题
    void setTitle(String title);

    //设置试播放时长
    void setTryPlayTimeLen(int tryPlayTimeLen);

    //设置强制顺序播放
    void setOnlyOrderPlay(boolean onlyOrderPlay);

    //设置用户事件监听
    void setUserEventListener(EventListener eventListener);

    //销毁
    void destroy();

    /**
     * Event kinds passed to EventListener set by setUserEventListener.
     */
    enum Event {
        VIDEO_PREPARED, FULLSCREEN_ENTER, FULLSCREEN_QUIT, CLICK_PAUSE, CLICK_RESUME, CLICK_START,
        CLICK_BLANK, WIDGET_HIDE, WIDGET_SHOW, AUTO_COMPLETE
    }

    interface EventListener {
        void onEvent(Event event, Object data, boolean result);
    }

    interface ProgressListener {
        /**
         * position and duration are in milliseconds, the same unit seekTo takes.
         */
        void onProgressChanged(int progress, long position, long duration);

        void onPlayEnded(long duration);

        void onSeekTo(long position);

        /**
         * Called when the length set by setTryPlayTimeLen has been played.
         */
        boolean onTryPlayEnded();
    }
}
