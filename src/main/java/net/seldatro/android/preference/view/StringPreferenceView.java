/*
 * Shows a stored string preference on the value line of the preference_with_value layout. The
 * default comes from the defaultValue XML attribute or from setDefaultValue. Each updateViews call
 * reads the string under the view's key, keeps it as the current value and writes it to that line.
 * The view itself never writes the preference.
 */
package net.seldatro.android.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import net.seldatro.android.voiceclock.R;

/**
 * 文字列の設定値を表示するプリファレンスビュー
 */
public class StringPreferenceView extends SingleValuePreferenceView {
    private TextView valueView;
    private String currentValue;
    private String defaultValue;

    public StringPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.preference_with_value;
    }

    @Override
    protected void findViews() {
        super.findViews();
        // If the layout has no text1 view this stays null, and updateViews then only records the
        // value.
        valueView = findViewById(android.R.id.text1);
    }

    @Override
    protected void loadAttributes(TypedArray values) {
        super.loadAttributes(values);
        defaultValue = values.getString(R.styleable.PreferenceView_defaultValue);
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);
        // The default applies only when the key is absent. An absent XML default gives null here,
        // which the TextView shows as empty text.
        currentValue = sharedPreferences.getString(getPreferenceKey(), defaultValue);
        if (valueView != null) {
            valueView.setText(currentValue);
        }
    }
}
