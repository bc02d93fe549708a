package alarm.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import activity.ActivityClassProvider2;
import activity.SettingsHolder;
import app.navigation.WidgetClassProvider;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import appwidget.WidgetItemSource;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.R;
import net.seldatro.android.voiceclock.preference.activity.VolumeEditorActivity;
import net.seldatro.android.voiceclock.r.ExportScreen;
import net.seldatro.android.voiceclock.r.WidgetSmall;
import net.seldatro.android.voiceclock.r.WidgetTest;

/** J21 general settings, J22 sound test, J24 before use: the screens the main menu opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = WidgetTest.WidgetHost.class)
public class GeneralScreensTest {
    /** Hosts a screen as the main screen (r.MainScreen, not yet in the build) does, with its providers. */
    public static class Host extends AppCompatActivity implements SettingsHolder, ActivityClassProvider2 {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
        }

        @Override
        public WidgetItemSource getSettings() {
            return new WidgetClassProvider();
        }

        @Override
        public Class getPrimaryActivityClass() {
            return ExportScreen.class;
        }

        @Override
        public Class getSecondaryActivityClass() {
            return Host.class; // the import screen is not in the build yet
        }
    }

    private final CountDownLatch heard = new CountDownLatch(1);
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> heard.countDown();
    private ActivityController<Host> controller;
    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(audio);
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(host);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audio);
    }

    private void show(Fragment screen) {
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, screen).commitNow();
    }

    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return host.findViewById(id);
    }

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

    private static void pick(AlertDialog dialog, int item) {
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String summary(int rowId) {
        return ((PreferenceView) view(rowId)).getSummary();
    }

    private String[] array(int id) {
        return host.getResources().getStringArray(id);
    }

    /** J21: rows show the stored values, editors store new ones (the format is heard), links, widgets on leaving. */
    @Test
    public void generalSettingsStoreTheChoicesAndUpdateTheWidgetsOnLeaving() throws InterruptedException {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host));
        int widget = widgets.createWidget(WidgetSmall.class, LayoutIds.defaultWidgetLayout);
        show(new GenPrefFragment());
        assertEquals(array(R.array.general_quality_entries)[0], summary(ViewIds.reading_mode));
        assertEquals(array(R.array.general_label_style_names)[5], summary(ViewIds.widget_label));

        pick(open(ViewIds.widget_label), 3);
        assertEquals("time24", prefs.getString(host.getString(StringIds.prefReadingMode), null));
        assertEquals(array(R.array.general_label_style_names)[3], summary(ViewIds.widget_label));

        AlertDialog dialog = open(ViewIds.reading_mode);
        dialog.getListView().performItemClick(null, 2, 2);
        assertTrue("the picked format is heard", heard.await(10, TimeUnit.SECONDS));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, prefs.getInt(host.getString(StringIds.prefTimeFormat), 0));
        assertEquals(array(R.array.general_quality_entries)[2], summary(ViewIds.reading_mode));

        view(ViewIds.volume_fine_tuning).performClick();
        assertEquals(VolumeEditorActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        view(ViewIds.primary_activity_link).performClick();
        assertEquals(ExportScreen.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        view(ViewIds.secondary_activity_link).performClick();
        assertEquals(Host.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(ViewIds.time24Label).getVisibility());
        controller.pause();
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(ViewIds.time24Label).getVisibility());
    }

    /** J22: from the general settings, the sound test speaks the picked time; in silent mode it says why not. */
    @Test
    public void soundTestSpeaksThePickedTimeUnlessInSilentMode() throws InterruptedException {
        show(new GenPrefFragment());
        view(ViewIds.sound_test).performClick();
        idle();
        assertTrue(screen() instanceof SoundTestFragment);
        view(ViewIds.timeSetButton).performClick();
        view(ViewIds.buttonPlayTest).performClick();
        assertFalse(view(ViewIds.buttonPlayTest).isEnabled());
        assertTrue(view(ViewIds.buttonStopTest).isEnabled());
        assertTrue("the time is heard", heard.await(10, TimeUnit.SECONDS));
        view(ViewIds.buttonStopTest).performClick();
        assertTrue(view(ViewIds.buttonPlayTest).isEnabled());

        ((AudioManager) host.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        view(ViewIds.buttonPlayTest).performClick();
        idle();
        assertTrue(hasText(host.getWindow().getDecorView(), host.getString(StringIds.messagePlaybackUnavailable)));
        assertTrue(view(ViewIds.buttonPlayTest).isEnabled());
    }

    /** J24: before use shows its text under its title. */
    @Test
    public void beforeUseShowsItsText() {
        show(new InfoFragment());
        assertEquals(host.getString(StringIds.titleInfo), host.getTitle().toString());
        assertTrue(hasText(view(ViewIds.scrollView), host.getString(R.string.info_text)));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
