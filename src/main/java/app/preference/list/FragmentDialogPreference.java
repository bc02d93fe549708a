/*
 * Fills a single-selection list state from the edited row, then shows the single-choice dialog
 * from that state rather than from the row, with the stored selection preselected. Storing the
 * chosen value is left to subclasses.
 */
package app.preference.list;

import android.content.SharedPreferences;

import app.dialog.DialogHost;
import app.dialog.SingleChoiceDialogFragment;
import app.preference.AbstractIntPreference;
import app.state.SingleSelectionListEditorState;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.preference.view.list.ListPreferenceView;
import net.seldatro.android.preference.view.list.SingleSelectionListPreferenceView;

/**
 * Editor of a list row that picks one entry in a single-choice dialog. The state gets the row's
 * entries and current selection; the subclasses store the chosen entry's value.
 */
public abstract class FragmentDialogPreference extends AbstractIntPreference {
    public FragmentDialogPreference(DialogHost dialogHost, SharedPreferences preferences, int requestCode) {
        super(dialogHost, preferences, requestCode);
    }

    @Override
    protected void initEditorState(PreferenceView view) {
        // The base state setup runs first. The list fields are filled only when the row is a
        // ListPreferenceView and the state is a SingleSelectionListEditorState; any other
        // combination keeps the base state.
        super.initEditorState(view);
        if (view instanceof ListPreferenceView && getState() instanceof SingleSelectionListEditorState) {
            SingleSelectionListEditorState state = (SingleSelectionListEditorState) getState();
            state.setEntries(((ListPreferenceView) view).getEntries());
            // The selection index is computed from the stored preferences at the moment editing
            // starts.
            state.setSelection(((ListPreferenceView) view).getSelectedIndex(preferences));
            if (view instanceof SingleSelectionListPreferenceView) {
                state.setSingleSelectionType(((SingleSelectionListPreferenceView) view).getSingleSelectionType());
            }
        }
    }

    @Override
    protected void showDialog(PreferenceView view) {
        // Assumes initEditorState filled a SingleSelectionListEditorState; any other state type
        // makes this cast throw ClassCastException.
        SingleSelectionListEditorState state = (SingleSelectionListEditorState) getState();
        new SingleChoiceDialogFragment.SingleChoiceBuilder(getDialogHost(), getRequestCode())
                .setTitle(view.getTitle() == null ? "" : view.getTitle())
                .setItems(state.getEntries())
                .setSelectedIndex(state.getSelection())
                .show();
    }
}
