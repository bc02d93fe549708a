/*
 * A number-and-unit preference view for one alarm's ring duration that can be edited only while
 * that alarm's ring type is 1. setAlarmId must be called before preference events or updateViews
 * arrive. It builds the duration and type keys for the alarm, makes the duration key the view's
 * preference key, and fills the list that onSharedPreferenceChanged matches against. A change to
 * either key runs updateViews, which refreshes the shown value through the superclass and then
 * toggles the enabled state. The alarm id is parceled through RingDurationSavedState, and a
 * restore assigns the field only, without rebuilding the keys.
 */
package net.seldatro.android.voiceclock.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alarm.AppLogger;
import app.prefs2.AlarmPreferences;
import app.res.StringIds;

import java.util.ArrayList;

import net.seldatro.android.preference.view.NumberAndUnitPreferenceView;
import net.seldatro.android.preference.view.PreferenceView;

/**
 * アラームの再生時間を設定するための View
 *
 * 再生時間の種類の設定値に応じて Enabled の状態を切り替える。
 */
public final class AlarmRingDurationPreferenceView extends NumberAndUnitPreferenceView {
    private static final String TAG = "AlarmRingDurationPreferenceView";

    public AlarmRingDurationPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used only to build keys and to carry through saved state.
     */
    private int alarmId;
    /**
     * The capacity of 2 matches the duration key and type key added in setAlarmId.
     */
    private final ArrayList<String> preferenceKeys = new ArrayList<>(2);
    /**
     * Stays null until setAlarmId has run.
     */
    private String typeKey;

    @Override
    public boolean onSharedPreferenceChanged(
            @NonNull SharedPreferences sharedPreferences,
            @NonNull String key
    ) {
        AppLogger.logVerboseWithCallback(
                TAG,
                () -> "onPreferenceChange: key = " + key
        );
        // Keys of other alarms or other settings are not in the list, so those changes return
        // false and nothing is redrawn.
        final var isTarget = preferenceKeys.contains(key);
        if (isTarget) {
            updateViews(sharedPreferences);
        }
        return isTarget;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull PreferenceView.SavedState savedState) {
        super.onRestoreInstanceState(savedState);

        // The pattern match skips saved states of other types.
        if (savedState instanceof RingDurationSavedState ringDurationSavedState) {
            alarmId = ringDurationSavedState.getAlarmId();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull PreferenceView.SavedState savedState) {
        super.onSaveInstanceState(savedState);

        if (savedState instanceof RingDurationSavedState ringDurationSavedState) {
            ringDurationSavedState.setAlarmId(alarmId);
        }
    }

    @Override
    public void updateViews(@NonNull SharedPreferences sharedPreferences) {
        AppLogger.logWarn(TAG, "updateViews: start");
        // The superclass refresh runs first, and only then is the enabled state decided from the
        // type.
        super.updateViews(sharedPreferences);
        // 種類の設定値が 1 (未設定時も 1) のときのみ入力可能
        var type = sharedPreferences.getInt(typeKey, 1);
        // For example, a stored type of 2 disables the view, while a missing type counts as 1 and
        // enables it.
        setEnabled(type == 1);
    }

    @Override
    protected @NonNull RingDurationSavedState createSavedState(@Nullable Parcelable superState) {
        // Returning the subclass is what makes the instanceof checks in the save and restore
        // methods match.
        return new RingDurationSavedState(superState);
    }

    /**
     * アラームIDを設定する。
     *
     * @param value アラームID
     */
    public final void setAlarmId(final int value) {
        alarmId = value;

        // The key is derived from a string resource and the alarm id, so each alarm has its own
        // duration key.
        setPreferenceKey(AlarmPreferences.buildKey(getContext(), StringIds.PREF_RING_DURATION_KEY, alarmId));
        typeKey = AlarmPreferences.buildKey(getContext(), StringIds.PREF_RING_TYPE_KEY, alarmId);

        // Clearing first means a second call for another alarm replaces the watched keys instead
        // of appending to them, leaving exactly two entries.
        preferenceKeys.clear();
        // This is read after setPreferenceKey, so it is the duration key just built.
        preferenceKeys.add(getPreferenceKey());
        preferenceKeys.add(typeKey);

        AppLogger.logVerboseWithCallback(
                TAG,
                () -> "setAlarmId:" +
                        " alarmId = " + value +
                        ", typeKey = " + typeKey +
                        ", durationKey = " + getPreferenceKey()
        );
    }

    protected static final class RingDurationSavedState extends NumberAndUnitPreferenceView.SavedState {

        private int alarmId;

        private RingDurationSavedState(@NonNull Parcel source) {
            this(source, null);
        }

        private RingDurationSavedState(@NonNull Parcel source, @Nullable ClassLoader loader) {
            super(source, loader);
            // Read after the superclass fields to mirror writeToParcel.
            alarmId = source.readInt();
        }

        public RingDurationSavedState(Parcelable superState) {
            super(superState);
        }

        public final int getAlarmId() {
            return alarmId;
        }

        public final void setAlarmId(int value) {
            alarmId = value;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Appended after the superclass data, and the Parcel constructor reads it in that same
            // order.
            dest.writeInt(alarmId);
        }

        @NonNull
        public static final Creator<RingDurationSavedState> CREATOR = new Creator<>() {
            @NonNull
            @Override
            public RingDurationSavedState createFromParcel(@NonNull Parcel parcel) {
                return new RingDurationSavedState(parcel);
            }

            @NonNull
            @Override
            public RingDurationSavedState[] newArray(int size) {
                return new RingDurationSavedState[size];
            }
        };
    }
}
