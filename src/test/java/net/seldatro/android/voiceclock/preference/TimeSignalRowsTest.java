/*
 * Robolectric tests that read the time-signal settings rows from the app's real layouts, inflated
 * with the app theme, against the default shared preferences. Each test writes values, asks the
 * row to show them through setPreferences or updateViews, and checks the text, summary or note.
 * The last test inflates the quiet-period layout. It checks that each slot's switch and period row
 * use the key templates formatted with the slot number, then stores one slot and asks the
 * suppression reader about it.
 */
package net.seldatro.android.voiceclock.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs2.TimeSignalSuppressionPrefs;
import app.res.StringIds;
import app.res.ViewIds;
import app.time.TimePeriod;
import app.time.TimeValue;
import net.seldatro.android.preference.view.SwitchPreferenceView;
import net.seldatro.android.preference.view.time.TimePeriodPreferenceView;
import net.seldatro.android.voiceclock.R;
import net.seldatro.android.voiceclock.preference.view.TimeSignalDuringCallPreferenceView;
import net.seldatro.android.voiceclock.preference.view.TimeSignalIntervalPreferenceView;

/** Rules of the time-signal screen's rows, read through the screen's own layout. */
@RunWith(RobolectricTestRunner.class)
public class TimeSignalRowsTest {
    private Context context;
    private SharedPreferences prefs;
    private View screen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The layout is inflated through a themed wrapper so its views resolve the app theme's
        // attributes; it has no parent view.
        screen = LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme))
                .inflate(R.layout.layout_time_signal_pref, null);
    }

    /** Minutes from the stored milliseconds (30 by default); the warning below 15 minutes without precise timing. */
    @Test
    public void intervalShowsMinutesAndWarnsBelowFifteenMinutesWithoutPreciseTiming() {
        TimeSignalIntervalPreferenceView row = screen.findViewById(ViewIds.codeId_ALARM_TIME_INTERVAL);
        TextView value = row.findViewById(android.R.id.text1);
        String format = context.getString(StringIds.timeSignalIntervalFormat);
        // With no interval stored, the row shows the default of 30 minutes and no summary.
        row.setPreferences(prefs);
        assertEquals(format.replace("#minutes#", "30"), value.getText().toString());
        assertNull(row.getSummary());

        String key = context.getString(StringIds.timeSignalIntervalKey);
        // The interval is stored as a string of milliseconds: 600000 ms is 10 minutes, which is
        // under 15 and brings up the warning.
        prefs.edit().putString(key, "600000").commit();
        row.updateViews(prefs);
        assertEquals(format.replace("#minutes#", "10"), value.getText().toString());
        assertEquals(context.getString(StringIds.timeSignalIntervalWarning), row.getSummary());

        // With the boolean under key_alarm_sub_grade set to true, the 10-minute interval no longer
        // shows the warning.
        prefs.edit().putBoolean(context.getString(StringIds.key_alarm_sub_grade), true).commit();
        row.updateViews(prefs);
        assertNull(row.getSummary());

        // 900000 ms is exactly 15 minutes, and it shows no warning even with key_alarm_sub_grade
        // off, so only intervals below 15 minutes warn.
        prefs.edit().putBoolean(context.getString(StringIds.key_alarm_sub_grade), false)
                .putString(key, "900000").commit();
        row.updateViews(prefs);
        assertNull(row.getSummary());
    }

    /** The row warns while "on during calls" lacks the phone permission. */
    @Test
    public void duringCallRowWarnsWhenOnWithoutPhonePermission() {
        TimeSignalDuringCallPreferenceView row = screen.findViewById(ViewIds.codeId_TIMESIGNAL_DURING_CALL);
        prefs.edit().putBoolean(
                context.getString(StringIds.preference_switch_time_signal_on_call_is_enabled), true).commit();
        row.setPreferences(prefs);
        // The warning appears as the row's note, not its summary, while "on during calls" is
        // stored as true and READ_PHONE_STATE is not granted.
        assertEquals(context.getString(StringIds.TIME_SIGNAL_DURING_CALL_WARNING), row.getNote());

        // Once the permission is granted, updateViews clears the note.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        row.updateViews(prefs);
        assertNull(row.getNote());
    }

    /** Each slot's switch and period row store under the keys the suppression reader formats. */
    @Test
    public void quietPeriodRowsUseTheKeysTheSuppressionReaderFormats() {
        View periods = LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme))
                .inflate(R.layout.fragment_quiet_periods, null);
        // Parallel arrays: switches[i] and rows[i] are the switch and the period row of slot i,
        // for slots 0 to 2.
        int[] switches = {ViewIds.preferenceBtUseVoice, ViewIds.preferenceBtVoiceVolume, ViewIds.preferenceBtNoticeSound};
        int[] rows = {ViewIds.timePreferenceBtNoticeTimes, ViewIds.timePreferenceBtAlarmHours, ViewIds.timePreferenceBtAlarmHoursSilent};
        for (int i = 0; i < 3; i++) {
            // Each template is formatted with the slot number, and the views' keys must equal the
            // result.
            assertEquals(String.format(context.getString(StringIds.time_signal_suppression_is_enabled), i),
                    ((SwitchPreferenceView) periods.findViewById(switches[i])).getPreferenceKey());
            assertEquals(String.format(context.getString(StringIds.time_signal_suppression_from), i),
                    ((TimePeriodPreferenceView) periods.findViewById(rows[i])).getPreferenceKey());
        }
        // Slot 2 is switched on with 12:00-13:00, stored in TimePeriod's string form under the
        // views' own keys. The reader then counts 12:30 as suppressed and 13:30 as not.
        prefs.edit().putBoolean(((SwitchPreferenceView) periods.findViewById(switches[2])).getPreferenceKey(), true)
                .putString(((TimePeriodPreferenceView) periods.findViewById(rows[2])).getPreferenceKey(),
                        new TimePeriod(new TimeValue(12, 0, 0), new TimeValue(13, 0, 0)).toString())
                .commit();
        assertTrue(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 12, 30));
        assertFalse(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 13, 30));
    }
}
