/*
 * Collects colour resource ids as int constants; most come from the generated R class, set inline
 * or in the static block, while colorThird is a literal id number.
 */
package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Colour resource ids.
 */
public abstract class ColorIds {
    public static final int snackbarAction = R.color.snackbar_action;
    public static final int warningIconTint;
    public static final int alarmMenuIconTint;
    public static final int colorThird;

    static {
        warningIconTint = R.color.warning_icon_tint;
        alarmMenuIconTint = R.color.alarm_menu_icon_tint;
        colorThird = 2131100439;
    }

    // warning note text (TimeSignalDuringCallPreferenceView)
    public static final int WARNING_TEXT = R.color.warning_text;
}
