/*
 * Shows a stored time period by parsing it with TimePeriod.parse, then formatting its start and
 * end with the single-time view's formatTime.
 */
package net.seldatro.android.preference.view.time;

import android.content.Context;
import android.util.AttributeSet;

import app.time.TimePeriod;

/**
 * 時刻の期間の設定値（{@link TimePeriod} の文字列形式）を表示するプリファレンスビュー
 */
public class TimePeriodPreferenceView extends AbstractTimePreferenceView<TimePeriod> {
    public TimePeriodPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePeriodPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    TimePeriod parse(String value) {
        return TimePeriod.parse(value);
    }

    @Override
    String format(TimePeriod value, boolean is24hourView) {
        // For example, a period from 07:00 to 09:30 shows as "07:00 - 09:30" in 24-hour form, and
        // as "7:00 AM - 9:30 AM" in 12-hour form under an English locale.
        return TimePreferenceView.formatTime(value.getStart(), is24hourView)
                + " - " + TimePreferenceView.formatTime(value.getEnd(), is24hourView);
    }
}
