/*
 * Tests the scheduling rules directly, without any screen. TimeSignalController.nextAllowedTime
 * and scheduleNext are checked for the time signal, and AlarmPref.AlarmPrefWithState.getNextTime
 * and isNextSnooze for alarms. Settings are written to default shared preferences, or through the
 * TimeSignalPreferences and TimeSignalSuppressionPrefs helpers, before each call. Time-signal
 * cases use fixed instants built by sat(), and alarm cases use times relative to the current day
 * built by today(). ShadowAlarmManager shows what was armed, which permissions were assumed, and
 * whether the alarm was an alarm clock.
 */
package app.alarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.config.AlarmPref;
import app.prefs2.TimeSignalPreferences;
import app.prefs2.TimeSignalSuppressionPrefs;
import app.res.StringIds;
import app.time.TimePeriod;

/** When the next time signal and the next alarm fall: interval slots, quiet periods, permissions, repeats, snoozes. */
@RunWith(RobolectricTestRunner.class)
public class NextTriggerRulesTest {
    private static final long MINUTE = 60 * 1000;

    private final Application context = RuntimeEnvironment.getApplication();

    /** Saturday 12 December 2026, at the given time. */
    private static long sat(int hour, int minute) {
        // clear() zeroes seconds and milliseconds so results compare exactly. Calendar is lenient,
        // so hours past 23 roll into the next day: sat(30, 0) is the next day's 06:00.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, 12, hour, minute);
        return c.getTimeInMillis();
    }

    private void everyQuarter() {
        // The interval is stored as a string of milliseconds: 15 × 60 000 = 900000.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(StringIds.time_signal_interval), String.valueOf(15 * MINUTE)).commit();
    }

    @Test
    public void timeSignalSlotsAreAlignedAndStepOverQuietPeriods() {
        everyQuarter();
        assertEquals(sat(22, 15), TimeSignalController.nextAllowedTime(context, sat(22, 7)));
        // A time lying exactly on a slot yields the following slot, so the result is always
        // strictly later than the given time.
        assertEquals(sat(22, 30), TimeSignalController.nextAllowedTime(context, sat(22, 15)));

        TimeSignalSuppressionPrefs.setSuppressionValue(context, 0, TimePeriod.parse("22:00-06:00"));
        TimeSignalSuppressionPrefs.setSuppressionEnabled(context, 0, true);
        // With quiet period 0 covering 22:00–06:00, the 22:15 slot is skipped, and the first
        // allowed slot is 06:00 the next day, which is exactly the period's end.
        assertEquals(sat(30, 0), TimeSignalController.nextAllowedTime(context, sat(22, 7)));

        TimeSignalSuppressionPrefs.setSuppressionValue(context, 2, TimePeriod.parse("06:00-22:00"));
        TimeSignalSuppressionPrefs.setSuppressionEnabled(context, 2, true);
        // Period 2 (06:00–22:00) together with period 0 covers the whole day, so no slot is
        // allowed and the result is -1.
        assertEquals(-1, TimeSignalController.nextAllowedTime(context, sat(22, 7)));
    }

