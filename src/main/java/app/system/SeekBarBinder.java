package app.system;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * Keeps an int value within a range in step with a SeekBar and an EditText: moving either one
 * changes the value and the other.
 */
public final class SeekBarBinder {

    /**
     * The allowed values, min and max included.
     */
    public static final class VolumeRange {
        /**
         * min must not exceed max: clamp and the seek bar's max (max - min) rely on it.
         */
        private final int min;
        private final int max;

        public VolumeRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    private final VolumeRange range;
    private int value;
    private EditText editText;
    private SeekBar seekBar;
    // Set while this class writes to a view, so that view's own listener does not write back.
    private boolean updating;

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (updating) {
                return;
            }
            // Progress runs 0..max-min, so it is shifted by min. With range 10..50, progress 5
            // gives value 15.
            value = clamp(progress + range.min);
            showInEditText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updating) {
                return;
            }
            int typed;
            try {
                // Surrounding spaces are allowed. "", "-" and other non-numbers fail to parse.
                typed = Integer.parseInt(s.toString().trim());
            } catch (NumberFormatException e) {
                // Text that is not a number (such as an empty field while typing) keeps the value.
                return;
            }
            // With range 0..100, typing 150 stores 100.
            value = clamp(typed);
            showInSeekBar();
            // A number outside the range is replaced by the value kept.
            if (value != typed) {
                showInEditText();
            }
        }
    };

    public SeekBarBinder(VolumeRange range) {
        this.range = range;
        // Starts at min, which always lies in the range.
        this.value = range.min;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = clamp(value);
        showInSeekBar();
        showInEditText();
    }

    /**
     * Bind the views before bind(). A view bound later gets no listener until bind runs again.
     */
    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void bindSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * Shows the value in both views and starts following their changes.
     */
    public void bind() {
        if (seekBar != null) {
            // If a listener is already set, setMax may report a progress change. The flag keeps
            // that report from changing the value.
            updating = true;
            seekBar.setMax(range.max - range.min);
            updating = false;
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        if (editText != null) {
            editText.addTextChangedListener(textWatcher);
        }
        // Both views are written after the listeners are attached. The updating flag keeps these
        // writes from echoing back.
        showInSeekBar();
        showInEditText();
    }

    public void unbind() {
        // The views keep the text and progress they show.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * With range 10..50, 5 becomes 10 and 70 becomes 50.
     */
    private int clamp(int newValue) {
        return Math.max(range.min, Math.min(range.max, newValue));
    }

    private void showInSeekBar() {
        if (seekBar != null) {
            updating = true;
            seekBar.setProgress(value - range.min);
            updating = false;
        }
    }

    private void showInEditText() {
        if (editText != null) {
            updating = true;
            editText.setText(String.valueOf(value));
            // Puts the cursor at the end so typing continues after the number.
            editText.setSelection(editText.length());
            updating = false;
        }
    }
}
