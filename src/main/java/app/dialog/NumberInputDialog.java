package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

/**
 * Dialog that takes a typed int between a minimum and a maximum; OK sends it as "inputValue".
 */
public class NumberInputDialog extends TextInputDialog {

    @Override
    protected CharSequence getInputText(Context context, Bundle arguments) {
        // The edit field starts with the initial value as text.
        return String.valueOf(arguments.getInt("value"));
    }

    /** The typed number, brought into the range; text that is no number keeps the first value. */
    public int getValue() {
        Bundle arguments = requireArguments();
        int value;
        try {
            // Empty text, non-digits or numbers beyond the int range throw and fall back to the
            // initial value.
            value = Integer.parseInt(getText().trim());
        } catch (NumberFormatException e) {
            value = arguments.getInt("value");
        }
        // The value is clamped into the range. With 0…100, "250" gives 100 and "-5" gives 0. If
        // min > max, the result is always min.
        return Math.max(arguments.getInt("minValue"), Math.min(arguments.getInt("maxValue"), value));
    }

    @Override
    public Intent getResultData() {
        Intent data = super.getResultData();
        data.putExtra("inputValue", getValue());
        return data;
    }

    /** Builder: (host, requestCode).setTitle().setMinValue().setMaxValue().setValue().show() */
    public static class Builder extends InputBuilder {
        private int minValue;
        /**
         * The default range is 0…100.
         */
        private int maxValue = 100;
        private int value;

        public Builder(DialogHost parent, int requestCode) {
            super(parent, requestCode);
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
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
            // The minus key is offered only when negative values are allowed.
            setInputType(InputType.TYPE_CLASS_NUMBER | (minValue < 0 ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
            // The range that a typed number is brought into, shown as the message.
            withMessage(minValue + " … " + maxValue);
            Bundle arguments = super.buildArguments();
            arguments.putInt("minValue", minValue);
            arguments.putInt("maxValue", maxValue);
            arguments.putInt("value", value);
            return arguments;
        }
    }
}
