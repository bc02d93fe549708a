/*
 * Builds a time-picker dialog from a TimeEditorState passed in the arguments, and sends the picked
 * time to the host only when OK is pressed.
 */
package timeeditor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialog.DialogFragmentHost;
import app.time.TimeValue;
import app.timepicker.TimeEditFragmentResult;
import timestate.TimeEditorState;

/**
 * Dialog that picks a time. Arguments: "editorState" ({@link TimeEditorState#toBundle()}); OK
 * sends a {@link TimeEditFragmentResult} with the picked time.
 */
public class TimeEditorFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimeEditorState state = new TimeEditorState(requireArguments().getBundle("editorState"));
        // When no time is stored, the picker starts at the state's time for null.
        TimeValue time = state.getTime() != null ? state.getTime() : state.getTimeForNull();
        TimePicker picker = new TimePicker(requireContext());
        // The state's display option chooses between the 24-hour and AM/PM picker modes.
        picker.setIs24HourView(state.getDisplayOption());
        picker.setHour(time.getHour());
        picker.setMinute(time.getMinute());
        // Seconds are always sent as 0, since the picker only offers hours and minutes. Cancel
        // just dismisses the dialog without sending anything.
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(state.getTitle())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> DialogFragmentHost.sendResult(this, Activity.RESULT_OK,
                        new TimeEditFragmentResult(Activity.RESULT_OK,
                                new TimeValue(picker.getHour(), picker.getMinute(), 0)).toBundle()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
