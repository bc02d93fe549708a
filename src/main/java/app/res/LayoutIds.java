/*
 * Gathers layout resource ids as int constants, grouped by screen: main screen and permission
 * prompts, home-screen widgets, alarm screens, general settings and about, and time-signal
 * screens. All constants except layoutId come straight from the generated R class, so they follow
 * R when resources change. layoutId is a literal number set in the static block and stays fixed
 * when R changes. Several constants share one layout.
 */
package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Layout resource ids.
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
    // general settings, about, before use, sound test
    public static final int fragment_general_preferences = R.layout.fragment_general_preferences;
    public static final int about = R.layout.about;
    public static final int info = R.layout.info;
    public static final int soundTest = R.layout.sound_test;
    public static final int preferenceWithValue = R.layout.preference_with_value;
    /**
     * Only constant here not taken from R; it is assigned in the static block below.
     */
    public static final int layoutId;

    static {
        layoutId = 2131361807;
    }

    // time-signal screens and rows
    public static final int layoutTimeSignalPref = R.layout.layout_time_signal_pref;
    public static final int tsPreferenceLayout = R.layout.ts_preference_layout;
    public static final int activityTimeSignalDuringCallEditor = R.layout.activity_time_signal_during_call_editor;
    /**
     * Despite the name, this holds the quiet-periods fragment layout.
     */
    public static final int preferences = R.layout.fragment_quiet_periods;
    public static final int TIME_SIGNAL_DURING_CALL_PREFERENCE_VIEW = R.layout.preference_time_signal_during_call;
    /**
     * Same layout as preferenceWithValue, so both constants hold one id.
     */
    public static final int timeSignalIntervalPreference = R.layout.preference_with_value;
    public static final int activityVolumeEditor = R.layout.activity_volume_editor;
}
