package voice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Gives the voice player (and the volume editor) the system side of playback: the current
 * volume of the media stream, as a fraction of its maximum.
 */
public class PlayerCallback {

    private final Context context;

    public PlayerCallback(Context context) {
        this.context = context;
    }

    /**
     * Reads the stream on every call, so volume changes made between calls show.
     */
    public float getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Guards the division. Example: volume 7 of a maximum of 15 gives about 0.47.
        if (max <= 0) {
            return 0.0f;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }
}
