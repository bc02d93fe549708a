/*
 * Shows an informational dialog with a single button. MessageBuilder creates this fragment and
 * adds the button title to the inherited arguments, defaulting to the platform OK string.
 * onCreateDialog reads the title, message and button title back from those arguments. The one
 * button is wired to a DialogButtonListener bound to this fragment.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class MessageDialogFragment extends BaseDialogFragment {

    public static class MessageBuilder extends BaseDialogBuilder {

        public MessageBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
        }

        /**
         * Creates the fragment that shows the dialog.
         * @return the newly created fragment.
         */
        @Override
        protected BaseDialogFragment createFragment() {
            return new MessageDialogFragment();
        }

        /**
         * Creates the arguments of the dialog, including the button title.
         * @return the argument bundle.
         */
        @Override
        protected Bundle buildArguments() {
            var arguments = super.buildArguments();
            // Reads through getButtonTitle() rather than the field, so a subclass that overrides
            // the getter supplies the title; null falls back to OK. The key is always stored, so
            // onCreateDialog never finds it missing.
            arguments.putString("buttonTitle", getButtonTitle() != null ? getButtonTitle() : getContext().getString(android.R.string.ok));
            return arguments;
        }

        private String buttonTitle;

        protected String getButtonTitle() {
            return buttonTitle;
        }

        public MessageBuilder setMessage(String message) {
            Intrinsics.checkNotNullParameter(message, "message");

            super.withMessage(message);
            return this;
        }

        public MessageBuilder setTag(String tag) {
            Intrinsics.checkNotNullParameter(tag, "tag");

            super.withTag(tag);
            return this;
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Creates the dialog to be displayed.
     * @param savedInstanceState the saved instance state from the previous display.
     * @return the newly created dialog instance.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException if no arguments were attached to the fragment.
        var arguments = requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments(...)");
        // Only a positive button is set, so the listener never sees a negative button press from
        // this dialog.
        var builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"))
                .setPositiveButton(arguments.getString("buttonTitle"), new DialogButtonListener(this));

        var dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
