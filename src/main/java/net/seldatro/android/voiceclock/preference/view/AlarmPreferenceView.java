/*
 * Keeps an alarm id on a preference view and carries it across instance-state save and restore,
 * while ignoring every shared-preference change. createSavedState supplies an AlarmSavedState.
 * Because of that, onSaveInstanceState can copy the id into it and onRestoreInstanceState can copy
 * it back. The id is parceled after the superclass data and read back in the same order.
 */
package net.seldatro.android.voiceclock.preference.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.seldatro.android.preference.view.PreferenceView;

public class AlarmPreferenceView extends PreferenceView {
    /**
     * Stays 0 until setAlarmId is called or a saved state is restored.
     */
    private int alarmId;

    public AlarmPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    protected SavedState createSavedState(@Nullable Parcelable superState) {
        // Returning this subclass is what lets the instanceof checks in the save and restore
        // methods succeed.
        return new AlarmSavedState(superState);
    }

    @Override
    public boolean onSharedPreferenceChanged(
            @NonNull SharedPreferences sharedPreferences,
            @NonNull String key
    ) {
        // Returns false for every key, so this view never claims a change and never refreshes
        // itself on one.
        return false;
    }

    public int getAlarmId() {
        return alarmId;
    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(@NonNull SavedState savedState) {
        super.onRestoreInstanceState(savedState);

        // A saved state of any other type leaves the current id unchanged.
        if(savedState instanceof AlarmSavedState) {
            final AlarmSavedState alarmSavedState = (AlarmSavedState)savedState;
            setAlarmId(alarmSavedState.getAlarmId());
        }
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(@NonNull SavedState savedState) {
        super.onSaveInstanceState(savedState);

        // Other saved-state types get no id written.
        if(savedState instanceof AlarmSavedState) {
            final AlarmSavedState alarmSavedState = (AlarmSavedState)savedState;
            alarmSavedState.setAlarmId(getAlarmId());
        }
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    protected static class AlarmSavedState extends SavedState {
        private int alarmId;

        private AlarmSavedState(Parcel source) {
            // The CREATOR path goes through here with a null class loader.
            this(source, null);
        }

        protected AlarmSavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // Must run after the superclass read, because writeToParcel writes the id after the
            // superclass data.
            alarmId = source.readInt();
        }

        public AlarmSavedState(Parcelable superState) {
            super(superState);
        }

        public final int getAlarmId() {
            return alarmId;
        }

        public final void setAlarmId(int value) {
            alarmId = value;
        }

        @CallSuper
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written last so that it matches the read order in the Parcel constructor.
            dest.writeInt(alarmId);
        }

        /**
         * Parcelable needs this to rebuild the state from a Parcel, and it uses the private
         * one-argument constructor.
         */
        public static final Creator<AlarmSavedState> CREATOR = new Creator<AlarmSavedState>() {
            @Override
            public AlarmSavedState createFromParcel(Parcel parcel) {
                return new AlarmSavedState(parcel);
            }

            @Override
            public AlarmSavedState[] newArray(int size) {
                return new AlarmSavedState[size];
            }
        };
    }
}
