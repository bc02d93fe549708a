/*
 * Drives the export screen end to end under Robolectric. Preferences are seeded, a memo is typed
 * and the export button is clicked. The create-document request that the click starts is answered
 * with a URI backed by an in-memory stream. The JSON written to that stream is then parsed and
 * checked for the format version, the memo, the time-signal values and the alarm list.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.prefs2.TimeSignalPreferences;
import net.seldatro.android.voiceclock.R;

/** The export screen writes the settings and the memo to the file the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ExportScreenTest {

    @Test
    public void exportWritesSettingsAndMetaData() throws Exception {
        ExportScreen screen = Robolectric.buildActivity(ExportScreen.class).setup().get();
        TimeSignalPreferences.setTimeSignalEnabled(screen, true);
        TimeSignalPreferences.setIntervalMillis(screen, "900000");

        ((EditText) screen.findViewById(R.id.editMemo)).setText("before the trip");
        screen.findViewById(R.id.buttonExport).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The request started by the click is taken from the shadow so the same intent can be
        // answered below.
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/json", create.getType());

        Uri target = Uri.parse("content://documents/export.json");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Registering the stream makes the shadow content resolver return it when the screen opens
        // the target URI for writing, so the exported bytes end up in file.
        shadowOf(screen.getContentResolver()).registerOutputStream(target, file);
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(target));

        assertEquals(screen.getString(R.string.exportSuccess),
                ((TextView) screen.findViewById(R.id.textExportResult)).getText().toString());
        JSONObject json = new JSONObject(file.toString("UTF-8"));
        assertEquals(1, json.getInt("version"));
        assertEquals("before the trip", json.getString("memo"));
        JSONObject timeSignal = json.getJSONObject("time_signal");
        assertEquals(true, timeSignal.getBoolean(screen.getString(R.string.keyTimeSignalEnabled)));
        // org.json's getInt also parses a numeric string, so this holds whether the interval was
        // written as the string "900000" or as a number.
        assertEquals(900000, timeSignal.getInt(screen.getString(R.string.keyPeriodMs)));
        // No alarms were saved in this test, yet the export lists twenty entries.
        assertEquals(20, json.getJSONArray("alarms").length());
    }
}
