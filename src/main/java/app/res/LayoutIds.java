package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Holds a single fixed int constant, assigned once when the class is initialised.
 */
public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131361807;
    }

    // time-signal screens and rows
    public static final int layoutTimeSignalPref = R.layout.layout_time_signal_pref;
    public static final int tsPreferenceLayout = R.layout.ts_preference_layout;
    public static final int activityTimeSignalDuringCallEditor = R.layout.activity_time_signal_during_call_editor;
    public static final int preferences = R.layout.fragment_quiet_periods;
    public static final int TIME_SIGNAL_DURING_CALL_PREFERENCE_VIEW = R.layout.preference_time_signal_during_call;
    public static final int timeSignalIntervalPreference = R.layout.preference_with_value;
}
