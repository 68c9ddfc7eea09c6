/*
 * Wraps a MediaPlayer built from a resource id, with both start and stop deferred through a
 * Handler. Playback begins 500 ms after start. The player is stopped and released 1000 ms after
 * stop.
 */
package com.cytera.barcode.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * 声音的播放
 */
public class BroadVoice {
    private MediaPlayer player;
    private Handler handler;

    /**
     * 创建语音播放
     *
     * @param context 上下文
     * @param voice   声音id
     */
    public BroadVoice(Context context, int voice) {
        player = MediaPlayer.create(context, voice);
        handler = new Handler();
    }

    /**
     * 开始播放语音
     */
    public void start() {
        // The Handler posts to the Looper of the thread that built this object, so the constructor
        // must run on a thread that has a Looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.start();
            }
        }, 500);
    }

    /**
     * 结束播放语音
     */
    public void stop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After release the field is set to null, so a second stop does nothing.
                if (null != player) {
                    player.stop();
                    player.release();
                    player = null;
                }
            }
        }, 1000);
    }
}
