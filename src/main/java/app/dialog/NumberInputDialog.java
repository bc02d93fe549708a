package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog that picks an int between a minimum and a maximum; OK sends it as "inputValue".
 */
public class NumberInputDialog extends BaseDialogFragment {
    private NumberPicker picker;
    private int minValue;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        minValue = arguments.getInt("minValue");
        int maxValue = arguments.getInt("maxValue");
        int value = savedInstanceState != null ? savedInstanceState.getInt("value") : arguments.getInt("value");
        picker = new NumberPicker(requireContext());
        // NumberPicker counts from 0, so the range is shifted by minValue and shown shifted back.
        picker.setMinValue(0);
        picker.setMaxValue(maxValue - minValue);
        picker.setFormatter(index -> String.valueOf(index + minValue));
        picker.setValue(Math.max(minValue, Math.min(maxValue, value)) - minValue);
        DialogButtonListener listener = new DialogButtonListener(this);
        return new AlertDialog.Builder(requireContext(), getTheme())
                .setTitle(arguments.getString("title"))
                .setView(picker)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }

    public int getValue() {
        return picker.getValue() + minValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picker != null) {
            outState.putInt("value", getValue());
        }
    }

    @Override
    public Intent getResultData() {
        Intent data = super.getResultData();
        data.putExtra("inputValue", getValue());
        return data;
    }

    /** Builder: (host, requestCode).setTitle().setMinValue().setMaxValue().setValue().show() */
    public static class Builder extends BaseDialogBuilder {
        private int minValue;
        private int maxValue = 100;
        private int value;

        public Builder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
        }

        public Builder setTitle(String title) {
            withTitle(title);
            return this;
        }

        public Builder setMinValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder setMaxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder setValue(int value) {
            this.value = value;
            return this;
        }

        @Override
        protected BaseDialogFragment createFragment() {
            return new NumberInputDialog();
        }

        @Override
        protected Bundle buildArguments() {
            Bundle arguments = super.buildArguments();
            arguments.putInt("minValue", minValue);
            arguments.putInt("maxValue", maxValue);
            arguments.putInt("value", value);
            return arguments;
        }
    }
}
