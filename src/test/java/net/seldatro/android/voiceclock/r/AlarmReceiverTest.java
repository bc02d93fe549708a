/*
 * Tests alarm and time-signal scheduling through Robolectric's shadow AlarmManager. Helpers store
 * alarm and time-signal settings, compute expected trigger times, and find a scheduled entry by
 * the action id parsed from its PendingIntent's saved intent. Each test arms something, through
 * controller setup, a settings rescan, a boot broadcast or a direct receiver call. It then idles
 * the main looper so posted work runs, and checks the scheduled entries, the stored alarm state
 * and the services started. Exact alarms are reported as allowed before every test.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.alarm.AlarmScheduler;
import app.alarm.AlarmSetup;
import app.alarm2.AlarmActions;
import app.alarm2.AlarmController;
import app.config.AlarmPref;
import app.navigation.ScreenClassProvider;
import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalPreferences;
import app.res.StringIds;

/** Alarm and time-signal broadcasts as Android delivers them to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * One quarter hour is 900000 ms; it is stored as the interval setting and used in the expected
     * slot arithmetic.
     */
    private static final long QUARTER = 15 * 60 * 1000;

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void exactAlarmsAllowed() {
        // Makes the shadow report that exact alarms may be scheduled, the state every test here
        // assumes.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Runs every task queued on the main looper, so work posted by receivers and the controller
     * finishes before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enableTimeSignalEveryQuarter() {
        TimeSignalPreferences.setTimeSignalEnabled(context, true);
        // The interval is stored as a decimal string of milliseconds ("900000"); commit writes
        // synchronously, so the setup that follows reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(StringIds.time_signal_interval), String.valueOf(QUARTER)).commit();
    }

    /**
     * Builds an enabled alarm with a 5-minute snooze allowed 3 times. The tests pass repeatType 1
     * where the alarm is expected at its next daily time, and 0 where a full stop disables it.
     */
    private void saveAlarm(int id, int hour, int minute, int repeatType) {
        AlarmPref a = new AlarmPref();
        a.enabled = true;
        a.hour = hour;
        a.minute = minute;
        a.repeatType = repeatType;
        a.snoozeEnabled = true;
        a.setSnoozeInterval(5);
        a.setSnoozeCount(3);
        AlarmPreferences.saveAlarm(context, id, a);
    }

    /**
     * Today at hour:minute:00.000, moved one day ahead if already past. At 07:00, asking for 06:45
     * gives tomorrow's 06:45. A time exactly equal to now is not strictly less, so it stays today.
     */
    private static long nextDaily(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Returns the first entry in getScheduledAlarms order whose action parses to actionId, or null
     * when none matches.
     */
    private ShadowAlarmManager.ScheduledAlarm scheduled(String actionId) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (actionId.equals(AlarmActions.parseActionId(shadowOf(a.operation).getSavedIntent().getAction()))) return a;
        }
        return null;
    }

    /**
     * getNextStartedService removes the intent it returns, so consecutive calls check consecutive
     * service starts.
     */
    private void assertStarted(Class<?> service, String actionId) {
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(actionId, AlarmActions.parseActionId(started.getAction()));
    }

    /** Routing: the slot is the next quarter; when it fires, PlayerService speaks and the next slot is armed. */
    @Test
    public void timeSignalIsArmedAtNextQuarterAndFiringRoutesToPlayer() {
        enableTimeSignalEveryQuarter();
        long now = System.currentTimeMillis();
        AlarmSetup.setUpAlarmController(context, new ScreenClassProvider());
        ShadowAlarmManager.ScheduledAlarm slot = scheduled("TimeSignal");
        // The expected slot is the next quarter after now+100 ms. At 10:14:59.950, adding 100
        // gives 10:15:00.050, which floors to 10:15, and the next slot is 10:30.
        assertEquals(((now + 100) / QUARTER + 1) * QUARTER, slot.triggerAtTime);

        alarms().fireAlarm(slot);
        idle();
        assertStarted(PlayerService.class, "TimeSignal");
        ShadowAlarmManager.ScheduledAlarm next = scheduled("TimeSignal");
        // The fired entry is replaced by a new one, not kept.
        assertNotSame(slot, next);
        assertEquals(slot.triggerAtTime, next.triggerAtTime); // the clock has not moved on
    }

    /** A settings change re-arms; the earliest alarms share one alarm-clock entry that opens the first. */
    @Test
    public void earliestAlarmsAreArmedTogetherAsAlarmClock() {
        // Alarms 4 and 2 share 06:45 and alarm 5 is a minute later. One entry is expected to carry
        // ids {2, 4} in ascending order, and its show intent opens alarm 2.
        saveAlarm(4, 6, 45, 1);
        saveAlarm(2, 6, 45, 1);
        saveAlarm(5, 6, 46, 1);
        AlarmScheduler.scheduleAlarms(context);
        idle();
        ShadowAlarmManager.ScheduledAlarm a = scheduled("Alarm");
        assertEquals(nextDaily(6, 45), a.triggerAtTime);
        assertArrayEquals(new int[] {2, 4}, shadowOf(a.operation).getSavedIntent().getIntArrayExtra("AlarmId"));
        Intent show = shadowOf(a.getAlarmClockInfo().getShowIntent()).getSavedIntent();
        assertEquals(AlarmDetailsScreen.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getIntExtra("AlarmId", -1));
    }

    /** "AlarmIsDisabled" switches the alarm off, drops its AlarmManager entry and stops its sound. */
    @Test
    public void disableBroadcastTurnsAlarmOff() {
        saveAlarm(3, 7, 0, 1);
        AlarmController.Companion.startFor(context, new ScreenClassProvider());
        // Alarm 3 must first be armed by the controller, so the disable broadcast has an entry to
        // drop and a sound to stop.
        AlarmController.Companion.sendAlarmDisabled(context, 3);
        idle();
        assertFalse(AlarmPreferences.isEnabled(context, 3));
        assertNull(scheduled("Alarm"));
        assertStarted(AlarmPlayerService.class, "PlayerStopAlarm");
    }

    /** After boot the enabled alarm and time signal are armed again. */
    @Test
    public void bootRearmsAlarmAndTimeSignal() {
        saveAlarm(1, 6, 45, 1);
        enableTimeSignalEveryQuarter();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(nextDaily(6, 45), scheduled("Alarm").triggerAtTime);
        assertTrue(scheduled("TimeSignal").triggerAtTime > System.currentTimeMillis());
    }

    private void deliver(String actionId, int id, boolean stopSnooze) {
        Intent intent = new Intent(AlarmActions.action(context, actionId));
        intent.putExtra("AlarmId", new int[] {id});
        intent.putExtra("StopSnooze", stopSnooze);
        new VoiceClockBroadcastReceiver().onReceive(context, intent);
    }

    /** Alarms due together ring one at a time; a stop rings the next; snooze re-arms, a full stop ends a one-time alarm. */
    @Test
    public void dueAlarmsRingInTurnThenSnoozeOrEnd() {
        Calendar now = Calendar.getInstance();
        // Both alarms are one-time and due in the current minute; the ring intent below lists 7
        // before 6.
        saveAlarm(7, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
        saveAlarm(6, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
        Intent ring = new Intent(AlarmActions.action(context, "Alarm"));
        ring.putExtra("AlarmId", new int[] {7, 6});
        new VoiceClockBroadcastReceiver().onReceive(context, ring);
        // Alarm 6 rings first (group 1) although 7 is listed first, and 7 waits in the pending
        // list.
        assertEquals(1, AlarmPreferences.getGroup(context, 6));
        assertArrayEquals(new int[] {7}, AlarmPreferences.getPendingIds(context));
        Intent screen = shadowOf(context).getNextStartedActivity();
        assertEquals(AlarmStopScreen.class.getName(), screen.getComponent().getClassName());
        assertArrayEquals(new int[] {6}, screen.getIntArrayExtra("AlarmId"));

        // Stopping 6 without StopSnooze moves it to group 2 and rings 7 (group 1), which empties
        // the pending list.
        deliver("AlarmStopped", 6, false);
        assertEquals(2, AlarmPreferences.getGroup(context, 6));
        assertEquals(1, AlarmPreferences.getGroup(context, 7));
        assertEquals(0, AlarmPreferences.getPendingIds(context).length);

        // A stop with StopSnooze sets 7 to group 0 and disables it, leaving only 6's snooze entry
        // scheduled.
        deliver("AlarmStopped", 7, true);
        assertEquals(0, AlarmPreferences.getGroup(context, 7));
        assertFalse(AlarmPreferences.isEnabled(context, 7));
        // The snooze is expected at the start of the alarm's minute plus 5 minutes. At 10:20:37
        // that is 10:25:00.000, so seconds and milliseconds are cleared first.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        assertEquals(now.getTimeInMillis() + 5 * 60 * 1000, scheduled("Alarm").triggerAtTime);
        assertArrayEquals(new int[] {6}, shadowOf(scheduled("Alarm").operation).getSavedIntent().getIntArrayExtra("AlarmId"));
    }
}
