package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Single-choice dialog whose items take effect as they are picked: each pick sets the selected
 * index and calls {@link #initPreferences()} (e.g. to play a sample); OK sends the pick as result.
 */
public abstract class OptionDialog extends MultiChoiceBaseFragment {
    /** Called after the user picked an item. */
    protected abstract void initPreferences();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        DialogButtonListener listener = new DialogButtonListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setSingleChoiceItems(getItems(), selectedIndex, (dialog, which) -> {
                    // The pick is kept in the field, so it is saved and sent as
                    // "DialogBase.which".
                    selectedIndex = which;
                    initPreferences();
                })
                .setPositiveButton(arguments.getString("positiveButtonTitle"), listener)
                .setNegativeButton(arguments.getString("negativeButtonTitle"), listener);
        String footer = arguments.getString("footer");
        if (footer != null) {
            TextView footerView = new TextView(builder.getContext());
            // 16 dp converted to pixels, for example density 2.0 gives 32 px at the sides and 16
            // px above and below.
            int padding = (int) (16 * footerView.getResources().getDisplayMetrics().density);
            footerView.setPadding(padding, padding / 2, padding, padding / 2);
            footerView.setText(footer);
            // The footer becomes the dialog's custom view, below the list.
            builder.setView(footerView);
        }
        return builder.create();
    }
}
