/*
 * Plays scan feedback sounds and vibration using only static state. initSounds must run first,
 * because it creates the SoundPool, index map and AudioManager that the other sound methods read.
 * Sounds live under caller-chosen indexes, and loadSounds fixes 1 to beep and 2 to buzz. cleanup
 * releases the pool, so initSounds is needed again afterwards.
 */
package com.dalverix.android.sap.barcode.honeywell;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.dalverix.android.sap.R;

import java.util.HashMap;

public class ScanSoundManager {

    private static SoundPool mSoundPool;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager mAudioManager;

    private static Context mContext;
    private static ScanSoundManager _instance = null;


    public synchronized static ScanSoundManager getInstance() {
        if (_instance == null) {
            _instance = new ScanSoundManager();
        }
        return _instance;
    }

    public static void initSounds(Context context) {
        mContext = context;
        // Up to four sounds may play at once, all on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void addSound(int index, int soundID) {
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
    }

    public static void loadSounds() {
        mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.beep, 1));
        mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.buzz, 1));
    }

    public static void playSound(int index, float speed) {
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume follows the music stream's level as a fraction of its maximum, e.g. level 6 of 15
        // plays at 0.4 on both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;

        // The index must have been registered by addSound or loadSounds first; SoundPool takes a
        // rate from 0.5 to 2.0, and loop 0 plays once.
        mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, speed);
    }

    public static void stopSound(int index) {
        mSoundPool.stop(mSoundPoolMap.get(index));
    }

    public static void cleanup() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        mSoundPool = null;
        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
        }
        if (mAudioManager != null) {
            mAudioManager.unloadSoundEffects();
        }
        _instance = null;
    }

    public static void playVibator(Context context, long duration) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }
}
