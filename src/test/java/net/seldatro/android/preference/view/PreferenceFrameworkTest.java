/*
 * Robolectric tests that host a Screen fragment in an AppCompatActivity and drive the real
 * preference rows through a PreferenceEditorProvider. setUp seeds the "framework-test" preferences
 * before the fragment is added, so the rows show the seeded values when the provider initialises
 * them. Clicking a row makes the provider show a dialog editor as a child DialogFragment, or start
 * an activity for an editor registered by name. Results come back through onDialogResult to
 * handleDialogResult. Most tests click, run the main looper, press a dialog button, and then check
 * both the stored preference and the row's text.
 */
package net.seldatro.android.preference.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.DialogResultListener;
import app.dialog.bridge.PreferenceEditorProvider;
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView;
import app.preference.time.TimePeriodActivityPreference;
import net.seldatro.android.preference.activity.editor.time.TimePeriodEditorActivity;
import net.seldatro.android.preference.view.time.TimePeriodPreferenceView;
import net.seldatro.android.preference.view.time.TimePreferenceView;
import net.seldatro.android.voiceclock.preference.view.AlarmDayOfWeekPreferenceView;
import net.seldatro.android.voiceclock.R;
import app.res.ViewIds;

/**
 * The settings framework through its real classes: a row shows its stored value, its editor
 * stores the choice (and nothing when cancelled) and the row shows it again; a row's state
 * survives parcelling.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFrameworkTest {
    /** A settings screen as BasePrefFragment drives the provider. */
    public static class Screen extends Fragment implements DialogResultListener {
        /**
         * One provider per screen. It is bound and set up in onCreate, and rows are registered
         * with it in onCreateView before init runs.
         */
        final PreferenceEditorProvider provider = new PreferenceEditorProvider();
        SingleSelectionStringListPreferenceView listRow;
        NumberAndUnitPreferenceView numberRow;
        TimePreferenceView timeRow;
        TimePeriodPreferenceView periodRow;
        TimePeriodPreferenceView activityPeriodRow;

        /**
         * Order used here: bind to this fragment and listener, give it the preferences, call
         * setup, then register the named editor, which is built with the host that getDialogHost
         * returns.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            provider.bind(this, this);
            provider.setSharedPreferences(prefs(requireContext()));
            provider.setup();
            provider.registerEditor("periodActivity", new TimePeriodActivityPreference(provider.getDialogHost(), null));
        }

        /**
         * Each row gets its key before it is registered. registerNamedView ties the nightHours row
         * to the "periodActivity" editor registered in onCreate, and init runs only after every
         * row is registered.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(requireContext());
            listRow = new SingleSelectionStringListPreferenceView(requireContext(), null);
            listRow.setPreferenceKey("sound");
            listRow.setTitle("Sound");
            listRow.setEntries(new String[]{"Low", "High"});
            listRow.setEntryValues(new String[]{"lo", "hi"});
            numberRow = new NumberAndUnitPreferenceView(requireContext(), null);
            numberRow.setPreferenceKey("delay");
            numberRow.setTitle("Delay");
            timeRow = new TimePreferenceView(requireContext(), null);
            timeRow.setPreferenceKey("alarmTime");
            // Set to the 24-hour view, so this row shows 21:05 and 07:30 in 24-hour form in the
            // tests below.
            timeRow.set24hourView(true);
            periodRow = new TimePeriodPreferenceView(requireContext(), null);
            periodRow.setPreferenceKey("quietHours");
            periodRow.set24hourView(true);
            root.addView(listRow);
            root.addView(numberRow);
            root.addView(timeRow);
            root.addView(periodRow);
            provider.registerView(listRow);
            provider.registerView(numberRow);
            provider.registerView(timeRow);
            provider.registerView(periodRow);
            // This row never calls set24hourView, and the activity test expects its period in
            // 12-hour form, "11:00 PM - 5:00 AM".
            activityPeriodRow = new TimePeriodPreferenceView(requireContext(), null);
            activityPeriodRow.setPreferenceKey("nightHours");
            root.addView(activityPeriodRow);
            provider.registerNamedView(activityPeriodRow, "periodActivity");
            provider.init();
            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            provider.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            provider.onPause();
        }

        /**
         * Every editor result for this screen, from a dialog or from the started activity, reaches
         * the provider here. The provider compares the request code before storing anything.
         */
        @Override
        public void onDialogResult(int requestCode, int resultCode, Intent data) {
            provider.handleDialogResult(requestCode, resultCode, data);
        }
    }

    /**
     * A new Screen is built for every test in setUp.
     */
    private Screen screen;

    /**
     * Screen and the tests open the same named preferences file, so the assertions read exactly
     * what the provider stored.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("framework-test", Context.MODE_PRIVATE);
    }

    @Before
    public void setUp() {
        // commit writes synchronously before the screen exists, so init sees these values. "bad"
        // is an unparsable period that the period row must show as not set.
        prefs(RuntimeEnvironment.getApplication()).edit().putString("sound", "hi").putInt("delay", 40)
                .putString("alarmTime", "21:05").putString("quietHours", "bad").commit();
        screen = new Screen();
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so it is in place when the activity creates its window
        // and views.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        // commitNow adds the fragment synchronously, so onCreate, onCreateView and init have all
        // run when each test starts.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen).commitNow();
    }

    /**
     * Clicks the row and runs the main looper so the posted dialog gets shown. It then returns the
     * dialog of the first child DialogFragment, and throws if no editor came up.
     */
    private AlertDialog openEditor(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no editor shown");
    }

    /**
     * Runs the main looper after the click so the editor's result reaches the provider and the row
     * before the assertions run.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowShowsStoredValueAndEditorStoresOnlyAnAcceptedChoice() {
        // The stored "hi" sits at index 1 of the entry values, so the row shows entry 1, "High".
        assertEquals("High", screen.listRow.getSummary());
        assertEquals("40", valueText(screen.numberRow));

        AlertDialog dialog = openEditor(screen.listRow);
        // Picks item 0 ("Low"). Cancelling afterwards must leave both the stored "hi" and the
        // summary unchanged.
        dialog.getListView().performItemClick(null, 0, 0);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("hi", prefs(screen.requireContext()).getString("sound", null));
        assertEquals("High", screen.listRow.getSummary());

        dialog = openEditor(screen.listRow);
        dialog.getListView().performItemClick(null, 0, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("lo", prefs(screen.requireContext()).getString("sound", null));
        assertEquals("Low", screen.listRow.getSummary());
    }

    @Test
    public void resultOfAnotherRequestCodeStoresNothing() {
        // A result with request code -12345 is one the provider never issued, so the stored delay
        // of 40 stays.
        Intent data = new Intent().putExtra("inputValue", 7);
        screen.provider.handleDialogResult(-12345, android.app.Activity.RESULT_OK, data);
        assertEquals(40, prefs(screen.requireContext()).getInt("delay", 0));

        AlertDialog dialog = openEditor(screen.numberRow);
        ((EditText) dialog.findViewById(ViewIds.editText)).setText("55");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(55, prefs(screen.requireContext()).getInt("delay", 0));
        assertEquals(55, screen.numberRow.getCurrentValue());
    }

    @Test
    public void activityEditorStoresThePeriodItsScreenReturns() {
        // This row is bound to the named editor, so a click starts TimePeriodEditorActivity for a
        // result instead of showing a dialog.
        screen.activityPeriodRow.performClick();
        ShadowActivity host = shadowOf(screen.requireActivity());
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(TimePeriodEditorActivity.class.getName(), started.intent.getComponent().getClassName());

        // The editor is built from the intent the host started. Only the hours change, to 23 and
        // 5, and the stored result shows minutes of 00.
        TimePeriodEditorActivity editor = Robolectric.buildActivity(TimePeriodEditorActivity.class, started.intent).setup().get();
        ((TimePicker) editor.findViewById(R.id.timePeriodStart)).setHour(23);
        ((TimePicker) editor.findViewById(R.id.timePeriodEnd)).setHour(5);
        // android.R.id.button1 is the editor's confirm button; clicking it makes the editor set
        // its result.
        editor.findViewById(android.R.id.button1).performClick();
        ShadowActivity editorShadow = shadowOf(editor);
        // The result the editor set is handed to the host together with the started intent, which
        // receiveResult uses to find the request code the provider recorded.
        host.receiveResult(started.intent, editorShadow.getResultCode(), editorShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("23:00-05:00", prefs(screen.requireContext()).getString("nightHours", null));
        assertEquals("11:00 PM - 5:00 AM", valueText(screen.activityPeriodRow));
    }

    /**
     * Depth-first search in child order that collects views of the given type and does not look
     * inside a view that matched. For the period editor, picker 0 is the start, as the stored
     * "22:00-06:15" below shows.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Each row shows its value in the TextView with id android.R.id.text1.
     */
    private static String valueText(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void timeRowsShowTheStoredTimeAndTheirEditorsStoreTheParsableForm() {
        assertEquals("21:05", valueText(screen.timeRow));
        AlertDialog dialog = openEditor(screen.timeRow);
        // The picker opens at the stored 21:05, so its hour starts at 21.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class, new ArrayList<>()).get(0);
        assertEquals(21, picker.getHour());
        picker.setHour(7);
        picker.setMinute(30);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // 7:30 is stored zero-padded as "07:30", the same form the row shows.
        assertEquals("07:30", prefs(screen.requireContext()).getString("alarmTime", null));
        assertEquals("07:30", valueText(screen.timeRow));

        // an unreadable period shows as not set; the editor stores a period past midnight
        assertEquals(screen.getString(R.string.preference_time_not_set), valueText(screen.periodRow));
        dialog = openEditor(screen.periodRow);
        List<TimePicker> pickers = find(dialog.getWindow().getDecorView(), TimePicker.class, new ArrayList<>());
        pickers.get(0).setHour(22);
        pickers.get(0).setMinute(0);
        pickers.get(1).setHour(6);
        pickers.get(1).setMinute(15);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The stored form has no spaces, "22:00-06:15", while the row shows "22:00 - 06:15".
        assertEquals("22:00-06:15", prefs(screen.requireContext()).getString("quietHours", null));
        assertEquals("22:00 - 06:15", valueText(screen.periodRow));
    }

    @Test
    public void rowStateSurvivesParcelling() {
        NumberAndUnitPreferenceView row = screen.numberRow;
        // saveHierarchyState only keeps state for a view with an id, and the copy below must carry
        // the same id for restoreHierarchyState to find it.
        row.setId(View.generateViewId());
        row.setSummary("summary");
        SparseArray<Parcelable> container = new SparseArray<>();
        row.saveHierarchyState(container);

        // Writes the saved state into a Parcel and rebuilds it with SavedState.CREATOR.
        // setDataPosition(0) rewinds the parcel so the read starts at the first byte written.
        Parcel parcel = Parcel.obtain();
        container.get(row.getId()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SparseArray<Parcelable> restored = new SparseArray<>();
        restored.put(row.getId(), NumberAndUnitPreferenceView.SavedState.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        // A new row with the same id takes its key, title, summary and value (40) from the
        // restored state.
        NumberAndUnitPreferenceView copy = new NumberAndUnitPreferenceView(screen.requireContext(), null);
        copy.setId(row.getId());
        copy.restoreHierarchyState(restored);
        assertEquals("delay", copy.getPreferenceKey());
        assertEquals("Delay", copy.getTitle());
        assertEquals("summary", copy.getSummary());
        assertEquals(40, copy.getCurrentValue());

        // an alarm's weekday row keeps its alarm and chosen days
        AlarmDayOfWeekPreferenceView days = new AlarmDayOfWeekPreferenceView(screen.requireContext(), null);
        days.setId(View.generateViewId());
        days.setAlarmId(3);
        // Days at indexes 1 and 5 are chosen, and the row shows them as "Mon,Fri".
        days.setDayOfWeekValue(7, new boolean[]{false, true, false, false, false, true, false});
        container.clear();
        days.saveHierarchyState(container);
        parcel = Parcel.obtain();
        // writeParcelable also records the state's class, so readParcelable needs a class loader
        // that can find the row's SavedState type.
        parcel.writeParcelable(container.get(days.getId()), 0);
        parcel.setDataPosition(0);
        restored.put(days.getId(), parcel.readParcelable(AlarmDayOfWeekPreferenceView.class.getClassLoader()));
        parcel.recycle();

        AlarmDayOfWeekPreferenceView daysCopy = new AlarmDayOfWeekPreferenceView(screen.requireContext(), null);
        daysCopy.setId(days.getId());
        daysCopy.restoreHierarchyState(restored);
        assertEquals(3, daysCopy.getAlarmId());
        assertEquals(7, daysCopy.getDayOfWeek());
        assertEquals("Mon,Fri", valueText(daysCopy));
    }
}
