package app.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * Exact-alarm permission and the exact AlarmManager calls that depend on it.
 */
public final class AlarmPermissionChecker {
    private AlarmPermissionChecker() {
    }

    /**
     * From Android 12 exact alarms need the user's "Alarms &amp; reminders" permission; before it
     * they are always allowed.
     */
    public static boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        // SDK 31 is Android 12. canScheduleExactAlarms exists only from that level, so older
        // levels must not call it.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return alarmManager.canScheduleExactAlarms();
    }

    /**
     * Another name for canScheduleExactAlarms; the two never differ.
     */
    public static boolean hasExactAlarmPermission(AlarmManager alarmManager) {
        return canScheduleExactAlarms(alarmManager);
    }

    /**
     * Sets an alarm clock that the system shows as the next alarm; showIntent opens when the user
     * taps it.
     */
    public static void setAlarmClock(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation, PendingIntent showIntent) {
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent), operation);
    }

    /**
     * An exact alarm that also fires in Doze where the platform allows it.
     */
    public static void setExactCompat(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        // setExactAndAllowWhileIdle exists from API 23, where Doze began. Older levels use
        // setExact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.setExact(type, triggerAtMillis, operation);
        }
    }
}
