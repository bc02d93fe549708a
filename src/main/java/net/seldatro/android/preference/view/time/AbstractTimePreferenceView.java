/*
 * Shows a time-like preference, stored as a string, on the value line of the preference_with_value
 * layout. Subclasses supply parse and format for their value type. updateViews reads the string
 * under the view's key, parses it, and shows either the formatted value or a "not set" text. The
 * 12/24-hour choice comes from the is24hourView XML attribute (false when absent) or from
 * set24hourView. The time for null is only held here and plays no part in the display.
 */
package net.seldatro.android.preference.view.time;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.time.TimeValue;
import net.seldatro.android.preference.view.SingleValuePreferenceView;
import net.seldatro.android.voiceclock.R;

/**
 * 時刻・時刻の期間の設定値（文字列形式）を表示するプリファレンスビューの共通部分
 */
public abstract class AbstractTimePreferenceView<T> extends SingleValuePreferenceView {
    private TextView valueView;
    private boolean is24hourView;
    private TimeValue timeForNull = new TimeValue();
    private T currentValue;

    AbstractTimePreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 保存されている文字列を値にする（読めないときは IllegalArgumentException） */
    abstract T parse(String value);

    /** 値を表示用の文字列にする */
    abstract String format(T value, boolean is24hourView);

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
        // Without attached preferences there is nothing to redraw; the new setting shows on the
        // next updateViews.
        if (getPreferences() != null) {
            updateViews(getPreferences());
        }
    }

    /** 設定値が無いときにエディタが（期間では開始・終了に）初期表示する時刻 */
    public TimeValue getTimeForNull() {
        return timeForNull;
    }

    public void setTimeForNull(TimeValue timeForNull) {
        this.timeForNull = timeForNull;
    }

    /** 保存されている値（無いか読めないときは null） */
    public T getCurrentValue() {
        return currentValue;
    }

    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);
        String value = sharedPreferences.getString(getPreferenceKey(), null);
        try {
            // No stored key and an empty string both mean "not set". An unreadable string is
            // treated the same way by the catch below.
            currentValue = value == null || value.isEmpty() ? null : parse(value);
        } catch (IllegalArgumentException e) {
            currentValue = null;
        }
        if (valueView != null) {
            valueView.setText(currentValue == null
                    ? getContext().getString(R.string.preference_time_not_set)
                    : format(currentValue, is24hourView));
        }
    }
}
