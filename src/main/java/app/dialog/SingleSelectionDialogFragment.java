/*
 * Each tap stores the checked index in a field, and that field is saved across recreation. OK
 * wraps it in a SingleChoiceResult and sends it through DialogFragmentHost.sendResult, which reads
 * the request key that DialogFragmentHost.show put in the arguments, so the fragment must be shown
 * that way. Cancel sends nothing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.prefs.SingleChoiceResult;
import app.state.SingleSelectionListEditorState;

/**
 * Dialog that picks one entry of a list. Arguments: "editorState"
 * ({@link SingleSelectionListEditorState#toBundle()}); OK sends a {@link SingleChoiceResult}
 * with the checked index.
 */
public class SingleSelectionDialogFragment extends DialogFragment {
    /**
     * -1 means no entry is checked; it stays -1 on OK if the user never tapped.
     */
    private int selection = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SingleSelectionListEditorState state = new SingleSelectionListEditorState(requireArguments().getBundle("editorState"));
        // The saved value is preferred, so a rotation keeps a pick that is not yet confirmed
        // instead of going back to the editor state's selection.
        selection = savedInstanceState != null ? savedInstanceState.getInt("selection", -1) : state.getSelection();
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(state.getTitle())
                .setSingleChoiceItems(state.getEntries(), selection, (dialog, which) -> selection = which)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> DialogFragmentHost.sendResult(this,
                        Activity.RESULT_OK, new SingleChoiceResult(Activity.RESULT_OK, selection).toBundle()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selection", selection);
    }
}
