/*
 * Places the small and wide widgets through Robolectric's widget manager, with a custom shadow so
 * that updates addressed by provider reach the placed widgets. The tests check that each widget
 * shows at most one label, chosen by the reading-mode and time-format preferences. They also check
 * the padding and background container set from two boolean preferences, and the broadcast sent on
 * a click. WidgetUpdater.updateWidgets applies changed settings, and the view for a widget id is
 * read back after it.
 */
package net.seldatro.android.voiceclock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import app.alarm.WidgetUpdater;
import app.alarm2.AlarmActions;
import app.navigation.WidgetClassProvider;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

/** The small and wide home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** Robolectric's widget manager lacks the update by provider that the system's widget host does. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Resolves the provider to every widget id it has and reuses the id-array update, so an
         * update sent by ComponentName changes each placed widget of that class.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The label views that shownLabel scans; each case below expects at most one of them to be
     * visible.
     */
    private static final int[] LABELS = {ViewIds.titleLabel, ViewIds.timeLabel, ViewIds.timeAmPmLabel, ViewIds.time24Label};

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the application's widget manager, where widgets are created and their views
     * read back.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * Writes all four settings in one commit; the third argument is stored under
     * prefReadingNoticeEnabled and the fourth under prefReadingTimeEnabled.
     */
    private void setPreferences(String label, int timeFormat, boolean padding, boolean noBackground) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(StringIds.prefReadingMode), label)
                .putInt(context.getString(StringIds.prefTimeFormat), timeFormat)
                .putBoolean(context.getString(StringIds.prefReadingNoticeEnabled), padding)
                .putBoolean(context.getString(StringIds.prefReadingTimeEnabled), noBackground)
                .commit();
    }

    /** Which label is shown, or -1 for none. */
    private static int shownLabel(View widget) {
        int shown = -1;
        for (int id : LABELS) {
            if (widget.findViewById(id).getVisibility() == View.VISIBLE) {
                // Fails as soon as a second label is visible.
                assertEquals("one label at most", -1, shown);
                shown = id;
            }
        }
        return shown;
    }

    @Test
    public void placedWidgetsFollowTheSettingsAndSendTheClickBroadcast() {
        setPreferences("time24", 0, true, false);
        // Both widgets are created with the same layout; the first half checks the small one and
        // the second half the wide one.
        int small = widgets.createWidget(WidgetSmall.class, LayoutIds.defaultWidgetLayout);
        int wide = widgets.createWidget(WidgetWide.class, LayoutIds.defaultWidgetLayout);
        View view = widgets.getViewFor(small);
        assertEquals(ViewIds.time24Label, shownLabel(view));
        // With the third argument true and the fourth false, the widget has left padding and the
        // enabled background container shows; the opposite pair below removes the padding and
        // swaps the containers.
        assertTrue("padding", view.getPaddingLeft() > 0);
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.bgEnabledContainer).getVisibility());
        assertEquals(View.GONE, view.findViewById(ViewIds.bgDisabledContainer).getVisibility());

        view.findViewById(ViewIds.bgEnabledContainer).performClick();
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The click broadcast is expected to be the latest one sent.
        Intent click = sent.get(sent.size() - 1);
        assertEquals(AlarmActions.action(context, "WidgetIsClicked"), click.getAction());

        // the settings change; the next update (as the main screen's resume does it) shows them
        setPreferences("title", 0, false, true);
        // The new settings are read back only after this explicit update.
        WidgetUpdater.updateWidgets(context, new WidgetClassProvider(), 0);
        view = widgets.getViewFor(wide);
        assertEquals(ViewIds.titleLabel, shownLabel(view));
        assertEquals(0, view.getPaddingLeft());
        assertEquals(View.GONE, view.findViewById(ViewIds.bgEnabledContainer).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.bgDisabledContainer).getVisibility());
    }

    @Test
    public void eachLabelStyleShowsItsLabel() {
        int small = widgets.createWidget(WidgetSmall.class, LayoutIds.defaultWidgetLayout);
        // Each row is reading mode, time format and the expected label id, with -1 for no label.
        // time_as_reading_mode picks its label from the format: 0 gives the plain time, 1 the
        // am/pm time and 2 the 24-hour time.
        Object[][] cases = {
                {"title", 0, ViewIds.titleLabel}, {"time", 0, ViewIds.timeLabel},
                {"time_am_pm", 0, ViewIds.timeAmPmLabel}, {"time24", 0, ViewIds.time24Label},
                {"none", 0, -1},
                {"time_as_reading_mode", 0, ViewIds.timeLabel}, {"time_as_reading_mode", 1, ViewIds.timeAmPmLabel},
                {"time_as_reading_mode", 2, ViewIds.time24Label},
        };
        for (Object[] c : cases) {
            setPreferences((String) c[0], (Integer) c[1], true, false);
            WidgetUpdater.updateWidgets(context, new WidgetClassProvider(), 1);
            assertEquals(c[0] + "/" + c[1], (int) (Integer) c[2], shownLabel(widgets.getViewFor(small)));
        }
    }
}
