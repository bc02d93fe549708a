/*
 * Tests the time-signal settings screen under Robolectric by clicking its rows and reading what
 * ShadowAlarmManager holds. The tests check that switching the signal on, changing the interval,
 * and saving a quiet period each re-arm the next signal, and that switching it off removes it.
 * Expected trigger times are derived from System.currentTimeMillis(), so each assertion checks
 * alignment to a slot boundary rather than a fixed instant.
 */
package alarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.voiceclock.R;
import net.seldatro.android.voiceclock.r.TimeSignalPreferenceScreen;

/**
 * The time-signal settings screen (TimeSignalPreferenceScreen with its
 * TimeSignalPrefFragment): each relevant change re-arms the next signal in AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSignalScreenTest {
    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Idles the main looper first, so any rescheduling posted by a click runs before the earliest
     * scheduled alarm's trigger time is read.
     */
    private static long nextSignal(Context context) {
        ShadowLooper.idleMainLooper();
        return alarms(context).peekNextScheduledAlarm().triggerAtTime;
    }

    /** Switching the time signal on arms the next 30-minute slot; switching it off cancels it. */
    @Test
    public void switchingOnArmsTheNextSlotAndOffCancelsIt() {
        TimeSignalPreferenceScreen host = Robolectric.buildActivity(TimeSignalPreferenceScreen.class).setup().get();
        long before = System.currentTimeMillis();
        host.findViewById(ViewIds.codeId_TIME_SIGNAL_INTERVAL).performClick();
        long next = nextSignal(host);
        // The trigger time must be a multiple of 30 minutes (1800000 ms) in epoch milliseconds. It
        // must fall after the click and at most one slot plus 1000 ms later.
        assertEquals(0, next % 1800000);
        assertTrue(next > before && next <= before + 1800000 + 1000);

        // A second click on the same row switches the signal off again.
        host.findViewById(ViewIds.codeId_TIME_SIGNAL_INTERVAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alarms(host).getScheduledAlarms().isEmpty());
    }

    /** Picking 15 minutes stores the milliseconds, shows them in minutes and re-arms on the quarter hour. */
    @Test
    public void pickingFifteenMinutesStoresItAndRearmsOnTheQuarterHour() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The enable flag is stored before the screen is built; the empty check that follows shows
        // that opening the screen alone arms nothing.
        prefs.edit().putBoolean(context.getString(StringIds.key_alarm_enable), true).commit();
        TimeSignalPreferenceScreen host = Robolectric.buildActivity(TimeSignalPreferenceScreen.class).setup().get();
        assertTrue(alarms(host).getScheduledAlarms().isEmpty());

        host.findViewById(ViewIds.codeId_ALARM_TIME_INTERVAL).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The choice is found by its label rather than a fixed position, using the interval format
        // with "15" in place of "#minutes#".
        String fifteen = host.getString(StringIds.timeSignalIntervalFormat).replace("#minutes#", "15");
        int position = 0;
        while (!fifteen.equals(choices.getItemAtPosition(position))) {
            position++;
        }
        shadowOf(choices).performItemClick(position);
        ShadowLooper.idleMainLooper();

        // Fifteen minutes is stored as the string "900000" (15 × 60 000 ms), and the next signal
        // lands on a multiple of 900000.
        assertEquals("900000", prefs.getString(host.getString(StringIds.timeSignalIntervalKey), null));
        assertEquals(0, nextSignal(host) % 900000);
    }

    /** A quiet period set on the quiet-periods screen over the next slot moves the signal to the following one. */
    @Test
    public void quietPeriodOverTheNextSlotMovesTheSignalToTheFollowingOne() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(StringIds.timeSignalIntervalKey), "900000").commit();
        TimeSignalPreferenceScreen host = Robolectric.buildActivity(TimeSignalPreferenceScreen.class).setup().get();
        long now = System.currentTimeMillis();
        // This gives the next quarter-hour boundary strictly after now. For example, if now is
        // 1000 ms past a boundary B, then slot = now + 899000 = B + 900000. If now lies exactly on
        // a boundary, it gives the boundary after it.
        long slot = now + 900000 - now % 900000;
        // The quiet period runs from the local time of slot to the local time of the following
        // slot, so it covers exactly the slot the signal would otherwise use.
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(slot);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(slot + 900000);

        // The quiet-periods dialog is reached through the section row and then two more rows; the
        // idles let each screen change and dialog appear before the next lookup.
        host.findViewById(ViewIds.codeId_TIME_SIGNAL_SECTION).performClick();
        ShadowLooper.idleMainLooper();
        host.findViewById(ViewIds.preferenceBtUseVoice).performClick();
        host.findViewById(ViewIds.timePreferenceBtNoticeTimes).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker start = dialog.findViewById(R.id.timePeriodStart);
        TimePicker end = dialog.findViewById(R.id.timePeriodEnd);
        start.setHour(from.get(Calendar.HOUR_OF_DAY));
        start.setMinute(from.get(Calendar.MINUTE));
        end.setHour(to.get(Calendar.HOUR_OF_DAY));
        end.setMinute(to.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Going back returns to the main settings screen, where the interval row switches the
        // signal on.
        host.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        host.findViewById(ViewIds.codeId_TIME_SIGNAL_INTERVAL).performClick();
        // The signal lands exactly on the quiet period's end time, so a slot equal to the period's
        // end is still allowed.
        assertEquals(slot + 900000, nextSignal(host));
    }
}
