/*
 * Checks the alarm settings list and its sound preview in a bare AppCompatActivity host under
 * Robolectric. The first test writes two alarms straight into default shared preferences under
 * keys from AlarmPreferences.buildKey. It then reads the rows back through the list adapter, moves
 * one alarm down, and reads the stored order again through AlarmPreferences.getSortedAlarms. The
 * second test records every ShadowMediaPlayer that gets created, so it can follow the preview
 * player's state until the fragment is removed.
 */
package alarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.prefs2.AlarmPreferences;
import app.res.StringIds;
import app.res.ViewIds;

/** The alarm list shows the stored alarms in their order, and moving one keeps the new order; its sound preview goes with it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListFragmentTest {

    /**
     * Reads the text of a TextView inside a row. The cast fails with ClassCastException if the
     * view with that id is not a TextView, and with NullPointerException if the row has no such
     * view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsStoredAlarmsAndMoveDownKeepsTheOrder() {
        // Values are committed before the fragment is added, so the list sees them when its view
        // is first built.
        Application context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putString(AlarmPreferences.buildKey(context, StringIds.alarmTextKey, 1), "Wake up")
                .putString(AlarmPreferences.buildKey(context, StringIds.alarmTimeKey, 1), "06:45")
                .putInt(AlarmPreferences.buildKey(context, StringIds.alarmRepeatTypeKey, 1), 1)
                .putInt(AlarmPreferences.buildKey(context, StringIds.alarmRepeatTypeKey, 2), 2)
                .putInt(AlarmPreferences.buildKey(context, StringIds.keyAlarmDayOfWeek, 2), 7)
                .putString(AlarmPreferences.buildKey(context, StringIds.keyAlarmRepeatByDayOfWeek, 2), "1,5")
                .commit();
        // setup() takes the host through create, start and resume, so commitNow attaches the
        // fragment to a resumed activity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlarmListFragment fragment = new AlarmListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.requireView().findViewById(ViewIds.codeId_alarm_list);
        ListAdapter adapter = list.getAdapter();
        // Only two alarms have stored values, yet the adapter is expected to report 20 rows.
        assertEquals(20, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("1", text(first, ViewIds.alarmIndex));
        assertEquals(context.getString(StringIds.defaultRingtoneText), text(first, ViewIds.alarmRingtone));
        View second = adapter.getView(1, null, list);
        assertEquals("Wake up", text(second, ViewIds.alarmRingtone));
        String summary = text(second, ViewIds.alarmSummary);
        // The stored "06:45" appears as "6:45" at the start of the summary; the assertion message
        // prints the whole summary if it fails.
        assertTrue(summary, summary.startsWith("6:45") && summary.endsWith("Every day"));
        // Repeat type 2 with the stored "1,5" must appear as "Every week (Mon,Fri)".
        assertTrue(text(adapter.getView(2, null, list), ViewIds.alarmSummary).endsWith("Every week (Mon,Fri)"));

        // The row's menu button picks the row; "move down" (item 2) swaps it with the next one.
        second.findViewById(ViewIds.alarmMenu).performClick();
        // The menu choice is passed to handleMenuItem by name through ReflectionHelpers, so no
        // popup is shown. The preceding click has to come first, because it is what records the
        // row being moved.
        ReflectionHelpers.callInstanceMethod(fragment, "handleMenuItem",
                ReflectionHelpers.ClassParameter.from(MenuItem.class, new RoboMenuItem(2)));
        // Each assertion reads the order fresh from preferences, which proves the swap was stored
        // and not only shown: id 1 moves from position 1 to position 2.
        assertEquals(1, AlarmPreferences.getSortedAlarms(context, false)[2].id);
        assertEquals(2, AlarmPreferences.getSortedAlarms(context, false)[1].id);
        assertEquals("Wake up", text(list.getAdapter().getView(2, null, list), ViewIds.alarmRingtone));
    }

    @Test
    public void previewPlayerIsReleasedWhenTheScreenGoes() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Any data source reports a duration of 1000 ms, so the fragment's player can prepare and
        // start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlarmListFragment fragment = new AlarmListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.requireView().findViewById(ViewIds.codeId_play_sound).performClick();
        // One click on the play button must leave the first created player in STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // END is the state a ShadowMediaPlayer reaches after release(), so removing the fragment
        // must release its preview player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
