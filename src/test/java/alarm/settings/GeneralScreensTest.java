/*
 * Drives the main screen's general settings, sound test, about and before-use screens under
 * Robolectric. It uses clicks on view ids and reads back shared preferences, started intents and
 * visible texts. setUp registers an AudioTrack listener before each test, and tearDown removes it
 * afterwards. Tests can therefore wait on the heard latch for sound and read the audio usage of
 * the track that played. Helpers open a screen from the menu, find the dialog a row opens in the
 * current fragment's child fragment manager, and search the view tree for a text. idle() runs
 * posted main-looper work, such as fragment commits and dialogs, before anything is checked.
 */
package alarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.prefs2.TimeSignalMode;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.R;
import net.seldatro.android.voiceclock.preference.activity.VolumeEditorActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import net.seldatro.android.voiceclock.r.ExportScreen;
import net.seldatro.android.voiceclock.r.ImportScreen;
import net.seldatro.android.voiceclock.r.MainScreen;
import net.seldatro.android.voiceclock.r.WidgetSmall;
import net.seldatro.android.voiceclock.r.WidgetTest;

/** General settings, sound test, about, before use and licences: from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class GeneralScreensTest {
    /**
     * Counts down on the first audio write from any AudioTrack. It is one-shot, so a test can
     * await sound only once.
     */
    private final CountDownLatch heard = new CountDownLatch(1);
    /**
     * Holds -1 until audio is written, then holds the usage from the writing track's
     * AudioAttributes.
     */
    private final AtomicInteger usage = new AtomicInteger(-1);
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> {
        usage.set(track.getAudioAttributes().getUsage());
        heard.countDown();
    };
    /**
     * The controller is kept so that tests can drive lifecycle steps such as pause() themselves.
     */
    private ActivityController<MainScreen> controller;
    private MainScreen host;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The listener is registered before the activity is built, so sound produced during setup
        // is caught as well.
        ShadowAudioTrack.addAudioDataListener(audio);
        controller = Robolectric.buildActivity(MainScreen.class).setup();
        host = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(host);
    }

    @After
    public void tearDown() {
        // The listener is registered statically on ShadowAudioTrack and would otherwise stay
        // attached for later tests.
        ShadowAudioTrack.removeAudioDataListener(audio);
    }

    /** Opens a screen with the main menu's button. */
    private void menu(int buttonId) {
        view(buttonId).performClick();
        idle();
    }

    private Fragment screen() {
        // The fragment currently in the main container, which is the screen that the last menu
        // click opened.
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    /**
     * Clicks a row and returns the AlertDialog of the first DialogFragment hosted by the current
     * screen. It throws AssertionError when none is found, so a row that opens nothing fails
     * loudly.
     */
    private AlertDialog open(int rowId) {
        view(rowId).performClick();
        idle();
        for (Fragment fragment : screen().getChildFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no editor shown");
    }

    /**
     * Selects a list position, using the position as the item id too, then confirms with OK and
     * idles so the stored value and the summary are updated before the caller checks them.
     */
    private static void pick(AlertDialog dialog, int item) {
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The cast assumes the row is a PreferenceView.
     */
    private String summary(int rowId) {
        return ((PreferenceView) view(rowId)).getSummary();
    }

    private String[] array(int id) {
        return host.getResources().getStringArray(id);
    }

    /** General settings: rows show the stored values, editors store new ones (the format is heard), links, widgets on leaving. */
    @Test
    public void generalSettingsStoreTheChoicesAndUpdateTheWidgetsOnLeaving() throws InterruptedException {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host));
        // The widget is created before any setting changes, so the test can tell whether leaving
        // the screen refreshes it.
        int widget = widgets.createWidget(WidgetSmall.class, LayoutIds.defaultWidgetLayout);
        menu(ViewIds.generalSettings);
        // Expected summaries are taken from the string arrays by index: entry 0 for reading_mode
        // and name 5 for widget_label.
        assertEquals(array(R.array.general_quality_entries)[0], summary(ViewIds.reading_mode));
        assertEquals(array(R.array.general_label_style_names)[5], summary(ViewIds.widget_label));

        pick(open(ViewIds.widget_label), 3);
        // Picking entry 3 on the widget_label row stores the string "time24" under the
        // prefReadingMode key.
        assertEquals("time24", prefs.getString(host.getString(StringIds.prefReadingMode), null));
        assertEquals(array(R.array.general_label_style_names)[3], summary(ViewIds.widget_label));

        // This dialog is driven by hand rather than through pick(), because the format must be
        // heard between choosing it and pressing OK.
        AlertDialog dialog = open(ViewIds.reading_mode);
        dialog.getListView().performItemClick(null, 2, 2);
        // Waits up to ten seconds for any AudioTrack write; merely choosing the item must play it.
        assertTrue("the picked format is heard", heard.await(10, TimeUnit.SECONDS));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK, the chosen position 2 is stored as an int and the summary shows entry 2.
        assertEquals(2, prefs.getInt(host.getString(StringIds.prefTimeFormat), 0));
        assertEquals(array(R.array.general_quality_entries)[2], summary(ViewIds.reading_mode));

        view(ViewIds.first_plain_preference).performClick(); // a switch row toggles itself
        // Reads with a default of true, so only a stored false can pass.
        assertFalse(prefs.getBoolean(host.getString(StringIds.preference_timesignal_allowed), true));
        view(ViewIds.volume_fine_tuning).performClick();
        // Each link row starts an activity. getNextStartedActivity takes the intents in order, so
        // each check sees only its own click.
        assertEquals(VolumeEditorActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        view(ViewIds.primary_activity_link).performClick();
        assertEquals(ExportScreen.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        view(ViewIds.secondary_activity_link).performClick();
        assertEquals(ImportScreen.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // time24Label is hidden while the screen is in use and visible after pause(), which shows
        // that the widgets are refreshed when the user leaves, not at the moment a value changes.
        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(ViewIds.time24Label).getVisibility());
        controller.pause();
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(ViewIds.time24Label).getVisibility());
    }

    /** From the general settings, the sound test speaks the picked time on the chosen stream; in silent mode it says why not. */
    @Test
    public void soundTestSpeaksThePickedTimeUnlessInSilentMode() throws InterruptedException {
        menu(ViewIds.generalSettings);
        view(ViewIds.sound_test).performClick();
        idle();
        assertTrue(screen() instanceof SoundTestFragment);
        view(ViewIds.timeSetButton).performClick();
        view(ViewIds.buttonPlayTest).performClick();
        // While playing, the play button is disabled and the stop button enabled; stopping enables
        // play again.
        assertFalse(view(ViewIds.buttonPlayTest).isEnabled());
        assertTrue(view(ViewIds.buttonStopTest).isEnabled());
        assertTrue("the time is heard", heard.await(10, TimeUnit.SECONDS));
        // The usage recorded by the listener must equal the one TimeSignalMode.getAudioUsage gives
        // for the host.
        assertEquals("on the chosen stream", TimeSignalMode.getAudioUsage(host), usage.get());
        view(ViewIds.buttonStopTest).performClick();
        assertTrue(view(ViewIds.buttonPlayTest).isEnabled());

        ((AudioManager) host.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        view(ViewIds.buttonPlayTest).performClick();
        idle();
        // In silent mode, the playback-unavailable message appears somewhere in the window and the
        // play button stays enabled.
        assertTrue(hasText(host.getWindow().getDecorView(), host.getString(StringIds.messagePlaybackUnavailable)));
        assertTrue(view(ViewIds.buttonPlayTest).isEnabled());
    }

    /** About fills its texts; a link opens its address, else the snackbar's action retries; licences; close. */
    @Test
    public void aboutOpensItsLinksAndTheLicencesAndClosesBackToTheMenu() {
        menu(ViewIds.about);
        String about = ((TextView) view(ViewIds.textAbout)).getText().toString();
        // The about text must contain the app name, with both placeholders filled in.
        assertTrue(about, about.contains(host.getString(StringIds.appName)) && !about.contains("#name#") && !about.contains("#author#"));
        assertEquals(View.VISIBLE, view(ViewIds.layoutAboutHost).getVisibility());
        view(ViewIds.buttonFirstLink).performClick();
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(host.getString(StringIds.urlFirstLink), link.getDataString());

        String url = host.getString(StringIds.urlNinthLink);
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so the link takes its failure path and shows a snackbar.
        shadowOf(host.getApplication()).checkActivities(true); // no app opens the address
        view(ViewIds.buttonNinthLink).performClick();
        idle();
        assertTrue("snackbar with the address", hasText(host.getWindow().getDecorView(), url));
        // Checking is turned off again before the retry, so the chooser start succeeds and can be
        // inspected.
        shadowOf(host.getApplication()).checkActivities(false);
        findText(host.getWindow().getDecorView(), host.getString(StringIds.snackbarAction)).performClick();
        Intent retry = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, retry.getAction());
        // The retry wraps the same address in a chooser intent as its EXTRA_INTENT.
        assertEquals(url, ((Intent) retry.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        view(ViewIds.buttonLicenses).performClick();
        Intent licences = shadowOf(host).getNextStartedActivity();
        // The captured intent is used to launch the licences activity, and its title is compared
        // with that activity's own title string.
        OssLicensesMenuActivity screen = Robolectric.buildActivity(OssLicensesMenuActivity.class, licences).setup().get();
        assertEquals(screen.getString(R.string.oss_licenses_title), screen.getTitle().toString());

        view(ViewIds.buttonBtCloseAbout).performClick();
        idle();
        // Closing the about screen leaves MainFragment in the container.
        assertTrue(screen() instanceof MainFragment);
    }

    /** Before use shows its text under its title. */
    @Test
    public void beforeUseShowsItsText() {
        menu(ViewIds.info);
        assertEquals(host.getString(StringIds.titleInfo), host.getTitle().toString());
        // The search starts at the scroll view, so the text must be inside it, not elsewhere in
        // the window.
        assertTrue(hasText(view(ViewIds.scrollView), host.getString(R.string.info_text)));
    }

    private static boolean hasText(View view, String text) {
        return findText(view, text) != null;
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the target,
     * ignoring case. It returns null when nothing matches, so partial matches do not count.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
