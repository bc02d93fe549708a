package bridge;

import android.content.Intent;
import android.os.Bundle;

import app.dialog.bridge.PreferenceEditorProvider;
import editor.PrefAdapter;
import net.seldatro.android.preference.view.PreferenceView;

/**
 * The PreferenceEditorProvider of an activity (app.preference.PreferenceBaseActivity), under the
 * names the activity calls.
 */
public class PreferenceHelperBase extends PreferenceEditorProvider {
    /**
     * Each method here passes straight to the PreferenceEditorProvider method of another name.
     */
    public void bindEditor(String tag, PrefAdapter editor) {
        registerEditor(tag, editor);
    }

    public void bindView(PreferenceView view, String editorTag) {
        registerNamedView(view, editorTag);
    }

    /** Shows the values in the bound rows (after they are bound). */
    public void apply() {
        init();
    }

    /** Shows the rows' values again. */
    public void load() {
        refresh();
    }

    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        handleDialogResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        // PreferenceHelper.onCreate restores from the same bundle.
        saveState(outState);
    }

    /** Lets go of the rows. */
    public void detach() {
        // The provider's name for this step is onDestroyView, even when an activity calls it.
        onDestroyView();
    }
}
