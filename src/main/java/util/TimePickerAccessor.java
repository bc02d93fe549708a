/*
 * Wraps one TimePicker and, on each call, chooses between the hour and minute calls of Android 6.0
 * (API level M) and later and the deprecated getCurrentHour-style calls of older versions;
 * @SuppressWarnings silences the warnings for the old calls.
 */
package util;

import android.os.Build;
import android.widget.TimePicker;

/**
 * Reads and sets the hour (0-23) and minute of a {@link TimePicker}, with the calls of the running
 * Android version.
 */
public final class TimePickerAccessor {
    private final TimePicker picker;

    public TimePickerAccessor(TimePicker picker) {
        this.picker = picker;
    }

    @SuppressWarnings("deprecation")
    public int getHour() {
        // Both calls give 0-23 whether the picker shows 12-hour or 24-hour time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getHour() : picker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    public int getMinute() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getMinute() : picker.getCurrentMinute();
    }

    @SuppressWarnings("deprecation")
    public void setTime(int hour, int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Hour before minute on both paths, applied to the picker given in the constructor.
            picker.setHour(hour);
            picker.setMinute(minute);
        } else {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }
    }
}
