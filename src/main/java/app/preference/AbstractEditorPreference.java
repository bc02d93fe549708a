package app.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.dialog.DialogFragmentHost;
import app.dialog.DialogResultRegistry;
import editor.PrefAdapter;
import net.seldatro.android.preference.view.PreferenceView;

/**
 * Editor of a row that shows an editor dialog fragment through a {@link DialogFragmentHost}.
 *
 * <p>The fragment answers under {@link #getRequestKey()}; an accepted result's bundle (the extras
 * of the result data) is handed to {@link #saveResult}, which stores it. Hook names chain as in
 * {@link PrefAdapter}: showEditor → launchEditor, saveResult → onResult → handleDialogResult.</p>
 */
public abstract class AbstractEditorPreference extends PrefAdapter {
    private final String key;

    public AbstractEditorPreference(DialogFragmentHost host, SharedPreferences preferences, String key) {
        // Starts with NO_REQUEST_CODE; the request key is derived from getRequestCode each time it
        // is asked.
        super(host, preferences, NO_REQUEST_CODE);
        this.key = key;
    }

    /** The key given at construction, else the key of the row being edited. */
    @Override
    public String getKey() {
        return key != null ? key : super.getKey();
    }

    public final DialogFragmentHost requireHost() {
        // A null host fails this check too and throws.
        if (!(getDialogHost() instanceof DialogFragmentHost)) {
            throw new IllegalStateException("DialogFragmentHost is not set");
        }
        return (DialogFragmentHost) getDialogHost();
    }

    public final DialogFragmentHost getFragmentHost() {
        return requireHost();
    }

    /** The key the editor fragment sends its result under. */
    public final String getRequestKey() {
        return DialogResultRegistry.requestKey(getRequestCode());
    }

    @Override
    public void edit(PreferenceView view) {
        // Registered before super.edit can show the fragment, so the listener is in place when the
        // result arrives.
        requireHost().registerResultListener(getRequestCode());
        super.edit(view);
    }

    @Override
    protected void showEditor(PreferenceView view) {
        launchEditor(view);
    }

    /**
     * Empty by default: nothing is shown unless a subclass overrides this.
     */
    protected void launchEditor(PreferenceView view) {
    }

    @Override
    protected void onResultOk(int resultCode, Intent data) {
        // Missing data or extras become an empty bundle, so saveResult never gets null.
        Bundle result = data == null ? null : data.getExtras();
        saveResult(result == null ? new Bundle() : result);
    }

    protected void saveResult(Bundle result) {
        onResult(result);
    }

    protected void onResult(Bundle result) {
        handleDialogResult(result);
    }

    protected void handleDialogResult(Bundle result) {
    }
}
