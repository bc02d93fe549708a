/*
 * Binds a boolean preference to a switch. updateViews reads the stored flag, or the XML default
 * (false when the attribute is absent), and checks the switch to match. A click that no listener
 * handles writes the opposite value under the view's key. With no preferences attached, the switch
 * is toggled locally instead.
 */
package net.seldatro.android.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import net.seldatro.android.voiceclock.R;

/**
 * boolean の設定値をスイッチで表示するプリファレンスビュー
 *
 * <p>クリックリスナーが設定されていなければ、クリックで値を反転して保存する。</p>
 */
public class SwitchPreferenceView extends SingleValuePreferenceView {
    private CompoundButton switchView;
    private boolean currentValue;
    private boolean defaultValue;

    public SwitchPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.preference_switch;
    }

    @Override
    protected void findViews() {
        super.findViews();
        switchView = findViewById(R.id.preferenceSwitch);
    }

    @Override
    protected void loadAttributes(TypedArray values) {
        super.loadAttributes(values);
        defaultValue = values.getBoolean(R.styleable.PreferenceView_defaultValue, false);
    }

    public boolean getCurrentValue() {
        return currentValue;
    }

    /** 表示する値を設定する（保存はしない） */
    public void setCurrentValue(boolean value) {
        currentValue = value;
        if (switchView != null) {
            switchView.setChecked(value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner switch keeps its own enabled state, so it is disabled here together with the
        // row.
        super.setEnabled(enabled);
        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
    }

    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);
        setCurrentValue(sharedPreferences.getBoolean(getPreferenceKey(), defaultValue));
    }

    /** 値を反転して保存する。表示は変更通知で更新される */
    @Override
    protected void onClickWithoutListener() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            // Without preferences nothing can be saved, so only the shown state flips, for example
            // from false to true.
            setCurrentValue(!currentValue);
            return;
        }
        // currentValue is not changed here, and apply() writes in the background; a stored false
        // becomes true.
        preferences.edit().putBoolean(getPreferenceKey(), !currentValue).apply();
    }
}
