/*
 * Shows a stored time of day, parsed by TimeValue.parse and formatted by formatTime, which the
 * period view also uses.
 */
package net.seldatro.android.preference.view.time;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Locale;

import app.time.TimeValue;

/**
 * 時刻の設定値（{@link TimeValue} の文字列形式）を表示するプリファレンスビュー
 */
public class TimePreferenceView extends AbstractTimePreferenceView<TimeValue> {
    public TimePreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    TimeValue parse(String value) {
        return TimeValue.parse(value);
    }

    @Override
    String format(TimeValue value, boolean is24hourView) {
        return formatTime(value, is24hourView);
    }

    /** 時刻を 24 時間表記（13:05）または 12 時間表記（1:05 PM）の文字列にする */
    public static String formatTime(TimeValue time, boolean is24hourView) {
        if (is24hourView) {
            return String.format(Locale.US, "%02d:%02d", time.getHour(), time.getMinute());
        }
        // Hours 0 and 12 map to 12, and other hours to hour mod 12; so hour 0 gives 12 AM and hour
        // 13 gives 1 PM.
        int hour = time.getHour() % 12 == 0 ? 12 : time.getHour() % 12;
        // The AM/PM words come from the default locale, while Locale.US in the formats only fixes
        // the digits.
        String amPm = DateFormatSymbols.getInstance().getAmPmStrings()[time.getHour() < 12 ? 0 : 1];
        return String.format(Locale.US, "%d:%02d %s", hour, time.getMinute(), amPm);
    }
}
