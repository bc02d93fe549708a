package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Holds a single fixed int constant, assigned once when the class is initialised.
 */
public abstract class LayoutIds {
    // alarm list, alarm settings and stop screens
    public static final int layoutAlarmList = R.layout.alarm_list;
    public static final int itemAlarmList = R.layout.item_alarm_list;
    public static final int fragmentAlarmSettings = R.layout.fragment_alarm_settings;
    public static final int alarmDetailsLayout = R.layout.alarm_details;
    public static final int alarmStopLayout = R.layout.alarm_stop;
    public static final int preferenceWithValue = R.layout.preference_with_value;
    public static final int layoutId;

    static {
        layoutId = 2131361807;
    }
}
