/*
 * Shows a confirmation dialog with a text field inside its custom view. InputBuilder records
 * optional layout, hint, input type and length settings into the arguments. createInputView reads
 * them back while onCreateDialog builds the dialog. Subclasses provide the default layout, the
 * button listener and the initial text, so the class stays abstract.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.res.ViewIds;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/// <summary>
/// A dialog, that allows entering a line of text.
///</summary>
public abstract class EditTextDialogFragment extends ConfirmDialogFragment {

    /**
     * Adds nothing to ButtonListener; it marks the listener type that createListener must return.
     */
    protected abstract static class InputListener extends ButtonListener {
        public InputListener(EditTextDialogFragment dialog) {
            super(dialog);
            Intrinsics.checkNotNullParameter(dialog, "dialog");
        }
    }

    public abstract static class InputBuilder extends ConfirmBuilder {
        public InputBuilder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
            Intrinsics.checkNotNullParameter(parent, "parent");
        }
        /**
         * 0 means unset, and createInputView then falls back to getDefaultLayoutResId().
         */
        private int layoutResourceId;

        private String hint;

        /**
         * A separate flag is needed because every int is a possible input type, so no value of
         * inputType can mean unset.
         */
        private boolean hasInputType;

        private int inputType;

        /**
         * Integer.MAX_VALUE means no limit; createInputView then leaves the layout's filters
         * untouched.
         */
        private int maxLength = Integer.MAX_VALUE;

        @Override
        protected Bundle buildArguments() {
            var arguments = super.buildArguments();
            if(layoutResourceId != 0) {
                arguments.putInt("layoutResourceId", layoutResourceId);
            }

            if(hint != null) {
                arguments.putString("hint", hint);
            }

            if(hasInputType) {
                arguments.putInt("inputType", inputType);
            }

            // Stored even when unchanged, because createInputView reads it with no default and
            // would otherwise get 0.
            arguments.putInt("maxLength", maxLength);
            return arguments;
        }

        public InputBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public InputBuilder setInputType(int inputType) {
            this.inputType = inputType;
            this.hasInputType = true;
            return this;
        }

        public InputBuilder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public InputBuilder setTag(String tag) {
            Intrinsics.checkNotNullParameter(tag, "tag");

            super.setTag(tag);
            return this;
        }

        public InputBuilder setTitle(String title) {
            Intrinsics.checkNotNullParameter(title, "title");

            super.setTitle(title);
            return this;
        }
    }

    public static final Companion Companion = new Companion(null);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        var arguments = requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments(...)");
        var listener = this.createListener();
        var builder = new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"))
                .setPositiveButton(arguments.getString("positiveButtonTitle"), listener)
                .setNegativeButton(arguments.getString("negativeButtonTitle"), listener);

        // Inflating with the builder's context gives the input view the dialog's theme rather than
        // the fragment's.
        var context = builder.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        var inputView = this.createInputView(context, arguments);
        builder.setView(inputView);
        var dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }
    protected abstract int getDefaultLayoutResId();

    protected abstract InputListener createListener();

    protected abstract CharSequence getInputText(Context context, Bundle arguments);

    protected View createInputView(Context context, Bundle arguments) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        var inflater = LayoutInflater.from(context);
        // A layout stored by the builder takes precedence; otherwise the subclass default is
        // inflated. The layout must contain a view with the ViewIds.editText id, or input is null
        // and the calls below throw.
        var resId = arguments.getInt("layoutResourceId", getDefaultLayoutResId());
        var root = inflater.inflate(resId, null);
        EditText input = root.findViewById(ViewIds.editText);

        // A missing hint key gives an empty hint.
        var hint = arguments.getString("hint", "");
        input.setHint(hint);

        // Without a stored input type, the one declared in the layout stays in effect.
        if(arguments.containsKey("inputType")) {
            int inputType = arguments.getInt("inputType", 1);
            input.setInputType(inputType);
        }

        int maxLength = arguments.getInt("maxLength");
        // Existing filters other than length limits are kept, and one new LengthFilter is
        // appended. For example, a layout that declares maxLength 20, combined with
        // setMaxLength(8), ends up limited to 8 only.
        if(maxLength != Integer.MAX_VALUE) {
            // Replace any existing length filter with the configured maximum length.
            var filters = new ArrayList<InputFilter>();
            var existingFilters = input.getFilters();
            Intrinsics.checkNotNull(existingFilters);
            for (var filter : existingFilters) {
                if(!(filter instanceof InputFilter.LengthFilter))
                    filters.add(filter);
            }

            filters.add(new InputFilter.LengthFilter(maxLength));
            var newFilters = filters.toArray(new InputFilter[0]);
            input.setFilters(newFilters);
        }

        // Set last so that the length filter also applies to the initial text: with maxLength 5,
        // an initial "abcdefg" appears as "abcde".
        input.setText(getInputText(context, arguments));
        Intrinsics.checkNotNull(root);
        return root;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
