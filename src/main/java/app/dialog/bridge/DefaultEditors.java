/*
 * Registers five built-in editors with a PreferenceEditorProvider under fixed tags, three of them
 * implemented here as PrefAdapter subclasses for list, number and text rows. Each editor's accepts
 * picks its rows by view type, and showEditor opens a dialog through the dialog host under the
 * editor's request code. handleDialogResult then reads the returned Intent and writes the value
 * into the preferences under the edited key. The list editor also keeps the row it last showed,
 * because the result Intent alone does not say whether to store an int or a String.
 */
package app.dialog.bridge;

import android.content.Intent;
import android.content.SharedPreferences;

import app.dialog.NumberInputDialog;
import app.dialog.SingleChoiceDialogFragment;
import app.dialog.TextInputDialog;
import app.preference.time.TimePeriodFragmentPreference;
import app.preference.time.TimePreference;
import editor.PrefAdapter;
import net.seldatro.android.preference.view.NumberAndUnitPreferenceView;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.StringPreferenceView;
import net.seldatro.android.preference.view.list.ListPreferenceView;
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView;
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView;
import state.NumAndUnitEditorState;
import state.ScreenEditorState;

/**
 * The framework's own editors, registered by every PreferenceEditorProvider: a single-choice list
 * dialog for the list rows, a number dialog for the number rows, a text dialog for the text rows
 * and time / time period dialogs for the time rows.
 */
final class DefaultEditors {
    /**
     * Every tag starts with SeldatroDefaultEditor, the prefix
     * PreferenceEditorProvider.registerView matches when it looks for an editor for a row
     * registered without a tag.
     */
    static final String LIST = "SeldatroDefaultEditorList";
    static final String NUMBER = "SeldatroDefaultEditorNumberSlider";
    static final String TIME = "SeldatroDefaultEditorTime";
    static final String TIME_PERIOD = "SeldatroDefaultEditorTimePeriod";
    static final String TEXT = "SeldatroDefaultEditorText";

    private DefaultEditors() {
    }

    /**
     * The provider must already be bound, since registerEditor asks for its dialog host. Each
     * editor's request code is FIRST_REQUEST_CODE plus the number of editors registered before it.
     * registerView tries editors in this insertion order, so a row accepted by two of them goes to
     * the earlier one.
     */
    static void register(PreferenceEditorProvider provider) {
        provider.registerEditor(LIST, new ListEditor());
        provider.registerEditor(NUMBER, new NumberEditor());
        provider.registerEditor(TIME, new TimePreference());
        provider.registerEditor(TIME_PERIOD, new TimePeriodFragmentPreference());
        provider.registerEditor(TEXT, new TextEditor());
    }

    /** Opens a single-choice dialog of the row's entries and stores the chosen entry value. */
    static final class ListEditor extends PrefAdapter {
        /**
         * Row from the last showEditor call; without one, neither branch in handleDialogResult
         * matches and nothing is stored.
         */
        private PreferenceView view;

        ListEditor() {
            // Host, preferences and request code are left unset here; the provider's
            // registerEditor supplies them through attach.
            super(null, null, NO_REQUEST_CODE);
        }

        @Override
        public boolean accepts(PreferenceView view) {
            return view instanceof SingleSelectionIntListPreferenceView
                    || view instanceof SingleSelectionStringListPreferenceView;
        }

        @Override
        protected void showEditor(PreferenceView view) {
            // Kept because handleDialogResult receives only the Intent and needs this row's entry
            // values and type.
            this.view = view;
            ListPreferenceView listView = (ListPreferenceView) view;
            // The stored value's index is preselected, and a row without a title gets an empty
            // one.
            new SingleChoiceDialogFragment.SingleChoiceBuilder(getDialogHost(), getRequestCode())
                    .setTitle(view.getTitle() == null ? "" : view.getTitle())
                    .setItems(listView.getEntries())
                    .setSelectedIndex(listView.getSelectedIndex(getPreferences()))
                    .show();
        }

