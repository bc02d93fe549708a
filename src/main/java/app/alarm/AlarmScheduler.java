/*
 * Starts the helper's scheduling for a context once a static probe of the helper has passed;
 * scheduleAlarms is the public entry and delegates to the singleton.
 */
package app.alarm;

import android.content.Context;

import app.alarm2.AlarmSchedulerHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the alarm scheduler only when its probe succeeds.
 * The probe result is cached after the first check.
 */
public final class AlarmScheduler {

    private AlarmScheduler() {
        // object
    }

    public static final AlarmScheduler INSTANCE = new AlarmScheduler();

    /**
     * Null until the first probe, then keeps that outcome for the life of the class, so a failed
     * probe is never retried.
     */
    private static Boolean alarmAvailable;

    private void scheduleIfAvailable(Context context) {
        if (isAvailable()) {
            new AlarmSchedulerHelper(context).schedule();
        }
    }

    private boolean isAvailable() {

        if (alarmAvailable == null) {
            try {
                AlarmSchedulerHelper.Companion.check();
                alarmAvailable = true;
            } catch (Throwable e) {
                alarmAvailable = false;
            }
        }

        Intrinsics.checkNotNull(alarmAvailable);
        return alarmAvailable;
    }


    public static final void scheduleAlarms(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        INSTANCE.scheduleIfAvailable(context);
    }
}
