/*
 * Builds a two-button alert dialog whose title, message and button titles travel in the fragment's
 * argument bundle. AlertBuilder adds the button titles to the arguments it inherits, falling back
 * to the platform OK and Cancel strings. onCreateDialog reads the same keys back when the fragment
 * creates its dialog. Both buttons share one DialogButtonListener bound to this fragment.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class AlertDialogFragment extends BaseDialogFragment {

    /**
     * Declared abstract, so only subclasses are instantiated; its setters return this type so
     * calls can be chained.
     */
    public static abstract class AlertBuilder extends BaseDialogBuilder {
        /**
         * When null, buildArguments stores the platform OK string instead; the negative title
         * falls back to Cancel in the same way.
         */
        private String positiveButtonTitle;

        private String negativeButtonTitle;

        public AlertBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
        }

        /**
         * Creates the argument bundle, including the button titles.
         * @return the argument bundle.
         */
        @Override
        protected Bundle buildArguments() {
            var arguments = super.buildArguments();
            // Both button keys are always stored, so onCreateDialog never finds them missing; with
            // no titles set, the dialog shows the localized OK and Cancel labels.
            arguments.putString("positiveButtonTitle", positiveButtonTitle != null ? positiveButtonTitle : getContext().getString(android.R.string.ok));
            arguments.putString("negativeButtonTitle", negativeButtonTitle != null ? negativeButtonTitle : getContext().getString(android.R.string.cancel));

            return arguments;
        }

        public AlertBuilder setTag(String tag) {
            Intrinsics.checkNotNullParameter(tag, "tag");

            super.withTag(tag);
            return this;
        }

        public AlertBuilder setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "title");

            super.withTitle(title);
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
        // requireArguments throws IllegalStateException if the fragment was created without a
        // bundle.
        var arguments = requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments(...)");
        var listener = new DialogButtonListener(this);
        // getTheme() supplies the fragment's dialog theme. A missing title or message key reads as
        // null, so that part is simply not shown.
        var builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"))
                .setPositiveButton(arguments.getString("positiveButtonTitle"), listener)
                .setNegativeButton(arguments.getString("negativeButtonTitle"), listener);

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
