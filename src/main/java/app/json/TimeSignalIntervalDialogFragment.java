/*
 * Shows a single-choice list of interval lengths built from a resource array of minutes. Each
 * label comes from a format string with #minutes# replaced by the number. An entry is preselected
 * when its minutes times millisPerMinute equals the state's value. Picking an entry sends an OK
 * EditorResult with that product through DialogFragmentHost and closes the dialog, while Cancel
 * only dismisses it.
 */
package app.json;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialog.DialogFragmentHost;
import app.res.StringIds;
import editorstate.TimeSignalIntervalEditorState;
import net.seldatro.android.voiceclock.R;
import results.EditorResult;

/**
 * Dialog that picks the time-signal interval. Arguments: "editorState"
 * ({@link TimeSignalIntervalEditorState#toBundle()}); a choice sends an {@link EditorResult} with
 * the interval in milliseconds.
 */
public class TimeSignalIntervalDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimeSignalIntervalEditorState state = new TimeSignalIntervalEditorState(requireArguments().getBundle("editorState"));
        int millisPerMinute = AlarmIntervalPreferences.accessor.getInterval();
        int[] minutes = getResources().getIntArray(R.array.time_signal_interval_minutes);
        String format = getString(StringIds.timeSignalIntervalFormat);
        String[] labels = new String[minutes.length];
        // Stays -1, so nothing is checked, when no entry matches; if several match, the last one
        // wins. Example: with millisPerMinute 60000 and a state value of 300000, the entry for 5
        // minutes is checked.
        int checked = -1;
        for (int i = 0; i < minutes.length; i++) {
            labels[i] = format.replace("#minutes#", String.valueOf(minutes[i]));
            if (minutes[i] * millisPerMinute == state.getValue()) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(state.getTitle())
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // which indexes the same minutes array the labels were built from, so the sent
                    // value matches the label shown.
                    DialogFragmentHost.sendResult(this, Activity.RESULT_OK,
                            new EditorResult(Activity.RESULT_OK, minutes[which] * millisPerMinute).toBundle());
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
