/*
 * Tests two rules of the general settings screen, which is opened from the main menu in setUp. The
 * voice delay row reads and writes one of two preference keys, depending on the stored player
 * version, and limits the typed value to that key's range. The chime row writes a sound type
 * string and an enabled flag together. Each test drives the row's dialog found in the screen's
 * child fragment manager, then reads the values back from default shared preferences.
 */
package alarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.R;
import net.seldatro.android.voiceclock.r.MainScreen;

/** The general settings' rules (from the main menu): the voice delay's range per player version, the chime flag. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {
    private Fragment screen;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The menu click and the idle that follows it have to run before the container lookup,
        // because the settings fragment is committed asynchronously.
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        activity.findViewById(ViewIds.generalSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String key(int id) {
        return screen.getString(id);
    }

    /**
     * Returns the first DialogFragment's dialog after the row click, or throws AssertionError if
     * the row opened none.
     */
    private AlertDialog open(int rowId) {
        screen.requireView().findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no editor shown");
    }

    /**
     * Pressing a button can store a value and dismiss the dialog; the idle runs that posted work
     * before the caller reads preferences.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the delay row's number dialog and presses OK (no keyboard Done). */
    private void typeDelay(String typed) {
        AlertDialog dialog = open(ViewIds.delay);
        ((EditText) dialog.findViewById(ViewIds.editText)).setText(typed);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private String delayShown() {
        // Reads the value the delay row shows in its android.R.id.text1 view, which is not the
        // summary.
        return ((TextView) screen.requireView().findViewById(ViewIds.delay).findViewById(android.R.id.text1)).getText().toString();
    }

    /** New player (1): the shift -200..200 ms; classic player (0): the pause 0..1000 ms, each under its own key;
     *  a typed number is stored as typed, within that range. */
    @Test
    public void voiceDelayStoresTheTypedNumberInTheRangeOfThePlayerVersion() {
        // Both keys are given distinct values, so what the row shows tells which key it reads:
        // version 1 must show 50, not 300.
        prefs.edit().putInt(key(StringIds.prefPlayerVersion), 1).putInt(key(StringIds.prefVoiceOffsetMs), 50)
                .putInt(key(StringIds.prefVoiceDelayMs), 300).commit();
        assertEquals("50", delayShown());
        AlertDialog shown = open(ViewIds.delay);
        assertEquals("50", ((EditText) shown.findViewById(ViewIds.editText)).getText().toString());
        // Cancelling leaves the stored 50 unchanged; the next dialog is opened fresh by typeDelay.
        press(shown, DialogInterface.BUTTON_NEGATIVE);
        typeDelay("-120");
        assertEquals(-120, prefs.getInt(key(StringIds.prefVoiceOffsetMs), 0));
        assertEquals("-120", delayShown());
        typeDelay("150");
        assertEquals(150, prefs.getInt(key(StringIds.prefVoiceOffsetMs), 0));
        typeDelay("-350");
        // Typing -350 stores -200, the lower bound for version 1. The classic key keeps 300, so
        // one version's edit never touches the other key.
        assertEquals(-200, prefs.getInt(key(StringIds.prefVoiceOffsetMs), 0));
        assertEquals(300, prefs.getInt(key(StringIds.prefVoiceDelayMs), 0));

        prefs.edit().putInt(key(StringIds.prefPlayerVersion), 0).commit();
        // Once version 0 is committed, the same row shows the classic key's 300, with no need to
        // reopen the screen.
        assertEquals("300", delayShown());
        typeDelay("350");
        assertEquals(350, prefs.getInt(key(StringIds.prefVoiceDelayMs), 0));
        typeDelay("1500");
        // Typing 1500 stores 1000, the upper bound for version 0, while the offset keeps its
        // earlier -200.
        assertEquals(1000, prefs.getInt(key(StringIds.prefVoiceDelayMs), 0));
        assertEquals(-200, prefs.getInt(key(StringIds.prefVoiceOffsetMs), 0));
    }

    /** Choosing no chime turns the chime off, choosing a chime turns it on; the row shows the choice. */
    @Test
    public void chimeChoiceSetsTheChimeFlag() {
        AlertDialog dialog = open(ViewIds.notice_sound);
        dialog.getListView().performItemClick(null, 0, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Position 0 stores an empty string as the sound type and sets the enabled flag to false.
        // The flag is read with a default of true, so a missing flag would fail.
        assertEquals("", prefs.getString(key(StringIds.prefNoticeSoundType), null));
        assertFalse(prefs.getBoolean(key(StringIds.prefNoticeEnabled), true));
        PreferenceView row = screen.requireView().findViewById(ViewIds.notice_sound);
        // The summary comes from entry 0 of R.array.general_sample_rate_entries.
        assertEquals(screen.getResources().getStringArray(R.array.general_sample_rate_entries)[0], row.getSummary());

        dialog = open(ViewIds.notice_sound);
        dialog.getListView().performItemClick(null, 1, 1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Position 1 stores "1" and sets the flag to true, read with a default of false.
        assertEquals("1", prefs.getString(key(StringIds.prefNoticeSoundType), null));
        assertTrue(prefs.getBoolean(key(StringIds.prefNoticeEnabled), false));
    }
}
