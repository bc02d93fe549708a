/*
 * Drives the volume editor activity under Robolectric. It starts the activity with an intent
 * carrying a title, the current and default stream types and a fine-tuning volume. It checks that
 * the slider shows the volume passed in, picks a stream in the dialog that the stream row opens,
 * moves the slider and presses OK. The result code and the result extras are then read back. The
 * main looper is idled after clicks that show or close the dialog, so the fragment transaction has
 * run before the test looks for it.
 */
package net.seldatro.android.voiceclock.preference.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.seldatro.android.voiceclock.R;

/**
 * The volume editor screen as a volume row starts it: the stream picked in its dialog and the
 * volume set on its slider come back on OK (the row's editor stores them).
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeEditorActivityTest {
    @Test
    public void okReturnsThePickedStreamAndVolume() {
        // These extras match what a volume row sends; ValueFineTuning 40 must come back as the
        // slider's starting progress.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VolumeEditorActivity.class)
                .putExtra("TitleID", R.string.pref_title_normal_stream)
                .putExtra("ValueStreamType", 1)
                .putExtra("DefaultStreamType", 0)
                .putExtra("ValueFineTuning", 40);
        VolumeEditorActivity activity = Robolectric.buildActivity(VolumeEditorActivity.class, intent).setup().get();
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.seekBarFineTuning)).getProgress());

        activity.findViewById(R.id.volumeStreamTypePreferenceView1).performClick();
        // Runs the posted fragment transaction, so the stream dialog is attached before the loop
        // below searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = null;
        // The last DialogFragment found supplies the dialog; if none is attached, dialog stays
        // null and the click below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        // Clicks list position 3 (id 3); the assertion at the end expects this choice to come back
        // as stream type 3.
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) activity.findViewById(R.id.seekBarFineTuning)).setProgress(70);

        // android.R.id.button1 is the activity's OK button, which sets the result read back below.
        activity.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("ValueStreamType", -1));
        assertEquals(70, shadowOf(activity).getResultIntent().getIntExtra("ValueFineTuning", -1));
    }
}
