/*
 * Edits an alarm's repeat days through a multi-choice dialog of day names. bindView fills an
 * AlarmEditorState with the alarm id and a seven-entry selected list taken from the view, and
 * showDialog opens the dialog with that list pre-checked. saveInput turns the returned checked
 * list into a day value and a repeat list, which saveDayOfWeek writes to the preferences. Day
 * values 0 to 6 mean a single day and 7 means the repeat list. bindView must run first, because
 * the later steps throw while the state is not an AlarmEditorState.
 */
package app.json;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.alarm.AppLogger;
import editorstate.AlarmEditorState;
import app.dialog.DialogHost;
import app.dialog.MultiChoiceBaseFragment;
import app.dialog.MultiChoiceDialogFragment;
import app.preference.AbstractIntPreference;
import app.logging.ValueFormatter;
import app.prefs2.AlarmPreferences;
import app.prefs2.PreferencesStore;
import net.seldatro.android.voiceclock.R;
import app.res.StringIds;
import app.util.BooleanArrays;
import kotlin.Unit;
import app.dialog.contract.ValueProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import state.ScreenEditorState;

import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.preference.view.AlarmDayOfWeekPreferenceView;

public class AlarmDayOfWeekEditor extends AbstractIntPreference {
    private static final String TAG = "AlarmDayOfWeekEditor";
    /**
     * Holds indexOfTrue, which saveInput uses to turn a single checked entry into a day value.
     */
    public static final DayOfWeekUtils companion = new DayOfWeekUtils(null);

    public static final class DayOfWeekUtils {
        public DayOfWeekUtils(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private DayOfWeekUtils() {
        }

        // Index of the first checked entry, or 0 when none is checked
        private final int indexOfTrue(boolean[] checked) {
            // For {false, false, true, false, false, false, false} the loop returns 2; an empty or
            // all-false array falls through to 0.
            int index = 0;
            for (boolean value : checked) {
                if (value) {
                    return index;
                }
                index++;
            }
            return 0;
        }
    }

    public AlarmDayOfWeekEditor(DialogHost dialogHost, SharedPreferences sharedPreferences, int requestCode) {
        super(dialogHost, sharedPreferences, requestCode);
    }

    /**
     * Each set bit in mask replaces the matching argument with its default: bit 1 the host, bit 2
     * the preferences, bit 4 the request code (Integer.MIN_VALUE).
     */
    public AlarmDayOfWeekEditor(DialogHost dialogHost, SharedPreferences sharedPreferences, int requestCode, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : dialogHost, (mask & 2) != 0 ? null : sharedPreferences, (mask & 4) != 0 ? Integer.MIN_VALUE : requestCode);
    }

    /**
     * accepts, createState, getStateClass and isValidState tie this editor to
     * AlarmDayOfWeekPreferenceView views and AlarmEditorState state, the two types the later steps
     * cast to.
     */
    @Override
    public boolean accepts(PreferenceView preferenceView) {
        Intrinsics.checkNotNullParameter(preferenceView, "view");
        return preferenceView instanceof AlarmDayOfWeekPreferenceView;
    }

    @Override
    protected ScreenEditorState createState() {
        return new AlarmEditorState();
    }

    @Override
    public Class getStateClass() {
        return AlarmEditorState.class;
    }

    @Override
    protected boolean isValidState(Parcelable parcelable) {
        Intrinsics.checkNotNullParameter(parcelable, "parcelable");
        return parcelable instanceof AlarmEditorState;
    }

    /**
     * Copies the alarm id and the selected days from the view into the state, writing into the
     * state's own selected-list array in place.
     */
    @Override
    protected void bindView(PreferenceView preferenceView) {
        Intrinsics.checkNotNullParameter(preferenceView, "view");
        super.bindView(preferenceView);
        if (!(preferenceView instanceof AlarmDayOfWeekPreferenceView)) {
            throw new IllegalArgumentException("View must be AlarmDayOfWeekPreferenceView");
        }
        ScreenEditorState editorState = getState();
        if (!(editorState instanceof AlarmEditorState)) {
            throw new IllegalStateException("State is not initialized");
        }
        final AlarmEditorState dayOfWeekState = (AlarmEditorState) editorState;
        final AlarmDayOfWeekPreferenceView alarmDayOfWeekPreferenceView = (AlarmDayOfWeekPreferenceView) preferenceView;
        dayOfWeekState.setAlarmId(alarmDayOfWeekPreferenceView.getAlarmId());
        final int dayOfWeek = alarmDayOfWeekPreferenceView.getDayOfWeek();
        // 7: repeat on the days of the list; 0..6: a single day
        if (dayOfWeek == 7) {
            // All seven repeat flags are copied, so the view's array must hold at least seven
            // entries.
            System.arraycopy(alarmDayOfWeekPreferenceView.getRepeatByDayOfWeek(), 0, dayOfWeekState.getSelectedList(), 0, 7);
        } else if (dayOfWeek >= 0 && dayOfWeek < 7) {
            // For dayOfWeek 3 only entry 3 ends up checked; a value outside 0..7 leaves the list
            // as it was.
            for (int i = 0; i < 7; i++) {
                dayOfWeekState.getSelectedList()[i] = i == dayOfWeek;
            }
        }
        // The message is produced inside a ValueProvider callback handed to the logger, not built
        // at the call.
        AppLogger.logVerboseWithCallback(TAG, new ValueProvider<String>() {
            @Override
            public final String invoke() {
                return "setupState: alarmId = " + dayOfWeekState.getAlarmId() + ", dayOfWeek = " + dayOfWeek + ",selectedList = " + ValueFormatter.formatBooleans(dayOfWeekState.getSelectedList());
            }
        });
    }

