package app.device;

import android.content.Context;
import android.media.AudioManager;

/**
 * Whether the device is in silent (manner) mode, which keeps the time signal quiet when the user
 * asked it to honour that mode.
 */
public final class DeviceChecks {
    private DeviceChecks() {
    }

    /**
     * True when the ringer is silent or vibrate.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Comparing only against NORMAL treats every other ringer mode as silent.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
