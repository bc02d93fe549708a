/*
 * Exercises the main screen as the launcher starts it. With the time signal on and exact alarms
 * allowed, setting the screen up schedules the next alarm. Its three permission shortcuts each
 * start the matching permission screen. Each of five menu buttons replaces the main fragment,
 * turns on up navigation and hides a view until navigating up restores both. A second test toggles
 * notification, time-signal and background-restriction state across pause and resume and reads
 * four warning views to see which ones show.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import alarm.settings.AboutFragment;
import alarm.settings.AlarmListFragment;
import alarm.settings.GenPrefFragment;
import alarm.settings.InfoFragment;
import alarm.settings.MainFragment;
import alarm.settings.TimeSignalPrefFragment;
import app.prefs2.TimeSignalPreferences;
import app.res.ViewIds;

/** The main screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper first so pending fragment transactions are committed before the
     * fragment in the ViewIds.viewIdLu container is looked up.
     */
    private Fragment shown(MainScreen screen) {
        ShadowLooper.idleMainLooper();
        return screen.getSupportFragmentManager().findFragmentById(ViewIds.viewIdLu);
    }

    @Test
    public void resumeSetsTheNextSignalAndTheMenuOpensEachScreen() {
        TimeSignalPreferences.setTimeSignalEnabled(context, true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Running the looper for a second lets tasks posted during setup run before the alarm
        // manager is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNotNull("next time signal set", shadowOf(alarmManager).getNextScheduledAlarm());

        int[] shortcuts = {ViewIds.firstPermission, ViewIds.secondPermission, ViewIds.thirdPermission};
        Class<?>[] permissionScreens = {PermissionNotificationScreen.class, PermissionBatteryUsageScreen.class,
                PermissionExactAlarmScreen.class};
        // The arrays are parallel: the shortcut at index i must start the screen class at the same
        // index.
        for (int i = 0; i < shortcuts.length; i++) {
            screen.findViewById(shortcuts[i]).performClick();
            assertEquals(permissionScreens[i].getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        int[] buttons = {ViewIds.timeSignal, ViewIds.alarmTest, ViewIds.generalSettings, ViewIds.about, ViewIds.info};
        Class<?>[] fragments = {TimeSignalPrefFragment.class, AlarmListFragment.class, GenPrefFragment.class,
                AboutFragment.class, InfoFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(fragments[i], shown(screen).getClass());
            ActionBar actionBar = screen.getSupportActionBar();
            assertTrue("up navigation", (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(View.GONE, screen.findViewById(ViewIds.viewIdLj1).getVisibility());
            // Each iteration returns to MainFragment, so the next button is clicked from the main
            // view again.
            screen.onSupportNavigateUp();
            assertTrue(shown(screen) instanceof MainFragment);
            assertEquals(View.VISIBLE, screen.findViewById(ViewIds.viewIdLj1).getVisibility());
        }
    }

    /**
     * Returns 1 for each visible view and 0 otherwise, in the order of ids, so a whole state can
     * be compared as one string.
     */
    private static int[] warnings(MainScreen screen) {
        int[] ids = {ViewIds.backgroundRestricted, ViewIds.backgroundRestrictedHelp, ViewIds.alarmRestricted,
                ViewIds.restrictedHelp};
        int[] visible = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            visible[i] = screen.findViewById(ids[i]).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    /** Warnings (box, background help, exact-alarm, notifications) follow the permission state on resume. */
    @Test
    public void warningsFollowThePermissionState() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen screen = controller.get();
        // nothing enabled: exact alarms do not matter, notifications are on
        assertEquals("[0, 0, 0, 0]", java.util.Arrays.toString(warnings(screen)));

        shadowOf(notifications).setNotificationsEnabled(false);
        controller.pause().resume();
        // With notifications off, index 0 and index 3 become visible.
        assertEquals("[1, 0, 0, 1]", java.util.Arrays.toString(warnings(screen)));

        TimeSignalPreferences.setTimeSignalEnabled(context, true);
        controller.pause().resume();
        // Enabling the time signal while exact alarms are refused shows the exact-alarm warning.
        // It also hides the notification one although notifications are still off, so only one of
        // the three specific warnings shows at a time.
        assertEquals("[1, 0, 1, 0]", java.util.Arrays.toString(warnings(screen)));

        shadowOf(activityManager).setBackgroundRestricted(true);
        controller.pause().resume();
        // Background restriction then hides both other warnings, giving the order background
        // restriction, then exact alarms, then notifications.
        assertEquals("[1, 1, 0, 0]", java.util.Arrays.toString(warnings(screen)));
    }
}
