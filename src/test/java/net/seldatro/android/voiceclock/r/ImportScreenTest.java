/*
 * Tests the import flow from the import screen. A JSON file is produced with
 * PreferenceFileConverter from seeded preferences, and then the preferences are changed. The file
 * is fed back through the picker result, so the confirmation panel, the restore and the re-armed
 * alarms can be checked. A second test covers the error text for a file that is not JSON and for a
 * file deleted between confirmation and restore.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AlarmPref;
import app.config.ExportMetaData;
import app.json.PreferenceFileConverter;
import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalPreferences;
import net.seldatro.android.voiceclock.R;

/**
 * A file picked through the picker is confirmed, restored and the alarms are re-armed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportScreenTest {

    /**
     * Reassigned by each call to pick, so it always refers to the screen built last.
     */
    private ActivityController<ImportScreen> controller;

    /**
     * Builds a fresh screen, clicks select and checks that the picker started is FileBrowserScreen
     * asking for JSON. It then answers with the same SelectedPath and FileName extras that screen
     * returns, and runs a pause and resume cycle before any assertion reads the screen.
     */
    private ImportScreen pick(File file) {
        controller = Robolectric.buildActivity(ImportScreen.class).setup();
        ImportScreen screen = controller.get();
        screen.findViewById(R.id.buttonSelect).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserScreen.class.getName(), picker.getComponent().getClassName());
        assertEquals("application/json", picker.getType());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("SelectedPath", file.getPath()).putExtra("FileName", "backup.json"));
        controller.pause().resume();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void exportedSettingsAreRestoredAndRearmed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TimeSignalPreferences.setTimeSignalEnabled(context, true);
        TimeSignalPreferences.setIntervalMillis(context, "900000");
        AlarmPref alarm = new AlarmPref();
        alarm.enabled = true;
        alarm.hour = 6;
        alarm.minute = 45;
        AlarmPreferences.saveAlarm(context, 0, alarm);
        File file = new File(context.getCacheDir(), "picked.tmp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The memo "weekdays" passed here is what the confirmation panel must show.
            new PreferenceFileConverter(context).exportJson(out, new ExportMetaData(1, 0L, "weekdays"));
        }
        // The interval is changed and alarm 0 is overwritten with a default AlarmPref after the
        // export, so the asserts below only pass if restore wrote the exported values back.
        TimeSignalPreferences.setIntervalMillis(context, "3600000");
        AlarmPreferences.saveAlarm(context, 0, new AlarmPref());

        ImportScreen screen = pick(file);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutConfirm).getVisibility());
        assertEquals("backup.json", text(screen, R.id.textFileName));
        assertEquals("weekdays", text(screen, R.id.textMemo));
        screen.findViewById(R.id.buttonRestore).performClick();

        assertEquals(screen.getString(R.string.importSuccess), text(screen, R.id.textResultMessage));
        assertEquals(900000, TimeSignalPreferences.getIntervalMillis(context));
        AlarmPref restored = AlarmPreferences.getAlarm(context, 0);
        assertTrue(restored.enabled);
        assertEquals(6, restored.hour);
        assertEquals(45, restored.minute);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A scheduled alarm in the shadow alarm manager shows that restore also re-armed alarms,
        // not only wrote preferences.
        assertFalse(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void badJsonAndVanishedFileShowTheirErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File notJson = new File(context.getCacheDir(), "notes.txt");
        Files.write(notJson.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        ImportScreen screen = pick(notJson);
        // Errors share one template whose #message# placeholder is replaced with the specific
        // error text.
        String template = screen.getString(R.string.importErrorTemplate);
        assertEquals(template.replace("#message#", screen.getString(R.string.importErrorJson)),
                text(screen, R.id.textResultMessage));

        File file = new File(context.getCacheDir(), "picked.tmp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty memo must hide the memo label, as asserted below.
            new PreferenceFileConverter(context).exportJson(out, new ExportMetaData(1, 0L, ""));
        }
        screen = pick(file);
        assertEquals(View.GONE, screen.findViewById(R.id.labelMemo).getVisibility());
        // Deleting the file after the confirmation panel is shown makes restore fail, so the file
        // is read again when restore is clicked.
        assertTrue(file.delete());
        screen.findViewById(R.id.buttonRestore).performClick();
        assertEquals(template.replace("#message#", screen.getString(R.string.importErrorFileNotFound)),
                text(screen, R.id.textResultMessage));
    }
}
