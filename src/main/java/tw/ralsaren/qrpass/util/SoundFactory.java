/*
 * Loads four beep clips into one shared SoundPool and plays them on request. getInstance builds
 * the single instance from the first context it receives. Callers then pass one of the beem
 * fields, the ids returned by load, to playSound.
 */
package tw.ralsaren.qrpass.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import tw.ralsaren.qrpass.R;

public class SoundFactory {

    private static SoundFactory instance;

    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new SoundFactory(context);
        }
    }

    public static SoundFactory getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    SoundPool sound;
    public int beem1;
    public int beem2;
    public int beem3;
    public int beem5;

    public SoundFactory(Context context) {
        // The check is strictly greater than LOLLIPOP (21), so API 21 itself takes the constructor
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder alarmBuilder = new SoundPool.Builder().setMaxStreams(4);
            sound = alarmBuilder.build();
        } else {
            // Both branches allow at most four streams at once; the older constructor plays
            // through the music stream.
            sound = new SoundPool(4, AudioManager.STREAM_MUSIC, 5);
        }
        // load works asynchronously, so a play call made right after construction may be silent
        // until loading finishes.
        beem1 = sound.load(context, R.raw.beep1, 1);
        beem2 = sound.load(context, R.raw.beep2, 1);
        beem3 = sound.load(context, R.raw.beep3, 1);
        beem5 = sound.load(context, R.raw.beep5, 1);
    }

    public void playSound(int soundId) {
        try {
            Log.e("sound", "play");
            // Full volume on both channels, priority 0, no looping, normal playback rate.
            sound.play(soundId, 1, 1, 0, 0, 1);
        } catch (Exception e) {
            Log.e("sound", "error : " + e.toString());
        }
    }
}
