/*
 * Checks that the picker screen, on start, passes its requested type, MIME list and title extra on
 * to a system open-document request. Answering that request with a file URI must make the screen
 * finish with RESULT_OK. Its result carries the document's name and a path whose contents match
 * the original.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The file picker hands back a readable copy of the picked document and its name. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserScreenTest {

    @Test
    public void pickedDocumentIsReturnedAsReadableCopy() throws Exception {
        // The "Title" extra becomes the screen title, as asserted below.
        Intent start = new Intent().setType("application/json")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json"})
                .putExtra("Title", "Pick one");
        ActivityController<FileBrowserScreen> controller =
                Robolectric.buildActivity(FileBrowserScreen.class, start).setup();
        FileBrowserScreen screen = controller.get();
        ShadowActivity shadow = shadowOf(screen);

        // Setup alone is enough to start the open-document request; no click is needed.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/json", pick.getType());
        assertEquals("application/json", pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        assertEquals("Pick one", screen.getTitle().toString());

        File document = new File(screen.getFilesDir(), "backup.json");
        Files.write(document.toPath(), "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));

        // The screen finishes on its own once a document comes back.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("backup.json", result.getStringExtra("FileName"));
        // Reading the file at SelectedPath and comparing it with the JSON written above checks
        // that the returned path is readable and holds the same bytes.
        File copy = new File(result.getStringExtra("SelectedPath"));
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }
}
