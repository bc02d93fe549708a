/*
 * Reacts to preference changes for one alarm. After the base handling, a change to that alarm's
 * enabled key resets the alarm's group to 0 when the stored flag is true. When the flag is false
 * or cannot be read, it sends an alarm-disabled notice instead. Every change, whatever its key,
 * then reschedules all alarms and starts the controller with the class provider. The enabled key
 * is built once in the constructor from the alarm id.
 */
package app.json;

import android.content.Context;
import android.content.SharedPreferences;

import app.alarm.AlarmScheduler;
import app.alarm.AppLogger;
import app.alarm2.AlarmController;
import app.dialog.bridge.PreferenceViewUpdater;
import app.prefs2.AlarmPreferences;
import app.res.StringIds;
import app.dialog.contract.ValueProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AlarmPrefViewUpdater extends PreferenceViewUpdater {
    private static final String TAG = "AlarmPrefViewUpdater";
    /**
     * Alarm whose enabled key this updater watches; it is fixed for the updater's lifetime.
     */
    private final int alarmId;
    private final Context context;
    private final String enableKey;
    private final AlarmController.ClassProvider provider;
    public static final AlarmPrefViewUpdaterCompanion companion = new AlarmPrefViewUpdaterCompanion(null);

    public static final class AlarmPrefViewUpdaterCompanion {
        public AlarmPrefViewUpdaterCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private AlarmPrefViewUpdaterCompanion() {
        }
    }

    public AlarmPrefViewUpdater(Context context, int alarmId, AlarmController.ClassProvider provider) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(provider, "provider");
        this.context = context;
        this.alarmId = alarmId;
        this.provider = provider;
        this.enableKey = AlarmPreferences.buildKey(context, StringIds.keyAlarmEnabled, alarmId);
        // The log text is built inside a ValueProvider callback, so the concatenation happens in
        // the callback and not at this call.
        AppLogger.logVerboseWithCallback(TAG, new ValueProvider<String>() {
            @Override
            public final String invoke() {
                return "__construct: alarmId = " + AlarmPrefViewUpdater.this.getAlarmId() + ", enableKey = " + AlarmPrefViewUpdater.this.enableKey;
            }
        });
    }

    public final int getAlarmId() {
        return this.alarmId;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        boolean enabled;
        AppLogger.logVerboseWithCallback(TAG, new ValueProvider<String>() {
            @Override
            public final String invoke() {
                return "onSharedPreferenceChanged: key = " + key;
            }
        });
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (Intrinsics.areEqual(this.enableKey, key)) {
            // With no preferences object the alarm is treated as disabled and the disabled notice
            // is sent.
            if (sharedPreferences != null) {
                enabled = sharedPreferences.getBoolean(key, false);
            } else {
                enabled = false;
            }
            if (enabled) {
                AlarmPreferences.setGroup(this.context, this.alarmId, 0);
            } else {
                AlarmController.Companion.sendAlarmDisabled(this.context, this.alarmId);
            }
        }
        AlarmScheduler.INSTANCE.scheduleAlarms(this.context);
        AlarmController.Companion.startFor(this.context, this.provider);
    }
}
