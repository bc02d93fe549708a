/*
 * Shows, as the summary, which external sound file is chosen for one alarm, and is enabled only
 * while that alarm's sound type is 1. setAlarmId builds the type, path and file-name keys for the
 * alarm and registers all of them. A change to any of these keys re-runs updateViews. updateViews
 * prefers a stored display name, then falls back to the last segment of the stored path, then to a
 * "not selected" string. setAlarmId has to come before any updateViews call, because the keys are
 * null until then.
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

import java.io.File;
import java.util.ArrayList;

import net.seldatro.android.preference.view.SingleValuePreferenceView;

public class ExternalSoundPreferenceView extends SingleValuePreferenceView {
    private static final String TAG = "ExternalSoundPrefView";

    private int alarmId;
    /**
     * The capacity of 3 matches the three keys added in setAlarmId.
     */
    private final ArrayList<String> preferenceKeys = new ArrayList<>(3);
    private String typeKey;
    private String pathKey;
    private String fileNameKey;


    public ExternalSoundPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExternalSoundPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onSharedPreferenceChanged(
            @NonNull SharedPreferences sharedPreferences,
            @NonNull String key
    ) {
        AppLogger.logVerboseWithCallback(
                TAG,
                () -> "onPreferenceChange: key = " + key
        );
        // Only this alarm's three keys trigger a refresh, and any other key returns false.
        final var isTarget = preferenceKeys.contains(key);
        if (isTarget) {
            updateViews(sharedPreferences);
        }
        return isTarget;
    }

    @Override
    public void updateViews(@NonNull SharedPreferences sharedPreferences) {
        AppLogger.logWarn(TAG, "updateViews: start");
        // 種類の設定値が 1 のときのみ有効
        final var type = sharedPreferences.getInt(typeKey, 0);
        setEnabled(type == 1);

        // The path and the display name are stored under separate keys, and the display name wins
        // when both exist.
        var fileName = sharedPreferences.getString(pathKey, null);
        var displayName = sharedPreferences.getString(fileNameKey, null);

        if (fileName != null) {
            if (displayName == null) {
                try {
                    // パスの最後の区切り文字以降をファイル名とする
                    displayName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
                } catch (Exception e) {
                    AppLogger.logErrorThrowable(TAG, e);
                    // Any failure while cutting the name falls back to the same placeholder as
                    // having no path at all.
                    displayName = getContext().getString(StringIds.EXTERNAL_SOUND_NOT_SELECTED);
                }
            }
        } else {
            displayName = getContext().getString(StringIds.EXTERNAL_SOUND_NOT_SELECTED);
        }
        // The summary is never null here, because every branch above assigns a string.
        setSummary(displayName);

        AppLogger.logWarnWithCallback(
                TAG,
                () -> "summary = " + getSummary()
        );
    }

    @NonNull
    @Override
    protected SavedState createSavedState(@Nullable Parcelable superState) {
        return new ExternalSoundSavedState(superState);
    }

    public final int getAlarmId() {
        return alarmId;
    }

    public final void setAlarmId(final int value) {
        alarmId = value;
        // Each key combines a string resource with the alarm id, so each alarm has its own
        // entries.
        typeKey = AlarmPreferences.buildKey(getContext(), StringIds.PREF_SOUND_TYPE_KEY, alarmId);
        pathKey = AlarmPreferences.buildKey(getContext(), StringIds.PREF_EXTERNAL_SOUND_PATH_KEY, alarmId);
        fileNameKey = AlarmPreferences.buildKey(getContext(), StringIds.PREF_EXTERNAL_SOUND_FILE_NAME_KEY, alarmId);

        // Clearing makes a repeated call swap the watched keys instead of growing the list.
        preferenceKeys.clear();
        preferenceKeys.add(typeKey);
        preferenceKeys.add(pathKey);
        preferenceKeys.add(fileNameKey);

        AppLogger.logVerboseWithCallback(
                TAG,
                () -> "setAlarmId:" +
                        " alarmId = " + value +
                        ", typeKey = " + typeKey +
                        ", pathKey = " + pathKey +
                        ", fileNameKey = " + fileNameKey
        );
    }

    protected static class ExternalSoundSavedState extends SingleValuePreferenceView.SavedState {
        private int alarmId;

        protected ExternalSoundSavedState(@NonNull Parcel source) {
            this(source, null);
        }

        protected ExternalSoundSavedState(@NonNull Parcel source, @Nullable ClassLoader loader) {
            super(source, loader);
            // Read after the superclass data, in the same order that writeToParcel writes it.
            alarmId = source.readInt();
        }

        public ExternalSoundSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(alarmId);
        }

        /**
         * Rebuilds the state through the one-argument constructor, which passes a null class
         * loader.
         */
        public static final Creator<ExternalSoundSavedState> CREATOR = new Creator<>() {
            @Override
            public ExternalSoundSavedState createFromParcel(Parcel parcel) {
                return new ExternalSoundSavedState(parcel);
            }

            @Override
            public ExternalSoundSavedState[] newArray(int size) {
                return new ExternalSoundSavedState[size];
            }
        };
    }
}
