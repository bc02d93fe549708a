package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Holds a single fixed int constant, assigned once when the class is initialised.
 */
public abstract class LayoutIds {
    public static final int mainScreenLayout = R.layout.main_screen;
    public static final int fragmentMain = R.layout.fragment_main;
    public static final int permissionNotificationLayout = R.layout.permission_notification;
    public static final int appDetailsLayout = R.layout.app_details;
    public static final int permissionExactAlarmLayout = R.layout.permission_exact_alarm;
    public static final int defaultWidgetLayout = R.layout.widget_default;
    public static final int noticeWidgetLayout = R.layout.widget_notice;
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
