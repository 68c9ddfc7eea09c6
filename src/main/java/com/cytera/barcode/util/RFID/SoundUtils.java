/*
 * Keeps one process-wide SoundPool holding a single clip under key 1. initSoundPool sets it up,
 * and play plays it at the current music-stream volume. All state is static, so initSoundPool must
 * run before play, and a later call replaces both the pool and the map.
 */
package com.cytera.barcode.util.RFID;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cytera.barcode.R;

import java.util.HashMap;
import java.util.Map;

public class SoundUtils {
    public static SoundPool sp;
    public static Map<Integer, Integer> suondMap;
    public static Context context;

    /**
     * 初始化声音池
     * @param context 上下文
     */
    public static void initSoundPool(Context context){
        SoundUtils.context = context;
        // maxStreams is 1, so only one stream plays at a time.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        suondMap = new HashMap<Integer, Integer>();
        suondMap.put(1, sp.load(context, R.raw.rfid, 1));
    }

    /**
     * 播放声音池
     * @param sound 声音id
     * @param number 循环次数
     */
    public static void play(int sound, int number){
        //播放音乐
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);//实例化AudioManager对象
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对象的最大音量值
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);//返回当前AudioManager对象的音量值
        // Only key 1 is registered, so any other sound id gets null from the map and fails when
        // unboxed. number is the SoundPool loop count: 0 plays once, and -1 loops until stopped.
        sp.play(suondMap.get(sound), volumnCurrent, volumnCurrent, 1, number, 1);//第一个参数为播放声音
    }
}
