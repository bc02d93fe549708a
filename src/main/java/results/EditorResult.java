/*
 * Carries one int beside the result code and round-trips it through a Bundle under the key
 * "value".
 */
package results;

import android.os.Bundle;

import app.preference.result.PreferenceResult;

/**
 * Result of an editor that returns one int value.
 */
public class EditorResult extends PreferenceResult {
    private final int value;

    public EditorResult(int resultCode, int value) {
        super(resultCode);
        this.value = value;
    }

    public EditorResult(Bundle bundle) {
        super(bundle);
        // A bundle without the key yields 0.
        value = bundle.getInt("value");
    }

    public final int getValue() {
        return value;
    }

    @Override
    public Bundle toBundle() {
        // Adds to the superclass bundle, so the Bundle constructor can read both parts back.
        Bundle bundle = super.toBundle();
        bundle.putInt("value", value);
        return bundle;
    }
}