        @Override
        protected void handleDialogResult(int requestCode, Intent data) {
            // A missing Intent or missing extra gives -1. Otherwise which indexes getEntryValues
            // in the order of getEntries shown in the dialog; picking the third entry stores
            // getEntryValues()[2].
            int which = data == null ? -1 : data.getIntExtra("DialogBase.which", -1);
            String key = getKey();
            // Nothing is written without a valid choice or a key.
            if (which < 0 || key == null) {
                return;
            }
            SharedPreferences.Editor editor = getPreferences().edit();
            if (view instanceof SingleSelectionIntListPreferenceView) {
                editor.putInt(key, ((SingleSelectionIntListPreferenceView) view).getEntryValues()[which]);
            } else if (view instanceof SingleSelectionStringListPreferenceView) {
                editor.putString(key, ((SingleSelectionStringListPreferenceView) view).getEntryValues()[which]);
            }
            // apply updates the in-memory values at once and notifies change listeners, such as
            // the provider's PreferenceViewUpdater, which refreshes the rows.
            editor.apply();
        }
    }

    /** Opens a number dialog with the row's value and range and stores the entered number. */
    static final class NumberEditor extends PrefAdapter {
        NumberEditor() {
            super(null, null, NO_REQUEST_CODE);
        }

        @Override
        public boolean accepts(PreferenceView view) {
            return view instanceof NumberAndUnitPreferenceView;
        }

        /**
         * This and getEditorStateClass must both name NumAndUnitEditorState, because setupState
         * and showEditor cast getState() to it.
         */
        @Override
        protected ScreenEditorState createEditorState() {
            return new NumAndUnitEditorState();
        }

        @Override
        public Class<?> getEditorStateClass() {
            return NumAndUnitEditorState.class;
        }

        @Override
        protected void setupState(PreferenceView view) {
            // The base setup runs first, then the row's min and max are copied into the state,
            // where showEditor reads them.
            super.setupState(view);
            NumberAndUnitPreferenceView numberView = (NumberAndUnitPreferenceView) view;
            NumAndUnitEditorState state = (NumAndUnitEditorState) getState();
            state.setMinValue(numberView.getMinValue());
            state.setMaxValue(numberView.getMaxValue());
        }

        @Override
        protected void showEditor(PreferenceView view) {
            NumAndUnitEditorState state = (NumAndUnitEditorState) getState();
            new NumberInputDialog.Builder(getDialogHost(), getRequestCode())
                    .setTitle(view.getTitle() == null ? "" : view.getTitle())
                    .setMinValue(state.getMinValue())
                    .setMaxValue(state.getMaxValue())
                    .setValue(((NumberAndUnitPreferenceView) view).getCurrentValue())
                    .show();
        }

        @Override
        protected void handleDialogResult(int requestCode, Intent data) {
            String key = getKey();
            if (data == null || key == null) {
                return;
            }
            // A result Intent without inputValue stores 0.
            getPreferences().edit().putInt(key, data.getIntExtra("inputValue", 0)).apply();
        }
    }

    /** Opens a text dialog with the row's text and stores the entered text; an empty text removes the key. */
    static final class TextEditor extends PrefAdapter {
        TextEditor() {
            super(null, null, NO_REQUEST_CODE);
        }

        @Override
        public boolean accepts(PreferenceView view) {
            return view instanceof StringPreferenceView;
        }

        @Override
        protected void showEditor(PreferenceView view) {
            new TextInputDialog.Builder(getDialogHost(), getRequestCode())
                    .setText(((StringPreferenceView) view).getCurrentValue())
                    .setTitle(view.getTitle() == null ? "" : view.getTitle())
                    .show();
        }

        @Override
        protected void handleDialogResult(int requestCode, Intent data) {
            String key = getKey();
            if (data == null || key == null) {
                return;
            }
            String text = data.getStringExtra("inputText");
            SharedPreferences.Editor editor = getPreferences().edit();
            // Empty text removes the key instead of storing an empty string, so later reads return
            // the caller's default.
            if (text == null || text.isEmpty()) {
                editor.remove(key);
            } else {
                editor.putString(key, text);
            }
            editor.apply();
        }
    }
}
