// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.player.IjkPlayerManager): the decoder
// choice; the stand-in has no native decoder, so only the log level setting is kept.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    private static int sLogLevel;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }
}