    /**
     * Writes dayOfWeek under the alarm's day-of-week key and the repeat flags through
     * putRepeatDays in a single editor, while holding the write lock of the shared
     * PreferencesStore lock.
     */
    private final void saveDayOfWeek(final int dayOfWeek, final boolean[] selectedList) {
        AppLogger.logWarnWithCallback(TAG, new ValueProvider<String>() {
            @Override
            public final String invoke() {
                return saveValuesMessage(dayOfWeek, selectedList);
            }
        });
        final ScreenEditorState editorState = getState();
        if (!(editorState instanceof AlarmEditorState)) {
            throw new IllegalStateException("State is not initialized");
        }
        Context context = getDialogHost().getContext();
        String key = AlarmPreferences.buildKey(context, StringIds.keyAlarmDayOfWeek, ((AlarmEditorState) editorState).getAlarmId());
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        // ReentrantReadWriteLock cannot upgrade a read hold to the write lock, so taking the write
        // lock while this thread still held read holds would block forever. If the thread already
        // holds the write lock, the read count stays 0, because it can take the write lock again
        // re-entrantly.
        int writeHoldCount = lock.getWriteHoldCount();
        int readHoldCount = 0;
        // Read holds are released before taking the write lock and restored afterwards
        if (writeHoldCount == 0) {
            readHoldCount = lock.getReadHoldCount();
        }
        for (int i = 0; i < readHoldCount; i++) {
            readLock.unlock();
        }
        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(key, dayOfWeek);
            Intrinsics.checkNotNull(editor);
            AlarmPreferences.putRepeatDays(context, editor, ((AlarmEditorState) editorState).getAlarmId(), selectedList);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the lock covers only the in-memory change.
            editor.apply();
            Unit unit = Unit.INSTANCE;
        } finally {
            // The read holds are taken back before the write lock is released, a downgrade the
            // lock permits, so the caller leaves with the same read holds it came in with.
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    private static String saveValuesMessage(int dayOfWeek, boolean[] selectedList) {
        return "saveValues: start. dayOfWeek = " + dayOfWeek + ", selectedList = " + ValueFormatter.formatBooleans(selectedList);
    }

    /**
     * The result intent must carry a boolean array extra named checkedList; a null intent or a
     * missing extra throws. No checked entries saves day 0 with an all-false list, one checked
     * entry saves its index with the list cleared, and two or more save 7 with the list as
     * returned.
     */
    @Override
    protected void saveInput(int resultCode, Intent intent) {
        AppLogger.logWarn(TAG, "saveInput: start");
        if (intent != null) {
            boolean[] checkedList = intent.getBooleanArrayExtra("checkedList");
            if (checkedList != null) {
                int checkedCount = BooleanArrays.countTrue(checkedList);
                if (checkedCount != 0) {
                    int dayOfWeek;
                    if (checkedCount != 1) {
                        dayOfWeek = 7;
                    } else {
                        // Example: {false, true, false, false, false, false, false} gives a count
                        // of 1 and day 1, and the list is then cleared to all false before saving.
                        dayOfWeek = companion.indexOfTrue(checkedList);
                        Arrays.fill(checkedList, false);
                    }
                    saveDayOfWeek(dayOfWeek, checkedList);
                } else {
                    // With nothing checked the saved day is 0, so a later bindView rebuilds the
                    // list with only entry 0 checked.
                    saveDayOfWeek(0, checkedList);
                }
                return;
            }
        }
        throw new IllegalStateException("data[EXTRA_KEY_CHECKED_LIST] is null");
    }

    /**
     * Builds the dialog from the day names in resources, the view's title or an empty string, the
     * state's selected list as the initial checks, and this editor's request code and dialog id.
     */
    @Override
    protected void showDialog(PreferenceView preferenceView) {
        Intrinsics.checkNotNullParameter(preferenceView, "view");
        AppLogger.logWarn(TAG, "showDialog: start");
        final DialogHost dialogHost = getDialogHost();
        if (!(preferenceView instanceof AlarmDayOfWeekPreferenceView)) {
            throw new IllegalArgumentException("View must be AlarmDayOfWeekPreferenceView");
        }
        final ScreenEditorState editorState = getState();
        if (!(editorState instanceof AlarmEditorState)) {
            throw new IllegalStateException("State is not initialized");
        }
        prepareRequestCode();
        AppLogger.logWarn(TAG, "showDialog: requestCode = " + getRequestCode());
        Resources resources = dialogHost.getContext().getResources();
        MultiChoiceBaseFragment.Builder builder = new MultiChoiceDialogFragment.MultiChoiceBuilder(dialogHost, getRequestCode());
        String title = preferenceView.getTitle();
        MultiChoiceBaseFragment.Builder titledBuilder = builder.setTitle(title == null ? "" : title);
        String[] stringArray = resources.getStringArray(R.array.day_of_week_names);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        titledBuilder.setItems(stringArray).setCheckedList(((AlarmEditorState) editorState).getSelectedList()).setDialogId(getDialogId()).show();
    }
}
