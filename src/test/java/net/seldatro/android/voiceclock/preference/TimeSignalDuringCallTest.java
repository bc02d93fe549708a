/*
 * One test walks TimeSignalDuringCallEditorActivity through the states of the phone-state
 * permission. It starts before the permission is asked for, then follows a request with no answer
 * and the later grant. Each pause and resume makes the screen check the permission again and
 * update its buttons. Only once the permission is granted can the "on" item be chosen, and that
 * choice is stored in the default shared preferences and marked with a check mark.
 */
package net.seldatro.android.voiceclock.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.voiceclock.preference.activity.TimeSignalDuringCallEditorActivity;

/** The during-call editor asks for the phone permission, then stores the choice. */
@RunWith(RobolectricTestRunner.class)
public class TimeSignalDuringCallTest {

    @Test
    public void asksForPhonePermissionOffersSettingsAfterRefusalThenStoresOn() {
        // setup takes the editor to resumed, which is when its first permission check shows.
        ActivityController<TimeSignalDuringCallEditorActivity> controller =
                Robolectric.buildActivity(TimeSignalDuringCallEditorActivity.class).setup();
        TimeSignalDuringCallEditorActivity screen = controller.get();
        View on = screen.findViewById(ViewIds.itemEnabledOnCall);
        // Without the permission the "on" item is disabled and the request area is visible.
        assertFalse(on.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.requestPermissionArea).getVisibility());

        screen.findViewById(ViewIds.requestPermissionButton).performClick();
        // The shadow records the request but delivers no answer, so the permission stays denied.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Refused without rationale: the app settings button instead of the request
        controller.pause().resume();
        assertEquals(View.GONE, screen.findViewById(ViewIds.requestPermissionArea).getVisibility());
        screen.findViewById(ViewIds.openSettingsButton).performClick();
        // The button starts the app details settings screen for this package, addressed by a
        // "package:" URI.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getData().toString());

        // Granted through the shadow; the next resume lets the screen see it and enable the "on"
        // item.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller.pause().resume();
        assertTrue(on.isEnabled());
        // Clicking "on" stores true under the during-call key and shows its check mark. The "off"
        // item's mark becomes INVISIBLE, which keeps its space in the layout.
        on.performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertTrue(prefs.getBoolean(
                screen.getString(StringIds.preference_switch_time_signal_on_call_is_enabled), false));
        assertEquals(View.VISIBLE, on.findViewById(ViewIds.checkMark).getVisibility());
        assertEquals(View.INVISIBLE,
                screen.findViewById(ViewIds.itemDisabledOnCall).findViewById(ViewIds.checkMark).getVisibility());
    }
}
