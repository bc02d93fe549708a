/*
 * Carries a single-choice list result as an index that is written to and read back from a Bundle
 * under the "listSelection" key, next to the base class's data.
 */
package app.prefs;

import android.os.Bundle;

import app.preference.result.PreferenceResult;
import kotlin.jvm.internal.Intrinsics;

public class SingleChoiceResult extends PreferenceResult {

    private int selection;

    public SingleChoiceResult(int resultCode, int selectedIndex) {
        super(resultCode);
        this.selection = selectedIndex;
    }

    public SingleChoiceResult(Bundle bundle) {
        super(bundle);
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        selection = -1;
        // A bundle without the key gives -1.
        selection = bundle.getInt("listSelection", -1);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putInt("listSelection", selection);
        return bundle;
    }

    public final int getSelection() {
        return selection;
    }
}
