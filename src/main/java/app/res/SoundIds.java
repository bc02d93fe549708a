package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Ids of the raw sound resources: the alarm sounds and the chimes.
 */
public abstract class SoundIds {
    /**
     * Set once when the class is first loaded; each holds a raw resource id.
     */
    public static final int alarmDefaultSound;
    public static final int noticeSound2;
    public static final int alarmNoticeSound;
    public static final int noticeSound1;
    public static final int warn_train = R.raw.warn_train;

    static {
        alarmDefaultSound = R.raw.alarm_default;
        alarmNoticeSound = R.raw.alarm_notice;
        noticeSound1 = R.raw.time_notice1;
        noticeSound2 = R.raw.time_notice2;
    }
}
