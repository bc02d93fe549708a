/*
 * Carries a multi-choice list result as a boolean array that is written to and read back from a
 * Bundle under the "listSelection" key, next to whatever the base class stores.
 */
package app.prefs;

import android.os.Bundle;

import app.preference.result.PreferenceResult;
import kotlin.jvm.internal.Intrinsics;

public final class MultiChoiceResult extends PreferenceResult {

    private boolean[] selection;

    public MultiChoiceResult(int resultCode, boolean[] selectedIndices) {
        super(resultCode);
        Intrinsics.checkNotNullParameter(selectedIndices, "selectedIndices");
        // The caller's array is kept by reference, so later changes to it show up in getSelection
        // and toBundle.
        this.selection = selectedIndices;
    }

    public MultiChoiceResult(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        selection = new boolean[]{};
        boolean[] array = bundle.getBooleanArray("listSelection");
        // A bundle without the key gives an empty array, so getSelection never returns null.
        if (array == null) {
            array = new boolean[]{};
        }
        selection = array;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putBooleanArray("listSelection", selection);
        return bundle;
    }

    public final boolean[] getSelection() {
        return selection;
    }
}
