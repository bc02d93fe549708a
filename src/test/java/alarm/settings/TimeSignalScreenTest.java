package alarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import activity.ControllerHost;
import app.alarm2.AlarmController;
import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.voiceclock.R;

/**
 * J07/J08: the time-signal settings screen as the main screen shows it (TimeSignalPrefFragment in
 * the host's container): each relevant change re-arms the next signal in AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeSignalScreenTest {
    /** Stands in for the main screen until it is in the build: hosts the fragment, provides the classes. */
    public static class Host extends AppCompatActivity implements ControllerHost {
        /** Kept by the screen: the fragment's updater factory holds it only weakly. */
        private final AlarmController.ClassProvider classProvider = new AlarmController.ClassProvider() {
            public Class<?> getAlarmActivity() { return null; }
            public Class<?> getAlarmStopActivity() { return null; }
            public Class<?> getAlarmReceiver() { return null; }
            public Class<?> getStopAlarmReceiver() { return null; }
            public Class<?> getSnoozeService() { return Host.class; }
            public Class<?> getPlayerService() { return null; }
            public Class<?> getTimeSignalReceiver() { return null; }
            public Class<?> getSnoozeActivity() { return null; }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ts_preference_layout);
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, new TimeSignalPrefFragment()).commitNow();
        }

        @Override
        public AlarmController.ClassProvider getControllerListener() {
            return classProvider;
        }
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static long nextSignal(Context context) {
        ShadowLooper.idleMainLooper();
        return alarms(context).peekNextScheduledAlarm().triggerAtTime;
    }

    /** J07: switching the time signal on arms the next 30-minute slot; switching it off cancels it. */
    @Test
    public void switchingOnArmsTheNextSlotAndOffCancelsIt() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        long before = System.currentTimeMillis();
        host.findViewById(ViewIds.codeId_TIME_SIGNAL_INTERVAL).performClick();
        long next = nextSignal(host);
        assertEquals(0, next % 1800000);
        assertTrue(next > before && next <= before + 1800000 + 1000);

        host.findViewById(ViewIds.codeId_TIME_SIGNAL_INTERVAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alarms(host).getScheduledAlarms().isEmpty());
    }

    /** J08: picking 15 minutes stores the milliseconds, shows them in minutes and re-arms on the quarter hour. */
    @Test
    public void pickingFifteenMinutesStoresItAndRearmsOnTheQuarterHour() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(StringIds.key_alarm_enable), true).commit();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(alarms(host).getScheduledAlarms().isEmpty());

        host.findViewById(ViewIds.codeId_ALARM_TIME_INTERVAL).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String fifteen = host.getString(StringIds.timeSignalIntervalFormat).replace("#minutes#", "15");
        int position = 0;
        while (!fifteen.equals(choices.getItemAtPosition(position))) {
            position++;
        }
        shadowOf(choices).performItemClick(position);
        ShadowLooper.idleMainLooper();

        assertEquals("900000", prefs.getString(host.getString(StringIds.timeSignalIntervalKey), null));
        assertEquals(0, nextSignal(host) % 900000);
    }
}
