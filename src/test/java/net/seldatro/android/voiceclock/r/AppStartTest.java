/*
 * Checks what the application's onCreate does. It tests the notification channels it creates, how
 * it rewrites the stored lag preference, and that it clears a ringing alarm and the pending list
 * when the time signal is off. It also checks which preferences file the backup agent backs up.
 * lagAfterStart clears all preferences, stores one raw value, reruns onCreate and returns what is
 * stored afterwards, so each call starts from the same empty state.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.UserManager;

import androidx.preference.PreferenceManager;

import app.alarm2.AlarmActions;
import app.config.AlarmPref;
import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalPreferences;
import app.res.StringIds;

import net.seldatro.android.voiceclock.R;
import net.seldatro.android.voiceclock.common.VoiceClockBackupAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * App start from the manifest, and backup of the settings file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartCreatesTheFourChannels() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<NotificationChannel> channels =
                app.getSystemService(NotificationManager.class).getNotificationChannels();
        // Exactly four channels exist after start; the alarm channel is high importance and the
        // general channel minimum.
        assertEquals(4, channels.size());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel(app.getString(R.string.channel_alarm_id)).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_MIN,
                manager.getNotificationChannel(app.getString(R.string.channel_general_id)).getImportance());
    }

    /** Stores the lag value (an Integer, a String or null for none), restarts the app, reads it back. */
    private static Object lagAfterStart(Object stored, boolean userUnlocked) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The unlocked state is set before onCreate runs; while locked, the stored value is
        // expected to stay untouched.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(userUnlocked);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String key = app.getString(StringIds.lagPreferenceKey);
        // clear() removes every setting, so each call sees only the one value stored here.
        SharedPreferences.Editor editor = prefs.edit().clear();
        if (stored instanceof Integer) {
            editor.putInt(key, (Integer) stored);
        } else if (stored != null) {
            editor.putString(key, (String) stored);
        }
        editor.commit();
        // Calls onCreate again on the same application instance, after the values above are
        // committed.
        app.onCreate();
        // Returns the raw stored object, so an Integer and a String of the same digits compare
        // differently in the assertions.
        return prefs.getAll().get(key);
    }

    @Test
    public void appStartNormalisesTheLagPreference() {
        assertEquals(250, lagAfterStart("250", true));   // old string entry becomes an int
        assertEquals(0, lagAfterStart("abc", true));     // unparsable -> default index
        assertEquals(0, lagAfterStart("2000", true));    // above 1000 -> default index
        assertEquals(0, lagAfterStart(null, true));      // missing -> default index
        assertEquals(300, lagAfterStart(300, true));     // an int is kept as it is
        assertEquals("250", lagAfterStart("250", false)); // user locked: left alone
    }

    /** A restart with the time signal off stops the alarm left ringing; the next alarm rings. */
    @Test
    public void appStartStopsAnAlarmLeftRingingWithTheTimeSignalOff() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        TimeSignalPreferences.setTimeSignalEnabled(app, false);
        AlarmPref alarm = new AlarmPref();
        alarm.enabled = true;
        alarm.repeatType = 1;
        Calendar now = Calendar.getInstance();
        alarm.hour = now.get(Calendar.HOUR_OF_DAY);
        alarm.minute = now.get(Calendar.MINUTE);
        AlarmPreferences.saveAlarm(app, 6, alarm);
        AlarmPreferences.saveAlarm(app, 7, alarm);
        // Alarm 6 is marked ringing (group 1) and alarm 7 waits as pending, as if the app stopped
        // mid-ring.
        AlarmPreferences.setGroup(app, 6, 1);
        AlarmPreferences.addToPendingList(app, new int[] {7});
        app.onCreate();
        // The restart has put 6 back to group 0 and emptied the pending list.
        assertEquals(0, AlarmPreferences.getGroup(app, 6));
        assertEquals(0, AlarmPreferences.getPendingIds(app).length);

        Intent ring = new Intent(AlarmActions.action(app, "Alarm")).putExtra("AlarmId", new int[] {7});
        // With nothing left ringing, a ring for 7 opens the stop screen for 7 directly.
        new VoiceClockBroadcastReceiver().onReceive(app, ring);
        assertArrayEquals(new int[] {7}, shadowOf(app).getNextStartedActivity().getIntArrayExtra("AlarmId"));
    }

    @Test
    public void backupAgentBacksUpTheFileTheSettingsLiveIn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("probe", true).commit();
        VoiceClockBackupAgent agent = Robolectric.buildBackupAgent(VoiceClockBackupAgent.class).create().get();
        // Reads private fields of the framework's backup helper classes: the dispatcher, its
        // helpers keyed by name, and the "prefs" helper's list of preference file names.
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        assertEquals(1, files.length);
        // The probe written through the default preferences is visible in that one file, so the
        // backed-up file is the default settings file.
        assertTrue(context.getSharedPreferences(files[0], Context.MODE_PRIVATE).getBoolean("probe", false));
    }
}
