/*
 * Robolectric tests for the preference stores and the JSON file converter, all working on the test
 * application's own preference state. Each test first writes values through a store or into a JSON
 * file in the cache directory. It then reads them back through the same stores or through the
 * converter's loader. The import test seeds state before importing, so its assertions can tell
 * which values the file replaced, which were reset and which were left alone.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AlarmPref;
import app.config.ExportMetaData;
import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalPreferences;
import app.prefs2.TimeSignalSuppressionPrefs;
import app.prefs2.VoicePreferences;
import app.time.TimePeriod;

/** The rules the export, import and time signal rest on: key templates, conversions, clamping. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFileRulesTest {
    /**
     * The Robolectric application; every store call and every cache file in these tests goes
     * through it.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Writes the text as UTF-8 into the cache directory under the given name and returns the file,
     * so a loader can read it by path.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void alarmSlotsAreKeptApartByTheirTemplateAndTheTimeSurvivesStorage() {
        AlarmPref alarm = new AlarmPref();
        alarm.enabled = true;
        alarm.hour = 7;
        alarm.minute = 5;
        // Only slot 3 is written; reading slot 4 below gives a disabled default, which shows that
        // each slot's keys are distinct.
        AlarmPreferences.saveAlarm(context, 3, alarm);

        AlarmPref.AlarmPrefWithState read = AlarmPreferences.getAlarm(context, 3);
        assertTrue(read.enabled);
        assertEquals(7, read.hour);
        assertEquals(5, read.minute);
        assertFalse(AlarmPreferences.getAlarm(context, 4).enabled);
    }

    @Test
    public void importClampsValuesResetsMissingAlarmsAndKeepsMissingSections() throws Exception {
        AlarmPref old = new AlarmPref();
        old.enabled = true;
        // Seeded before the import: alarm slot 1 is enabled and the time format is 2, so the
        // assertions can tell a reset from a kept value.
        AlarmPreferences.saveAlarm(context, 1, old);
        VoicePreferences.setTimeFormat(context, 2);
        // The keys are built for slot 0 with the same templates the store uses, so the file's
        // first alarm entry lands in slot 0.
        String enabled = AlarmPreferences.buildKey(context, app.res.StringIds.alarmEnabledKey, 0);
        String interval = AlarmPreferences.buildKey(context, app.res.StringIds.alarmSnoozeIntervalKey, 0);
        // The file has version and time_created, a time_signal section with period 10, and one
        // alarm with snooze interval 99. It has no voice section.
        File file = write("import.json", "{\"version\":1,\"time_created\":0,"
                + "\"time_signal\":{\"" + context.getString(net.seldatro.android.voiceclock.R.string.keyPeriodMs) + "\":10},"
                + "\"alarms\":[{\"" + enabled + "\":true,\"" + interval + "\":99}]}");

        new PreferenceFileConverter(context).importFile(file);

        // The file's period of 10 reads back as 60000 after the import.
        assertEquals(60000, TimeSignalPreferences.getIntervalMillis(context));
        AlarmPref first = AlarmPreferences.getAlarm(context, 0);
        assertTrue(first.enabled);
        // The file's snooze interval of 99 reads back as 15.
        assertEquals(15, first.getSnoozeInterval());
        // Slot 1 is absent from the file's alarm array, so it reads as disabled even though it was
        // enabled before the import.
        assertFalse(AlarmPreferences.getAlarm(context, 1).enabled);
        // The voice section is absent from the file, so the time format 2 set earlier survives.
        assertEquals(2, VoicePreferences.getTimeFormat(context));

        // a string the file lacks takes the given default; one the file sets to null stays null
        JSONObject section = new JSONObject("{\"memo\":null}");
        assertEquals("none", PreferenceFileConverter.loader.getStringValue(section, "label", "none"));
        assertNull(PreferenceFileConverter.loader.getStringValue(section, "memo", "none"));
    }

    @Test
    public void metaDataIsReadAloneAndNeedsVersionAndTime() throws Exception {
        File file = new File(context.getCacheDir(), "export.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Exports the current settings with metadata version 1, time 1234 and memo "memo",
            // closing the stream before the file is read.
            new PreferenceFileConverter(context).exportJson(out, new ExportMetaData(1, 1234L, "memo"));
        }
        assertEquals(new ExportMetaData(1, 1234L, "memo"), PreferenceFileConverter.loader.loadMetaData(file));
        // A file with version and time_created but no memo loads with an empty memo.
        assertEquals("", PreferenceFileConverter.loader.loadMetaData(write("nomemo.json", "{\"version\":1,\"time_created\":5}")).memo);
        try {
            PreferenceFileConverter.loader.loadMetaData(write("noversion.json", "{\"time_created\":5}"));
            // Reached only if loadMetaData returns normally; a file without version must throw
            // JSONException.
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void suppressionPeriodRunsPastMidnightAndOnlyWhenEnabled() {
        // The period for slot 1 is set but its switch is still off, so 23:00 does not count as
        // suppressed yet.
        TimeSignalSuppressionPrefs.setSuppressionValue(context, 1, TimePeriod.parse("22:00-06:00"));
        assertFalse(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 23, 0));
        TimeSignalSuppressionPrefs.setSuppressionEnabled(context, 1, true);
        assertTrue(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 23, 0));
        // 5:59 is inside because 22:00-06:00 wraps past midnight; 6:00 is outside, so the end of
        // the period is excluded.
        assertTrue(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 5, 59));
        assertFalse(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 6, 0));
        assertFalse(TimeSignalSuppressionPrefs.isInSuppressionTime(context, 12, 0));
    }
}
