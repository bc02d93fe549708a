package app.prefs2;

import android.media.AudioAttributes;

public final class SignalTypeMapper {
    public static final SignalTypeMapper INSTANCE = new SignalTypeMapper();

    private SignalTypeMapper() {
    }

    /**
     * Maps a stored stream choice to an AudioAttributes usage: 1 to alarm, 2 to notification
     * event, 3 to ringtone; every other value, including 0, to media.
     */
    public static final int toAudioUsage(int type) {
        if (type == 1) {
            return AudioAttributes.USAGE_ALARM;
        }
        if (type == 2) {
            return AudioAttributes.USAGE_NOTIFICATION_EVENT;
        }
        if (type != 3) {
            return AudioAttributes.USAGE_MEDIA;
        }
        return AudioAttributes.USAGE_NOTIFICATION_RINGTONE;
    }
}
