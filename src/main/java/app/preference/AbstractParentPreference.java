package app.preference;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.dialog.bridge.DialogHost;
import editor.PrefAdapter;
import net.seldatro.android.preference.view.PreferenceView;

/**
 * Editor of a row that starts an editor activity; the activity's result comes back to
 * {@link #onActivityResult} under this editor's request code.
 *
 * <p>Hook names chain as in {@link PrefAdapter}: createIntent → buildActivityIntent →
 * createEditorIntent, and onResultOk → handleActivityResult → onDialogResult → handleResult →
 * handleDialogResult.</p>
 */
public abstract class AbstractParentPreference extends PrefAdapter {
    private ActivityResultLauncher<Intent> launcher;

    public AbstractParentPreference(DialogHost parent, SharedPreferences preferences) {
        super(parent, preferences, NO_REQUEST_CODE);
    }

    /** Registers for the editor activity's result (while the screen is being created). */
    @Override
    public void attach(app.dialog.DialogHost dialogHost, SharedPreferences preferences, int requestCode) {
        super.attach(dialogHost, preferences, requestCode);
        // Registers only once; later attach calls keep the first launcher. Only the bridge
        // DialogHost can register, so with any other host showEditor opens nothing.
        if (launcher == null && getDialogHost() instanceof DialogHost) {
            launcher = ((DialogHost) getDialogHost()).registerLauncher(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onActivityResult(getRequestCode(),
                            ((androidx.activity.result.ActivityResult) result).getResultCode(),
                            ((androidx.activity.result.ActivityResult) result).getData()));
        }
    }

    /** Whether the row is edited in a dialog instead of an activity. */
    public boolean isDialogSupported(PreferenceView view) {
        return false;
    }

    @Override
    protected void showEditor(PreferenceView view) {
        Intent intent = createIntent(view);
        // With no intent or no launcher the editor does not open and nothing is reported.
        if (intent != null && launcher != null) {
            launcher.launch(intent);
        }
    }

    protected Intent createIntent(PreferenceView view) {
        return buildActivityIntent(view);
    }

    protected Intent buildActivityIntent(PreferenceView view) {
        return createEditorIntent(view);
    }

    protected Intent createEditorIntent(PreferenceView view) {
        // Null by default, so a subclass must override one of the create hooks to open anything.
        return null;
    }

    @Override
    protected void onResultOk(int resultCode, Intent data) {
        handleActivityResult(resultCode, data);
    }

    protected void handleActivityResult(int resultCode, Intent data) {
        onDialogResult(resultCode, data);
    }

    protected void onDialogResult(int resultCode, Intent data) {
        // From here on the result code is dropped; only the request code and data travel on.
        handleResult(getRequestCode(), data);
    }

    protected void handleResult(int requestCode, Intent data) {
        handleDialogResult(requestCode, data);
    }
}
