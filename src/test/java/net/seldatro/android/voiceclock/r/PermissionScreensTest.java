/*
 * Tests the three permission screens that the main screen's shortcuts open. The notification
 * screen asks for POST_NOTIFICATIONS. After a denial it keeps offering the request while the
 * platform wants a rationale, and otherwise switches its button to open the app's notification
 * settings. It keeps that state across re-creation and finishes on resume once the permission is
 * granted. The battery and exact-alarm screens each open one settings page, then finish on the
 * next resume once the background restriction is lifted or exact alarms are allowed.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res.StringIds;
import app.res.ViewIds;

/** The three permission screens that the main screen's shortcuts open. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {

    private static final String POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /** Notifications: request, after a refusal without rationale the settings page, closes once granted. */
    @Test
    public void notificationScreenRequestsThenOpensSettingsAndClosesWhenGranted() {
        // The button label is read only after the main looper has run 750 ms of queued work, here
        // and after every resume below.
        ActivityController<PermissionNotificationScreen> controller =
                Robolectric.buildActivity(PermissionNotificationScreen.class).setup();
        PermissionNotificationScreen screen = controller.get();
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        Button button = screen.findViewById(ViewIds.actionButton);
        assertEquals(screen.getString(StringIds.requestPermissionButton), button.getText().toString());

        // Robolectric records the request without answering it, so the test calls
        // onRequestPermissionsResult itself with a denial.
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(POST_NOTIFICATIONS, request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The rationale flag was not set in this test, so the denial counts as one without
        // rationale, and the resume turns the button into the settings action.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(screen.getString(StringIds.openSettingsButton), button.getText().toString());
        String message = ((TextView) screen.findViewById(ViewIds.notificationText)).getText().toString();
        // The message must contain the app name with its #app# placeholder already replaced.
        assertTrue(message, message.contains(screen.getString(StringIds.appName)) && !message.contains("#app#"));

        button.performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The settings intent carries the app's package in the APP_PACKAGE extra.
        assertEquals(screen.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Granting through the application shadow and resuming is enough for the screen to finish
        // itself.
        shadowOf(screen.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    /** A refusal that Android wants explained keeps the request, a second one opens settings; the state
     *  survives re-creation. */
    @Test
    public void notificationScreenKeepsRequestAfterRationaleRefusalAndRestoresState() {
        ActivityController<PermissionNotificationScreen> controller =
                Robolectric.buildActivity(PermissionNotificationScreen.class).setup();
        PermissionNotificationScreen screen = controller.get();
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        // With a rationale wanted, the denial below leaves the button on the request action.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        screen.findViewById(ViewIds.actionButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        Button button = screen.findViewById(ViewIds.actionButton);
        assertEquals(screen.getString(StringIds.requestPermissionButton), button.getText().toString());

        // A second refusal, after which Android no longer asks, leads to the settings page
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, false);
        // The same button instance is reused; only its label changes between the two states.
        button.performClick();
        request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(screen.getString(StringIds.openSettingsButton), button.getText().toString());

        // RATIONALE (1) and SETTINGS (2) are kept in the saved state under "requestStatus"
        Bundle saved = new Bundle();
        // Re-creating from a bundle that holds only this key must already show the settings label,
        // without any request.
        saved.putInt("requestStatus", 2);
        PermissionNotificationScreen restored = Robolectric.buildActivity(PermissionNotificationScreen.class)
                .setup(saved).get();
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(restored.getString(StringIds.openSettingsButton),
                ((Button) restored.findViewById(ViewIds.actionButton)).getText().toString());
    }

    /** Battery usage: opens the app details page; closes once the background restriction is lifted. */
    @Test
    public void batteryUsageScreenOpensAppDetailsAndClosesWhenUnrestricted() {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Background restriction is switched on before setup; while it is on, the screen stays
        // open.
        shadowOf(activityManager).setBackgroundRestricted(true);
        ActivityController<PermissionBatteryUsageScreen> controller =
                Robolectric.buildActivity(PermissionBatteryUsageScreen.class).setup();
        PermissionBatteryUsageScreen screen = controller.get();
        assertFalse(screen.isFinishing());

        screen.findViewById(ViewIds.actionButton).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is aimed at this app through a package: URI.
        assertEquals(Uri.fromParts("package", screen.getPackageName(), null), details.getData());

        // Lifting the restriction and resuming makes the screen finish, so the check runs on
        // resume.
        shadowOf(activityManager).setBackgroundRestricted(false);
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    /** Exact alarms: opens the exact-alarm settings of the app; closes once exact alarms are allowed. */
    @Test
    public void exactAlarmScreenOpensAlarmSettingsAndClosesWhenAllowed() {
        // The exact-alarm flag is static in the shadow, so each test sets it before building its
        // screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<PermissionExactAlarmScreen> controller =
                Robolectric.buildActivity(PermissionExactAlarmScreen.class).setup();
        PermissionExactAlarmScreen screen = controller.get();
        assertFalse(screen.isFinishing());

        screen.findViewById(ViewIds.actionButton).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        // As on the battery screen, the app is named by a package: URI in the intent data.
        assertEquals(Uri.fromParts("package", screen.getPackageName(), null), settings.getData());

        // Allowing exact alarms and resuming makes the screen finish.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }
}
