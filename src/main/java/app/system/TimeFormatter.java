package app.system;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Formats an hour and minute as a clock time.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * "7:05" in 24-hour form, else "7:05 AM" in the context's locale.
     */
    public static String formatTime(Context context, int hour, int minute, boolean is24HourFormat) {
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set. The current seconds remain, but neither pattern shows
        // them.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // "H" has no leading zero (7:05, 19:05). "h" shows 12 for both noon and midnight.
        SimpleDateFormat format = new SimpleDateFormat(is24HourFormat ? "H:mm" : "h:mm a",
                ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));
        return format.format(calendar.getTime());
    }
}
