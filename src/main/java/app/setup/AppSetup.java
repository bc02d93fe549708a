package app.setup;

import android.content.Context;

import app.prefs2.AlarmPreferences;

/**
 * One-time setup of the app's stored data when the process starts.
 */
public final class AppSetup {
    /**
     * No instances; the class only offers the static setup call.
     */
    private AppSetup() {
    }

    /**
     * Gives every alarm slot its list position once (AlarmPreferences.initOrder is a no-op after
     * the first run), so the alarm list and the scheduler see the same order from the start.
     */
    public static void setup(Context context) {
        AlarmPreferences.initOrder(context);
    }
}