    @Test
    public void hourlySlotsFallOnTheLocalHourInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so a whole UTC hour falls at half past the local hour. The expected
        // 23:00 shows that slots are aligned to local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(StringIds.time_signal_interval), String.valueOf(60 * MINUTE)).commit();
            assertEquals(sat(23, 0), TimeSignalController.nextAllowedTime(context, sat(22, 7)));
        } finally {
            // The default zone is restored in finally, so an assertion failure cannot leak the
            // zone into other tests.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Schedules with Activity.class as the target of the shown intent, then returns the earliest
     * alarm held by ShadowAlarmManager, which is null when nothing is armed.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduleNext() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        TimeSignalController.scheduleNext(context, Activity.class);
        return shadowOf(am).peekNextScheduledAlarm();
    }

    @Test
    public void timeSignalIsArmedAsThePermissionsAllowAndCancelledWhenOff() {
        everyQuarter();
        TimeSignalPreferences.setTimeSignalEnabled(context, true);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(StringIds.key_alarm_sub_grade), true).commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // When exact alarms are allowed and key_alarm_sub_grade is true, the signal is armed as an
        // alarm clock whose show intent points at the class passed in, on a quarter-hour boundary.
        ShadowAlarmManager.ScheduledAlarm clock = scheduleNext();
        assertEquals(Activity.class.getName(),
                shadowOf(clock.getAlarmClockInfo().getShowIntent()).getSavedIntent().getComponent().getClassName());
        assertEquals(0, clock.triggerAtTime % (15 * MINUTE));

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ShadowAlarmManager.ScheduledAlarm exact = scheduleNext();
        // Without the exact-alarm permission there is no AlarmClockInfo, but the trigger time
        // stays the same.
        assertNull(exact.getAlarmClockInfo());
        assertEquals(clock.triggerAtTime, exact.triggerAtTime);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(StringIds.key_alarm_sub_grade), false).commit();
        // With the sub-grade flag false (and exact alarms still denied), the alarm is armed to
        // fire while idle.
        assertTrue(scheduleNext().allowWhileIdle);

        TimeSignalPreferences.setTimeSignalEnabled(context, false);
        // Once the signal is disabled, scheduling leaves no alarm behind.
        assertNull(scheduleNext());
    }

    /**
     * Builds an enabled alarm with the given time and repeat type; everything else is left at its
     * default.
     */
    private static AlarmPref.AlarmPrefWithState alarm(int hour, int minute, int repeatType) {
        AlarmPref.AlarmPrefWithState a = new AlarmPref.AlarmPrefWithState();
        a.enabled = true;
        a.hour = hour;
        a.minute = minute;
        a.repeatType = repeatType;
        return a;
    }

    /** Today (the alarm rules count from the current day), at the given time. */
    private static long today(int hour, int minute) {
        // The date stays today's. The hour is added after being set to zero, so hours past 23
        // carry into later days: today(24 + 6, 45) is tomorrow's 06:45.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    @Test
    public void alarmFallsOnItsNextDayAcrossTheWeekBoundary() {
        AlarmPref.AlarmPrefWithState daily = alarm(6, 45, 1);
        // Repeat type 1 repeats every day. The given time itself counts as next, so 06:45 gives
        // 06:45, while 06:46 gives tomorrow's 06:45.
        assertEquals(today(6, 45), daily.getNextTime(today(6, 45)));
        assertEquals(today(24 + 6, 45), daily.getNextTime(today(6, 46)));

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so dayIndex runs from 0 to 6.
        int dayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        AlarmPref.AlarmPrefWithState yesterdays = alarm(6, 45, 2);
        // This is yesterday's index, wrapping across the week boundary; for example, Sunday's
        // index 0 gives 6. Its next 06:45 is six days ahead.
        yesterdays.weekDay = (dayIndex + 6) % 7;
        assertEquals(today(6 * 24 + 6, 45), yesterdays.getNextTime(today(10, 0)));

        AlarmPref.AlarmPrefWithState todays = alarm(6, 45, 2);
        // With weekDay set to 7, the daysOfWeek flags apply. Only today is flagged, and 06:45 has
        // passed by 10:00, so the next alarm is a week later.
        todays.weekDay = 7;
        todays.daysOfWeek[dayIndex] = true;
        assertEquals(today(7 * 24 + 6, 45), todays.getNextTime(today(10, 0)));
    }

    @Test
    public void snoozesStepByTheirIntervalUntilTheCountIsUsedUp() {
        AlarmPref.AlarmPrefWithState a = alarm(7, 0, 0);
        a.snoozeEnabled = true;
        a.setSnoozeInterval(5);
        a.setSnoozeCount(3);
        a.state = 2;
        // At 07:04, the next time is the 07:05 snooze, one 5-minute interval after 07:00.
        assertEquals(today(7, 5), a.getNextTime(today(7, 4)));
        assertTrue(a.isNextSnooze(today(7, 10)));
        assertEquals(today(7, 15), a.getNextTime(today(7, 14)));
        // After the 07:15 step the count of 3 is used up, so the next time is not a snooze, and
        // from 07:16 the next time is the next day's 07:00.
        assertFalse(a.isNextSnooze(today(7, 15)));
        assertEquals(today(24 + 7, 0), a.getNextTime(today(7, 16)));

        a.state = 1;
        a.snoozeEnabled = false;
        // With the state changed and snoozing disabled, even at 07:01 the next time is the next
        // day's 07:00, and it is not a snooze.
        assertEquals(today(24 + 7, 0), a.getNextTime(today(7, 1)));
        assertFalse(a.isNextSnooze(today(7, 1)));
    }
}
