package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Holds three fixed int constants, assigned once when the class is initialised.
 */
public abstract class ColorIds {
    public static final int snackbarAction = R.color.snackbar_action;
    public static final int colorFirst;
    public static final int colorSecond;
    public static final int colorThird;

    static {
        colorFirst = 2131099701;
        colorSecond = 2131100416;
        colorThird = 2131100439;
    }

    // warning note text (TimeSignalDuringCallPreferenceView)
    public static final int WARNING_TEXT = R.color.warning_text;
}
