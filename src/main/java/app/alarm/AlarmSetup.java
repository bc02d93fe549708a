/*
 * Sets up alarms for a context in two steps. First the next time signal is scheduled with the
 * activity class the provider supplies, then the alarm controller is started with the same
 * provider; both arguments must be non-null.
 */
package app.alarm;

import android.content.Context;

import app.alarm2.AlarmController;
import app.alarm2.TimeSignalController;

import kotlin.jvm.internal.Intrinsics;

public final class AlarmSetup {

    public static final AlarmSetup INSTANCE = new AlarmSetup();
    private AlarmSetup() {
        // object
    }

    public static final void setUpAlarmController(
            Context context,
            AlarmController.ClassProvider alarmControllerClassProvider
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(alarmControllerClassProvider, "alarmControllerClassProvider");

        TimeSignalController.scheduleNext(
                context,
                alarmControllerClassProvider.getTimeSignalActivity()
        );

        AlarmController.Companion.startFor(context, alarmControllerClassProvider);
    }
}
