/*
 * Shows start and end pickers from the time_period_editor layout, filled from a
 * TimePeriodEditorState in the arguments, and sends the picked period to the host when OK is
 * pressed. bindPickers and readPickers are static and take the pickers as arguments, so they do
 * not depend on this fragment's state.
 */
package timeeditor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.dialog.DialogFragmentHost;
import app.time.TimePeriod;
import app.time.TimeValue;
import app.timepicker.TimePeriodEditFragmentResult;
import net.seldatro.android.voiceclock.R;
import timestate.TimePeriodEditorState;

/**
 * Dialog that picks a time period (start and end). Arguments: "editorState"
 * ({@link TimePeriodEditorState#toBundle()}); OK sends a {@link TimePeriodEditFragmentResult}.
 */
public class TimePeriodEditorFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePeriodEditorState state = new TimePeriodEditorState(requireArguments().getBundle("editorState"));
        // The layout is inflated with no parent, so its root layout parameters are not applied;
        // the dialog hosts the view.
        View view = getLayoutInflater().inflate(R.layout.time_period_editor, null);
        TimePicker start = view.findViewById(R.id.timePeriodStart);
        TimePicker end = view.findViewById(R.id.timePeriodEnd);
        bindPickers(state, start, end);
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(state.getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> DialogFragmentHost.sendResult(this, Activity.RESULT_OK,
                        new TimePeriodEditFragmentResult(Activity.RESULT_OK, readPickers(start, end)).toBundle()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Shows the state's period (or the period for null) in the start and end pickers. */
    public static void bindPickers(TimePeriodEditorState state, TimePicker start, TimePicker end) {
        // Without a stored period, both pickers start from the period for null.
        TimePeriod period = state.getTimePeriod() != null ? state.getTimePeriod() : state.getTimePeriodForNull();
        for (TimePicker picker : new TimePicker[]{start, end}) {
            // A reference comparison picks the start time for the first picker and the end time
            // for the second.
            TimeValue time = picker == start ? period.getStart() : period.getEnd();
            picker.setIs24HourView(state.getDisplayOption());
            picker.setHour(time.getHour());
            picker.setMinute(time.getMinute());
        }
    }

    public static TimePeriod readPickers(TimePicker start, TimePicker end) {
        // Seconds are set to 0. The end is taken as picked, so it may come before the start, as in
        // 22:00 to 06:00.
        return new TimePeriod(new TimeValue(start.getHour(), start.getMinute(), 0),
                new TimeValue(end.getHour(), end.getMinute(), 0));
    }
}
