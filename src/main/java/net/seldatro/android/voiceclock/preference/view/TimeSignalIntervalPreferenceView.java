/*
 * Displays the time-signal interval setting. It takes a default from the layout attribute, reads
 * the stored string from SharedPreferences in updateViews, parses it to an int and writes a
 * minutes label into a TextView. The summary shows a warning icon and warning text only when the
 * interval reported by TimeSignalPreferences is under 15 minutes and
 * TimeSignalPreferences.isSupported is false. The parsed value and the default are carried through
 * the nested SavedState when view state is saved and restored. findViews must run before
 * updateViews, because the label TextView it finds is required to be non-null.
 */
package net.seldatro.android.voiceclock.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.alarm.AppLogger;
import app.alarm.WarningIconFactory;
import app.dialog.contract.ValueProvider;
import app.json.AlarmIntervalPreferences;
import app.prefs2.TimeSignalPreferences;
import app.res.StringIds;

import java.util.Objects;

import app.res.LayoutIds;
import net.seldatro.android.voiceclock.R;

import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.SingleValuePreferenceView;

/**
 * 時報の時間間隔を表示するPreferenceです。
 */
public class TimeSignalIntervalPreferenceView extends SingleValuePreferenceView {

    /**
     * 時間間隔値の表示先TextView
     */
    private TextView intervalView;

    /**
     * 時間間隔値のデフォルト値
     */
    private int defaultValue;

    /**
     * 時間間隔値
     */
    private int value;


    /**
     *コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public TimeSignalIntervalPreferenceView(final Context context, final AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr スタイルID
     */
    public TimeSignalIntervalPreferenceView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 属性をロードします。
     *
     * @param values AttributeSetから生成されたTypedArray
     */
    @Override
    protected void loadAttributes(final TypedArray values) {
        AppLogger.logWarn("StringPreferenceView", "loadAttributes: start");
        super.loadAttributes(values);

        // The logger object reads getPreferenceKey only when its invoke method is called.
        AppLogger.logVerboseWithCallback("StringPreferenceView", new LoadAttributesKeyLogger());

        final String defaultText = values.getString(R.styleable.PreferenceView_timeSignalInterval);
        // A missing attribute yields 1800 * 1000 = 1,800,000. A present value must be a decimal
        // integer string, or Integer.parseInt throws NumberFormatException.
        defaultValue = defaultText != null ? Integer.parseInt(defaultText): 1800 * 1000;
        // invoke reads defaultValue at call time, so here it reports the value just assigned.
        AppLogger.logVerboseWithCallback("StringPreferenceView", new LoadAttributesDefaultLogger());
    }

    /**
     * このPreferenceのデフォルトレイアウトIDを取得します。
     *
     * @return デフォルトレイアウトID
     */
    @Override
    protected int getDefaultLayout() {
        return LayoutIds.timeSignalIntervalPreference;
    }

    /**
     * 表示Viewを取得します。
     */
    @Override
    protected void findViews() {
        super.findViews();

        // Looks up android.R.id.text1 inside the layout from getDefaultLayout. updateViews
        // requires this field to be non-null.
        intervalView = findViewById(android.R.id.text1);
    }

    /**
     * 共有プリファレンスの変更に応じて、表示等のViewを更新します。
     *
     * @param sharedPreferences 共有プリファレンス
     * @param key キー
     */
    @Override
    public boolean onPreferenceChange(final SharedPreferences sharedPreferences, final String key) {
        boolean result = false;

        // The superclass gets the first chance at the change. result stays false both when the
        // superclass already handled the change and when the key belongs to another preference.
        if (!super.onPreferenceChange(sharedPreferences, key)) {
            // key must be non-null, since equals is called on it.
            if (key.equals(getPreferenceKey())) {
                updateViews(sharedPreferences);
                result = true;
            }
        }

        return result;
    }

    /**
     * 保持データをロードします。
     *
     * @param state 保持データ
     */
    @Override
    protected void loadFromSavedState(final PreferenceView.SavedState state) {
        super.loadFromSavedState(state);

        // Only the nested SavedState carries value and defaultValue. Any other state type leaves
        // both fields unchanged.
        if (state instanceof SavedState) {
            final SavedState savedState = (SavedState) state;
            value = savedState.getValue();
            defaultValue = savedState.getDefaultValue();
        }
    }

    /**
     * 保持データを保存します。
     *
     * @param state 保持データ
     */
    @Override
    protected void saveToSavedState(final PreferenceView.SavedState state) {
        super.saveToSavedState(state);

        // Stores both ints only when createSavedState produced the nested type.
        if (state instanceof SavedState) {
            final SavedState savedState = (SavedState) state;
            savedState.setValue(value);
            savedState.setDefaultValue(defaultValue);
        }
    }

