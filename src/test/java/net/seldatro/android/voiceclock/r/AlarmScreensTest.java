/*
 * Tests the per-alarm details screen and the alarm stop screen under Robolectric. Settings are
 * seeded directly in the default shared preferences, under keys built per alarm id, and screens
 * are built from intents carrying that id. Details rows are driven by clicking them and answering
 * the dialogs they open, then the stored values, the views and AlarmManager's next alarm clock are
 * read back. Stop-screen tests check the broadcast sent on a tap and on a drop, and the dialog
 * shown for an "AlarmIsStopped" intent. They also check that the screens finish for ids outside
 * the alarm slots. The main looper is idled after clicks so fragments and dialogs settle.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.DragEvent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm2.AlarmActions;
import app.prefs2.AlarmPreferences;
import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.preference.view.StringPreferenceView;

/** One alarm's settings from the system's next-alarm entry, and the stop screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    /**
     * Both fields are set in setUp before each test.
     */
    private Application context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Lets scheduling exact alarms succeed when a switch arms an alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Keys differ by alarm id, so the same setting of alarm 3 and alarm 0 lives under distinct
     * keys, which the extra-switch check relies on.
     */
    private String key(int keyId, int alarmId) {
        return AlarmPreferences.buildKey(context, keyId, alarmId);
    }

    /**
     * Builds the screen through create, start and resume, then idles so its fragments are attached
     * before rows are looked up.
     */
    private AlarmDetailsScreen openDetails(int alarmId) {
        Intent intent = new Intent(context, AlarmDetailsScreen.class).putExtra("AlarmId", alarmId);
        AlarmDetailsScreen screen = Robolectric.buildActivity(AlarmDetailsScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The framework's dialog that the row opens, answered with the typed text and OK. */
    private static void typeIntoRow(AlarmDetailsScreen screen, int rowId, String text) {
        // The click opens the row's dialog through a fragment transaction, which the idle below
        // runs.
        screen.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = null;
        // The dialog lives in the child fragment manager of the fragment tagged "Fragment"; the
        // last DialogFragment found there is used.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().findFragmentByTag("Fragment")
                .getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        ((android.widget.EditText) dialog.getDialog().findViewById(ViewIds.editText)).setText(text);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog close and the new value reach the row and the preferences.
        ShadowLooper.idleMainLooper();
    }

    /** The screen shows the alarm of its intent, edits go to that alarm's keys and arm it;
     *  the name row names it (empty: the default name again); the snooze interval offers no 0. */
    @Test
    public void detailsScreenEditsTheAlarmOfItsIntentAndArmsIt() {
        // Seeds alarm 3 with the name "Gym", a 06:45 time and repeat type 1 before the screen
        // reads them.
        prefs.edit().putString(key(StringIds.alarmTextKey, 3), "Gym")
                .putString(key(StringIds.alarmTimeKey, 3), "06:45")
                .putInt(key(StringIds.alarmRepeatTypeKey, 3), 1).commit();
        AlarmDetailsScreen screen = openDetails(3);
        assertEquals("Gym", ((StringPreferenceView) screen.findViewById(ViewIds.alarmText)).getCurrentValue());
        typeIntoRow(screen, ViewIds.alarmText, "Run");
        // The typed name is read back through the alarm's ringtone field.
        assertEquals("Run", AlarmPreferences.getAlarm(context, 3).ringtone);
        assertEquals("Run", ((StringPreferenceView) screen.findViewById(ViewIds.alarmText)).getCurrentValue());
        typeIntoRow(screen, ViewIds.alarmText, "");
        // An empty entry reads back as null, not as an empty string.
        assertNull(AlarmPreferences.getAlarm(context, 3).ringtone);
        // A typed 0 for the snooze interval is stored as 1.
        typeIntoRow(screen, ViewIds.alarmFirstNumber, "0");
        assertEquals(1, AlarmPreferences.getAlarm(context, 3).getSnoozeInterval());

        screen.findViewById(ViewIds.alarmExtraSwitch).performClick();
        assertTrue(prefs.getBoolean(key(StringIds.alarmExtraSwitchKey, 3), false));
        // The same key for alarm 0 was never written, so the switch wrote only to the alarm of the
        // intent.
        assertFalse(prefs.contains(key(StringIds.alarmExtraSwitchKey, 0)));

        // Turning the alarm switch on also arms the alarm, so the next alarm clock below is the
        // seeded 06:45.
        screen.findViewById(ViewIds.alarmSwitch).performClick();
        assertTrue(AlarmPreferences.getAlarm(context, 3).enabled);
        AlarmManager.AlarmClockInfo next =
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
        assertNotNull(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerTime());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The screen stays open after these edits.
        assertFalse(screen.isFinishing());
    }

    /** An alarm id outside 0-19 closes the details and the stop screens; so does a snooze intent with no id. */
    @Test
    public void screensCloseForAnAlarmIdOutsideTheSlots() {
        // Id 20 is one past the last slot, 19.
        assertTrue(openDetails(20).isFinishing());
        Intent ring = new Intent(context, AlarmStopScreen.class).setAction(AlarmActions.action(context, "Alarm"))
                .putExtra("AlarmId", new int[] {25});
        AlarmStopScreen stop = Robolectric.buildActivity(AlarmStopScreen.class, ring).setup().get();
        // Advances the main looper by 10 ms, so a finish posted within that time has run.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(stop.isFinishing());

        // This snooze intent carries no AlarmId extra at all.
        Intent snooze = new Intent(context, AlarmStopScreen.class).setAction(AlarmActions.action(context, "AlarmIsInSnooze"));
        stop = Robolectric.buildActivity(AlarmStopScreen.class, snooze).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(stop.isFinishing());
    }

    /** Started by "AlarmIsStopped", the dialog names that alarm and says its snooze stopped too. */
    @Test
    public void stoppedDialogOnStartNamesTheAlarmOfTheIntent() {
        // With snooze enabled for alarm 5, the dialog must use the message saying the snooze
        // stopped too.
        prefs.edit().putString(key(StringIds.alarmTextKey, 5), "Tea")
                .putBoolean(key(StringIds.alarmSnoozeEnabledKey, 5), true).commit();
        Intent stopped = new Intent(context, AlarmStopScreen.class)
                .setAction(AlarmActions.action(context, "AlarmIsStopped")).putExtra("AlarmId", new int[] {5});
        AlarmStopScreen screen = Robolectric.buildActivity(AlarmStopScreen.class, stopped).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tagDialogStopped");
        // The expected text is the resource template with #NAME# replaced by the alarm's name.
        assertEquals(context.getString(StringIds.alarmStoppedSnoozeMessage).replace("#NAME#", "Tea"),
                messageOf((AlertDialog) dialog.getDialog()));
    }

    /** A tap stops the ring, a drop stops ring and snoozes, "AlarmIsStopped" shows the named dialog. */
    @Test
    public void stopScreenStopsTheRingAndTheSnoozesOfItsAlarm() {
        prefs.edit().putString(key(StringIds.alarmTextKey, 2), "Tea").commit();
        // Group 1 is the value the receiver tests show for a ringing alarm.
        AlarmPreferences.setGroup(context, 2, 1);
        Intent ring = new Intent(context, AlarmStopScreen.class).setAction(AlarmActions.action(context, "Alarm"))
                .putExtra("AlarmId", new int[] {2});
        // The controller is kept so that a later intent can be delivered to this same running
        // screen.
        ActivityController<AlarmStopScreen> controller = Robolectric.buildActivity(AlarmStopScreen.class, ring).setup();
        AlarmStopScreen screen = controller.get();
        Button stop = screen.findViewById(ViewIds.stopButton);
        assertEquals(context.getString(StringIds.tapToStopMessage).replace("#NAME#", "Tea"), stop.getText().toString());

        stop.performClick();
        // A tap broadcasts StopAlarm for alarm 2 only.
        assertStopIntent("StopAlarm", 2);

        // A drag that enters the button and is dropped on it counts as the drop gesture; its
        // broadcast is posted, hence the 200 ms idle.
        stop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENTERED).build());
        stop.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertStopIntent("StopSnooze", 2);

        // Alarm 2 has no snooze flag stored, so the plain stopped message is expected rather than
        // the snooze variant.
        AlarmPreferences.setGroup(context, 2, 0);
        // newIntent hands the "AlarmIsStopped" intent to the running screen instead of building a
        // new one.
        controller.newIntent(new Intent(context, AlarmStopScreen.class)
                .setAction(AlarmActions.action(context, "AlarmIsStopped")).putExtra("AlarmId", new int[] {2}));
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tagDialogStopped");
        assertNotNull(dialog);
        assertEquals(context.getString(StringIds.alarmStoppedMessage).replace("#NAME#", "Tea"),
                messageOf((AlertDialog) dialog.getDialog()));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK on the stopped dialog finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /** Editors: the day-of-week dialog stores one day as its index or several as 7 with the list;
     *  a picked sound file is moved into the app's files under the alarm's name and recorded; the volume
     *  editor's result is the alarm's volume. */
    @Test
    public void alarmEditorsStoreDaysAndTheSoundFileOfTheirAlarm() throws Exception {
        // Alarm 4 gets repeat type 2 and sound type 1 before the screen opens; the day-of-week and
        // external-sound rows are driven in that state.
        prefs.edit().putInt(key(StringIds.alarmRepeatTypeKey, 4), 2).putInt(key(StringIds.PREF_SOUND_TYPE_KEY, 4), 1).commit();
        AlarmDetailsScreen screen = openDetails(4);

        // Days 1 and 5 are stored as 7, with the list true at indices 1 and 5.
        answerDayDialog(screen, 1, 5);
        assertEquals(7, prefs.getInt(key(StringIds.keyAlarmDayOfWeek, 4), -1));
        assertArrayEquals(new boolean[] {false, true, false, false, false, true, false},
                AlarmPreferences.getAlarm(context, 4).daysOfWeek);
        // The single day 3 is stored as its index, and the list reads back all false.
        answerDayDialog(screen, 3);
        assertEquals(3, prefs.getInt(key(StringIds.keyAlarmDayOfWeek, 4), -1));
        assertArrayEquals(new boolean[7], AlarmPreferences.getAlarm(context, 4).daysOfWeek);

        // A 3-byte file in the cache directory stands for the file the browser returns.
        java.io.File picked = new java.io.File(context.getCacheDir(), "picked.tmp");
        java.nio.file.Files.write(picked.toPath(), new byte[] {1, 2, 3});
        screen.findViewById(ViewIds.alarmExternalSound).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FileBrowserScreen.class.getName(), request.intent.getComponent().getClassName());
        // Delivers the file browser's OK result with the picked path and display name, as if
        // returned from that activity.
        shadowOf(screen).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SelectedPath", picked.getPath()).putExtra("FileName", "bell.mp3"));
        java.io.File stored = new java.io.File(context.getFilesDir(), "AlarmSoundExt4");
        // The file now exists as AlarmSoundExt4 in the files directory and no longer in the cache,
        // so it was moved rather than copied.
        assertTrue(stored.exists() && !picked.exists());
        assertEquals(stored.getAbsolutePath(), prefs.getString(key(StringIds.keyAlarmSoundPath, 4), null));
        assertEquals("bell.mp3", ((net.seldatro.android.preference.view.PreferenceView)
                screen.findViewById(ViewIds.alarmExternalSound)).getSummary());

        screen.findViewById(ViewIds.alarmVolumeFineTuning).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        // The volume editor gets the alarm id under "AlarmID", spelled differently from "AlarmId"
        // used elsewhere.
        assertEquals(4, request.intent.getIntExtra("AlarmID", -1));
        net.seldatro.android.voiceclock.preference.activity.AlarmVolumeEditorActivity editor = Robolectric.buildActivity(
                net.seldatro.android.voiceclock.preference.activity.AlarmVolumeEditorActivity.class, request.intent).setup().get();
        ((android.widget.SeekBar) editor.findViewById(ViewIds.seekBarFineTuning)).setProgress(40);
        editor.findViewById(android.R.id.button1).performClick();
        // Passes the editor's result code and intent back to the details screen, which stores the
        // volume for alarm 4.
        shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(40, AlarmPreferences.getVolume(context, 4));
    }

    /**
     * Opens the day-of-week dialog, clears every check, checks the given indices into the 7-day
     * array, and presses OK. The dialog is searched in both fragment managers; a match among the
     * activity's own fragments wins.
     */
    private void answerDayDialog(AlarmDetailsScreen screen, int... days) {
        screen.findViewById(ViewIds.alarmDayOfWeek).performClick();
        ShadowLooper.idleMainLooper();
        app.dialog.MultiChoiceDialogFragment dialog = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().findFragmentByTag("Fragment")
                .getChildFragmentManager().getFragments()) {
            if (f instanceof app.dialog.MultiChoiceDialogFragment) dialog = (app.dialog.MultiChoiceDialogFragment) f;
        }
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dialog.MultiChoiceDialogFragment) dialog = (app.dialog.MultiChoiceDialogFragment) f;
        }
        assertNotNull(dialog);
        // Writes into the array that getCheckedItems returns, and the OK press reads those checks.
        java.util.Arrays.fill(dialog.getCheckedItems(), false);
        for (int day : days) dialog.getCheckedItems()[day] = true;
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String messageOf(AlertDialog dialog) {
        // Reads the dialog's message through the framework's android.R.id.message view.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks only the last broadcast recorded: its action id and a one-element id array.
     */
    private void assertStopIntent(String actionId, int alarmId) {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(actionId, AlarmActions.parseActionId(last.getAction()));
        assertArrayEquals(new int[] {alarmId}, last.getIntArrayExtra("AlarmId"));
    }
}
