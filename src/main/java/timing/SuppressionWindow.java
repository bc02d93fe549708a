package timing;

import android.content.SharedPreferences;

import app.time.TimePeriod;

/**
 * Tests a time of day against a suppression period stored as a TimePeriod string.
 */
public final class SuppressionWindow {
    private SuppressionWindow() {
    }

    /**
     * True when hour:minute lies in the period stored under key; false when nothing is stored.
     * A stored value that cannot be parsed throws IllegalArgumentException.
     */
    public static boolean isInPeriod(SharedPreferences prefs, String key, int hour, int minute) {
        String value = prefs.getString(key, null);
        // An empty string counts as nothing stored, so clearing the preference turns suppression
        // off.
        if (value == null || value.isEmpty()) {
            return false;
        }
        return TimePeriod.parse(value).contains(hour, minute);
    }
}
