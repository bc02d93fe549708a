package app.alarm2;

import android.content.Context;

/**
 * Intent actions of the app: an action id ("Alarm", "TimeSignal", "PlayerAlarm" …) is sent as
 * "&lt;package name&gt;.&lt;id&gt;", and the id is read back from the part after the last dot.
 */
public final class AlarmActions {

    private AlarmActions() {
    }

    public static String action(Context context, String actionId) {
        return context.getPackageName() + "." + actionId;
    }

    /**
     * A null action gives null.
     */
    public static String parseActionId(String action) {
        // With no dot, lastIndexOf gives -1 and the whole string comes back. "app.x.Alarm" gives
        // "Alarm", so ids must not contain dots.
        return action == null ? null : action.substring(action.lastIndexOf('.') + 1);
    }
}
