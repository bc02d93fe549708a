/*
 * Turns the alert dialog into a confirmation whose result code tells which button was pressed.
 * onCreateDialog builds the same dialog as its parent but wires both buttons to ButtonListener.
 * ButtonListener maps the button to a result code and passes it, with the listener's result data,
 * to the fragment's sendResult. ConfirmBuilder only narrows the return types of the chained
 * setters.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public class ConfirmDialogFragment extends AlertDialogFragment {
    /**
     * Overrides setTag and setTitle so that they return this builder type.
     */
    public static abstract class ConfirmBuilder extends AlertBuilder {
        public ConfirmBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
        }

        public ConfirmBuilder setTag(String tag) {
            Intrinsics.checkNotNullParameter(tag, "tag");

            // Delegates to AlertBuilder, which stores the tag through withTag. The returned
            // reference is ignored so that this method can return the narrower type.
            super.setTag(tag);
            return this;
        }

        public ConfirmBuilder setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "title");

            super.setTitle(title);
            return this;
        }
    }
    /**
     * Handles the buttons of the dialog.
     */
    protected static class ButtonListener extends DialogButtonListener {

        public ButtonListener(ConfirmDialogFragment dialog) {
            super(dialog);
            Intrinsics.checkNotNullParameter(dialog, "dialog");
        }
        // The positive button (-1) maps to -1, any other button to 0.
        private final int toDialogResult(int which) {
            switch (which) {
                case -1: return -1;

                default: return 0;
            }
        }

        /**
         * Called when one of the buttons is pressed.
         * @param dialogInterface the calling dialog.
         * @param which the button ID.
         */
        @Override
        protected void onButtonClick(DialogInterface dialogInterface, int which) {
            Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
            // Each press sends exactly one result. The code is computed from the pressed button,
            // and getResultData() is passed alongside it as is.
            dialog.sendResult(this.toDialogResult(which), this.getResultData());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Does not call super.onCreateDialog, so any change to the parent's dialog setup must be
        // repeated here; only the listener differs.
        var listener = new ButtonListener(this);

        var arguments = requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments(...)");
        var builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"))
                .setPositiveButton(arguments.getString("positiveButtonTitle"), listener)
                .setNegativeButton(arguments.getString("negativeButtonTitle"), listener);

        var dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }
}
