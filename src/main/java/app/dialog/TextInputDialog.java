/*
 * The layout comes from the EditTextDialogFragment base. The EditText is captured when the input
 * view is created and read when the result is built. Subclasses such as NumberInputDialog override
 * getInputText to set the starting text and read getText().
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.res.ViewIds;
import net.seldatro.android.voiceclock.R;

/**
 * Dialog with one line of text; OK sends the text as "inputText".
 */
public class TextInputDialog extends EditTextDialogFragment {
    /**
     * Set only in createInputView, so getText must not be called before the input view exists.
     */
    private EditText input;

    @Override
    protected int getDefaultLayoutResId() {
        return R.layout.dialog_edit_text;
    }

    @Override
    protected InputListener createListener() {
        return new InputListener(this) {
        };
    }

    @Override
    protected CharSequence getInputText(Context context, Bundle arguments) {
        // The starting text is the "text" argument written by the Builder; it is null if setText
        // was never called.
        return arguments.getString("text");
    }

    @Override
    protected View createInputView(Context context, Bundle arguments) {
        View root = super.createInputView(context, arguments);
        // The inflated layout must contain ViewIds.editText, or input stays null and getText
        // fails.
        input = root.findViewById(ViewIds.editText);
        return root;
    }

    protected final String getText() {
        return input.getText().toString();
    }

    @Override
    public Intent getResultData() {
        // The base data (tag, dialogId) is kept, and the typed text is added under "inputText".
        Intent data = super.getResultData();
        data.putExtra("inputText", getText());
        return data;
    }

    /** Builder: (host, requestCode).setText().setTitle().show() */
    public static class Builder extends InputBuilder {
        private String text;

        public Builder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new TextInputDialog();
        }

        @Override
        protected Bundle buildArguments() {
            Bundle arguments = super.buildArguments();
            // The key must match the one getInputText reads.
            arguments.putString("text", text);
            return arguments;
        }
    }
}
