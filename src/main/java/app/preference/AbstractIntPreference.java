package app.preference;

import android.content.SharedPreferences;

import app.dialog.DialogHost;
import app.state.ListEditorState;
import editor.PrefAdapter;
import net.seldatro.android.preference.view.PreferenceView;

/**
 * Editor of a row that shows a dialog through a {@link DialogHost} under an int request code.
 */
public abstract class AbstractIntPreference extends PrefAdapter {
    public AbstractIntPreference(DialogHost dialogHost, SharedPreferences preferences, int requestCode) {
        super(dialogHost, preferences, requestCode);
    }

    /** Hook to show the edited value in the row; nothing by default. */
    protected void onUpdateView(PreferenceView view) {
    }

    /** The stored int value of the row being edited (0 when none is stored). */
    public int getValue() {
        // getInt throws ClassCastException if the key holds a value of another type.
        return preferences.getInt(getKey(), 0);
    }

    /** The entries of the list being edited. */
    public String[] getEntries() {
        // Throws ClassCastException unless the state is a ListEditorState.
        return ((ListEditorState) getState()).getLabels();
    }
}