    /**
     * 値に応じて、表示等のViewを更新します。
     *
     * @param sharedPreferences 共有プリファレンス
     */
    @Override
    public void updateViews(final SharedPreferences sharedPreferences) {
        AppLogger.logWarnWithCallback("StringPreferenceView", new UpdatePreferenceKeyLogger());
        super.updateViews(sharedPreferences);

        // A missing key falls back to the default rendered as a string, so the parse below then
        // yields defaultValue.
        final String valueString = sharedPreferences.getString(getPreferenceKey(), String.valueOf(defaultValue));
        AppLogger.logVerbose("StringPreferenceView", "updateViews: valueString = " + valueString);

        int valueInt;
        try {
            valueInt = Integer.parseInt(valueString);
        } catch (final Exception e) {
            // Any parse failure falls back to defaultValue instead of propagating, for example
            // "abc" or a number outside the int range.
            valueInt = defaultValue;
        }
        value = valueInt;
        AppLogger.logVerboseWithCallback("StringPreferenceView", new UpdateValueLogger());

        {
            final String template = getContext().getString(StringIds.timeSignalIntervalFormat);
            // Divides by the interval from AlarmIntervalPreferences with integer division, so any
            // remainder is dropped. String.replace substitutes every occurrence of #minutes# in
            // the template.
            final String label = template.replace("#minutes#", String.valueOf(valueInt / AlarmIntervalPreferences.accessor.getInterval()));
            // Throws NullPointerException if findViews has not yet set intervalView.
            Objects.requireNonNull(intervalView).setText(label);
        }

        final String summary;
        // The threshold is 15 * 60 * 1000 = 900,000. It is compared with the interval read through
        // TimeSignalPreferences, not with the valueInt parsed above.
        if (TimeSignalPreferences.getIntervalMillis(getContext()) < 15 * 60 * 1000) {
            if (!TimeSignalPreferences.isSupported(getContext())) {
                // 間隔が15分未満で、かつ条件を満たさない場合は警告を表示する
                setSummaryIcon(WarningIconFactory.INSTANCE.createWarningIcon(getContext()));
                summary = getContext().getString(StringIds.timeSignalIntervalWarning);
            } else {
                // Both non-warning paths clear the icon and leave summary null, so a warning shown
                // by an earlier call is removed.
                summary = null;
                setSummaryIcon(null);
            }
        } else {
            summary = null;
            setSummaryIcon(null);
        }
        // Called on every path, so the summary always reflects the latest check.
        setSummary(summary);
    }

    /**
     * 保持データ用オブジェクトを生成します。
     *
     * @param superState スーパークラスの保持データ
     * @return 生成したオブジェクト
     */
    @Override
    protected SingleValuePreferenceView.SavedState createSavedState(final Parcelable superState) {
        // Returning the nested SavedState is what lets saveToSavedState and loadFromSavedState
        // pass their instanceof checks.
        return new SavedState(superState);
    }

    /**
     * 保持データクラスです。
     */
    protected static class SavedState extends SingleValuePreferenceView.SavedState {
        /**
         * 保持されている値
         */
        private int value;

        /**
         * 保持されているデフォルト値
         */
        private int defaultValue;

        /**
         * 新しい保持データオブジェクトを生成します。
         *
         * @param superState スーパークラスの保持データ
         */
        public SavedState(final Parcelable superState) {
            super(superState);
        }

        /**
         * 保持されているデフォルト値を取得します。
         *
         * @return 保持されているデフォルト値
         */
        public final int getDefaultValue() {
            return defaultValue;
        }

        /**
         * 保持されている値を取得します。
         *
         * @return 保持されている値
         */
        public final int getValue() {
            return value;
        }

        /**
         * デフォルト値を設定します。
         *
         * @param defaultValue デフォルト値
         */
        public final void setDefaultValue(final int defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * 値を設定します。
         *
         * @param value 値
         */
        public final void setValue(final int value) {
            this.value = value;
        }

        /**
         * 保持データをParcelへ書き込みます。
         *
         * @param dest 書き込み先Parcel
         * @param flags 書き込み先プロセスがどのように取り出すかについての追加情報
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // Written after the superclass data, in the order value, then defaultValue. The Parcel
            // constructor reads them back in this same order, so changing one side alone would
            // misassign the fields.
            dest.writeInt(value);
            dest.writeInt(defaultValue);
        }

        /**
         * ParcelableのCREATORフィールドです。
         */
        public static final Creator<TimeSignalIntervalPreferenceView.SavedState> CREATOR = new Creator<TimeSignalIntervalPreferenceView.SavedState>() {
            @Override
            public TimeSignalIntervalPreferenceView.SavedState createFromParcel(final Parcel parcel) {
                // Delegates to the private Parcel constructor, which is the only path that
                // restores value and defaultValue from a parcel.
                return new TimeSignalIntervalPreferenceView.SavedState(parcel);
            }

            @Override
            public TimeSignalIntervalPreferenceView.SavedState[] newArray(final int i) {
                return new TimeSignalIntervalPreferenceView.SavedState[i];
            }
        };

        /**
         * Parcelから復元します。
         *
         * @param p Parcel
         */
        private SavedState(final Parcel p) {
            super(p, null);
            // These reads must follow the superclass read and match the write order in
            // writeToParcel.
            value = p.readInt();
            defaultValue = p.readInt();
        }
    }

    /**
     * An inner, non-static class, so invoke can read the enclosing view's defaultValue at the
     * moment it runs.
     */
    final class LoadAttributesDefaultLogger implements ValueProvider {
        @Override
        public String invoke() {
            return "loadAttributes: defaultValue = " + defaultValue;
        }
    }

    /**
     * Reads getPreferenceKey when invoke runs, unlike UpdatePreferenceKeyLogger.
     */
    final class LoadAttributesKeyLogger implements ValueProvider {
        @Override
        public String invoke() {
            return "loadAttributes: preferenceKey = " + getPreferenceKey();
        }
    }

    final class UpdatePreferenceKeyLogger implements ValueProvider {
        /**
         * Captured when the logger is constructed at the start of updateViews, not when invoke
         * runs.
         */
        final String preferenceKey = getPreferenceKey();

        @Override
        public String invoke() {
            return "updateViews: preferenceKey = " + preferenceKey;
        }
    }

    /**
     * Reads value at invoke time and wraps it in double quotes, e.g. updateViews: value =
     * "1800000".
     */
    final class UpdateValueLogger implements ValueProvider {
        @Override
        public String invoke() {
            return "updateViews: value = \"" + value + "\"";
        }
    }
}
