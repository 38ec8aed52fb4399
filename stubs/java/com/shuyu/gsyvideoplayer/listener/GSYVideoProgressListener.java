// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener): play
// progress, about three times a second while playing.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    /** progress and secProgress in percent of the duration; positions in ms. */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
