/*
 * Converts list-dialog selections into SharedPreferences writes. A single choice is an index into
 * entryValues, and -1 clears the key. A multi choice is a boolean array parallel to entryValues,
 * and having no checked entry clears the key. Each typed saver wraps its write in a local
 * Function0 and hands it to saveSingleSelection or saveMultiSelection, which validate the input
 * and run the write only when it passes. Multi-selection values are stored as one string built by
 * a function the caller supplies, such as joinCheckedInts or joinCheckedStrings.
 */
package app.preference.list;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PreferenceSelectionUtils {

    public static final PreferenceSelectionUtils INSTANCE = new PreferenceSelectionUtils();

    private PreferenceSelectionUtils() {
    }

    /**
     * Keeps, in order, each entry whose checkedList slot at the same index is true, so checkedList
     * must be at least as long as entryValues. Example: {10, 20, 30} with {true, false, true}
     * gives "10,30".
     */
    public static String joinCheckedInts(int[] entryValues, boolean[] checkedList) {
        Collection result = new ArrayList();
        int index = 0;
        for (int value : entryValues) {
            final int indexSave = index++;
            if (checkedList[indexSave]) {
                result.add(value);
            }
        }
        // Each int passes through IntToStringFunction; the other arguments are joinToString's
        // defaults.
        return CollectionsKt.joinToString(result, ",", "", "", -1, "...", IntToStringFunction.INSTANCE);
    }


    /**
     * Pairs entries with checkedList by index as joinCheckedInts does, so {a, b} with {false,
     * true} gives "b".
     */
    public static String joinCheckedStrings(String[] entryValues, boolean[] checkedList) {
        Collection result = new ArrayList();
        int index = 0;
        for (String value : entryValues) {
            final int indexSave = index++;
            if (checkedList[indexSave]) {
                result.add(value);
            }
        }
        // Only the separator differs from joinToString's defaults, so strings are joined unchanged;
        // nothing checked gives an empty string.
        return CollectionsKt.joinToString(result, ",", "", "", -1, "...", null);
    }

    public static void saveSingleSelection(
            SharedPreferences preferences,
            String key,
            int entriesSize,
            int selection,
            Function0 saveValue) {

        // Example with 3 entries: -1 removes the key, 0 to 2 run the write, and 3 throws "Illegal
        // selection: 3 of entries(size = 3)".
        if (selection == -1) {
            preferences.edit().remove(key).apply();
        } else if (selection >= 0 && selection < entriesSize) {
            saveValue.invoke();
        } else {
            throw new RuntimeException("Illegal selection: " + selection + " of entries(size = " + entriesSize + ")");
        }
    }

    public static void saveMultiSelection(
            SharedPreferences preferences,
            String key,
            int entriesSize,
            boolean[] checkedList,
            Function0 saveValue) {

        // The sizes must match exactly, and this is checked before any scan, so a short or long
        // array throws without touching the preferences.
        if (checkedList.length == entriesSize) {
            boolean hasSelection = false;
            // The scan stops at the first checked entry, since one is enough to store a value.
            for (final boolean selected : checkedList) {
                if (selected) {
                    hasSelection = true;
                    break;
                }
            }
            if (!hasSelection) {
                // 選択されたものがない場合
                preferences.edit().remove(key).apply();
            } else {
                saveValue.invoke();
            }
        } else {
            throw new RuntimeException("Illegal size: checkedList.size = " + checkedList.length + ", entries.size = " + entriesSize);
        }
    }

    public static void saveIntSelection(
            SharedPreferences preferences,
            String key,
            int[] entryValues,
            int selection) {

        // The write captures the parameters and runs only after saveSingleSelection has checked
        // the index, so entryValues[selection] is in range; apply updates the in-memory
        // preferences at once and writes to disk in the background.
        class SaveIntSelectionAction extends Lambda implements Function0 {
            SaveIntSelectionAction() {
                super(0);
            }

            void save() {
                preferences.edit().putInt(key, entryValues[selection]).apply();
            }

            @Override
            public Object invoke() {
                save();
                return Unit.INSTANCE;
            }
        }

        saveSingleSelection(preferences, key, entryValues.length, selection, new SaveIntSelectionAction());
    }

    public static void saveIntMultiSelection(
            SharedPreferences preferences,
            String key,
            int[] entryValues,
            boolean[] checkedList,
            Function2 createPreferenceValue) {

        // createPreferenceValue receives entryValues and checkedList, and its result is cast to
        // String, so it must return a String; the selection is stored as text, not as an int.
        class SaveIntMultiSelectionAction extends Lambda implements Function0 {
            SaveIntMultiSelectionAction() {
                super(0);
            }

            void save() {
                preferences.edit().putString(key, (String) createPreferenceValue.invoke(entryValues, checkedList)).apply();
            }

            @Override
            public Object invoke() {
                save();
                return Unit.INSTANCE;
            }
        }

        saveMultiSelection(preferences, key, entryValues.length, checkedList, new SaveIntMultiSelectionAction());
    }

    public static void saveStringSelection(
            SharedPreferences preferences,
            String key,
            String[] entryValues,
            int selection) {

        // Same flow as saveIntSelection, but the chosen entry is stored with putString.
        class SaveStringSelectionAction extends Lambda implements Function0 {
            SaveStringSelectionAction() {
                super(0);
            }

            void save() {
                preferences.edit().putString(key, entryValues[selection]).apply();
            }

            @Override
            public Object invoke() {
                save();
                return Unit.INSTANCE;
            }
        }

        saveSingleSelection(preferences, key, entryValues.length, selection, new SaveStringSelectionAction());
    }

    public static void saveStringMultiSelection(
            SharedPreferences preferences,
            String key,
            String[] entryValues,
            boolean[] checkedList,
            Function2 createPreferenceValue) {

        // Same flow as saveIntMultiSelection, with string entries passed to createPreferenceValue.
        class SaveStringMultiSelectionAction extends Lambda implements Function0 {
            SaveStringMultiSelectionAction() {
                super(0);
            }

            void save() {
                preferences.edit().putString(key, (String) createPreferenceValue.invoke(entryValues, checkedList)).apply();
            }

            @Override
            public Object invoke() {
                save();
                return Unit.INSTANCE;
            }
        }

        saveMultiSelection(preferences, key, entryValues.length, checkedList, new SaveStringMultiSelectionAction());
    }
}
