package app.alarm;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class AlarmIntentReader {

    public static final AlarmIntentReader INSTANCE = new AlarmIntentReader();
    private AlarmIntentReader() {
        // object
    }

    public static final int[] getAlarmIds(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");

        // Missing extra is a hard error rather than an empty array.
        int[] alarmIds = intent.getIntArrayExtra("AlarmId");
        if (alarmIds == null) {
            throw new RuntimeException("intent[EXTRA_ALARM_ID] is null");
        }
        return alarmIds;
    }
}
