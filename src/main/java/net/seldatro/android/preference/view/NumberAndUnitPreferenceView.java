/*
 * Shows an int preference with an optional unit, using a row layout that adds a value text view.
 * Layout, views and XML attributes are set up from the base constructor through the
 * getDefaultLayout, findViews and loadAttributes hooks; updateViews then reads the stored int and
 * writes it into the value view. Current and default values are carried across view state saves in
 * its own SavedState, which the base class creates through createSavedState and fills through
 * saveToSavedState.
 */
package net.seldatro.android.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import net.seldatro.android.voiceclock.R;

/**
 * int の設定値を単位付きで表示するプリファレンスビュー
 */
public class NumberAndUnitPreferenceView extends SingleValuePreferenceView {
    /**
     * findViews and loadAttributes set these fields while the superclass constructor is running,
     * before this class's field initializers run; giving any of them an initializer would
     * overwrite the loaded value afterwards.
     */
    private TextView valueView;
    private int currentValue;
    private int defaultValue;
    private String unit;
    private int minValue;
    private int maxValue;

    public NumberAndUnitPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAndUnitPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultLayout() {
        // Used by the base constructor only when the XML gives no layout attribute.
        return R.layout.preference_with_value;
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Runs before loadAttributes; valueView stays null if the layout has no text1 view, which
        // updateViews tolerates.
        valueView = findViewById(android.R.id.text1);
    }

    @Override
    protected void loadAttributes(TypedArray values) {
        super.loadAttributes(values);
        // Absent attributes give default 0, no unit (null), min 0 and max 100.
        defaultValue = values.getInt(R.styleable.PreferenceView_defaultValue, 0);
        unit = values.getString(R.styleable.PreferenceView_valueUnit);
        minValue = values.getInt(R.styleable.PreferenceView_min, 0);
        maxValue = values.getInt(R.styleable.PreferenceView_android_max, 100);
    }

    public TextView getValueView() {
        return valueView;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getUnit() {
        return unit;
    }

    /** The smallest value the row's editor offers (app:min, default 0). */
    public int getMinValue() {
        return minValue;
    }

    /** The largest value the row's editor offers (android:max, default 100). */
    public int getMaxValue() {
        return maxValue;
    }

    /** 保存されている値（未保存ならデフォルト値）を単位を付けて表示する */
    @Override
    public void updateViews(SharedPreferences sharedPreferences) {
        super.updateViews(sharedPreferences);
        // getInt falls back to defaultValue when the key is absent; a stored value must be an int.
        // Example: nothing stored, default 5 and unit "min" shows "5 min"; with no unit it shows
        // "5".
        currentValue = sharedPreferences.getInt(getPreferenceKey(), defaultValue);
        if (valueView != null) {
            valueView.setText(unit == null ? String.valueOf(currentValue) : currentValue + " " + unit);
        }
    }

    @Override
    protected void saveToSavedState(PreferenceView.SavedState savedState) {
        super.saveToSavedState(savedState);
        // Only this class's SavedState has the two fields; createSavedState below supplies that
        // type unless a subclass overrides it with another.
        if (savedState instanceof SavedState) {
            ((SavedState) savedState).currentValue = currentValue;
            ((SavedState) savedState).defaultValue = defaultValue;
        }
    }

    @Override
    protected void loadFromSavedState(PreferenceView.SavedState savedState) {
        super.loadFromSavedState(savedState);
        if (savedState instanceof SavedState) {
            currentValue = ((SavedState) savedState).currentValue;
            defaultValue = ((SavedState) savedState).defaultValue;
        }
    }

    @Override
    protected SingleValuePreferenceView.SavedState createSavedState(Parcelable superState) {
        // Handed back to the base onSaveInstanceState, which then runs the save hooks on it.
        return new SavedState(superState);
    }

    /** 現在値とデフォルト値を保持する状態 */
    public static class SavedState extends SingleValuePreferenceView.SavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int currentValue;
        private int defaultValue;

        protected SavedState(Parcel parcel) {
            super(parcel);
            // Reads this class's bundle after the superclass part that super(parcel) consumed.
            readValues(parcel);
        }

        protected SavedState(Parcel parcel, ClassLoader classLoader) {
            super(parcel, classLoader);
            readValues(parcel);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private void readValues(Parcel parcel) {
            Bundle bundle = parcel.readBundle(getClass().getClassLoader());
            // With no bundle both values stay 0.
            if (bundle != null) {
                currentValue = bundle.getInt("cur");
                defaultValue = bundle.getInt("def");
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            Bundle bundle = new Bundle();
            // Keys "cur" and "def" must match readValues.
            bundle.putInt("cur", currentValue);
            bundle.putInt("def", defaultValue);
            dest.writeBundle(bundle);
        }
    }
}
