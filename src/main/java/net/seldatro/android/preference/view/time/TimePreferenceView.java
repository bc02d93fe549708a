package net.seldatro.android.preference.view.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

import app.time.TimeValue;
import net.seldatro.android.preference.view.SingleValuePreferenceView;
import net.seldatro.android.voiceclock.R;

/**
 * 時刻の設定値（{@link TimeValue} の文字列形式）を表示するプリファレンスビュー
 */
public class TimePreferenceView extends SingleValuePreferenceView {
    private TextView valueView;
    private boolean is24hourView;
    private TimeValue timeForNull = new TimeValue();
    private TimeValue currentValue;

    public TimePreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.preference_with_value;
    }

    @Override
    protected void findViews() {
        super.findViews();
        valueView = findViewById(android.R.id.text1);
    }

    @Override
    protected void loadAttributes(TypedArray values) {
        super.loadAttributes(values);
        is24hourView = values.getBoolean(R.styleable.PreferenceView_is24hourView, false);
    }

    /** true: 24 時間表記 */
    public boolean is24hourView() {
        return is24hourView;
    }

    public void set24hourView(boolean is24hourView) {
        this.is24hourView = is24hourView;
        if (getPreferences() != null) {
            updateViews(getPreferences());
        }
    }

    /** 設定値が無いときにエディタが初期表示する時刻 */
    public TimeValue getTimeForNull() {
        return timeForNull;
    }

    public void setTimeForNull(TimeValue timeForNull) {
        this.timeForNull = timeForNull;
    }

    /** 保存されている時刻（無いか読めないときは null） */
    public TimeValue getCurrentValue() {
        return currentValue;
    }

    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);
        currentValue = readTime(sharedPreferences.getString(getPreferenceKey(), null));
        if (valueView != null) {
            valueView.setText(currentValue == null
                    ? getContext().getString(R.string.preference_time_not_set)
                    : formatTime(currentValue, is24hourView));
        }
    }

    private static TimeValue readTime(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return TimeValue.parse(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 時刻を 24 時間表記（13:05）または 12 時間表記（1:05 PM）の文字列にする */
    public static String formatTime(TimeValue time, boolean is24hourView) {
        if (is24hourView) {
            return String.format(Locale.US, "%02d:%02d", time.getHour(), time.getMinute());
        }
        int hour = time.getHour() % 12 == 0 ? 12 : time.getHour() % 12;
        String amPm = DateFormatSymbols.getInstance().getAmPmStrings()[time.getHour() < 12 ? 0 : 1];
        return String.format(Locale.US, "%d:%02d %s", hour, time.getMinute(), amPm);
    }
}
