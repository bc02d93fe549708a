package bridge;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ActivityDialogHost;
import app.dialog.DialogResultListener;

/**
 * The preference helper of an activity: dialogs are shown and activity results registered through
 * the activity; dialog results go to the listener.
 */
public class PreferenceHelper extends PreferenceHelperBase {
    /**
     * Attach during creation. registerLauncher calls registerForActivityResult, which throws once
     * the activity is started.
     */
    public void attach(AppCompatActivity activity, DialogResultListener listener) {
        bind(new Host(activity, listener));
    }

    public void setPreferences(SharedPreferences preferences) {
        setSharedPreferences(preferences);
    }

    /** Registers the framework's own editors. */
    public void initialize() {
        setup();
    }

    /** Restores the editors' states (after the editors are bound). */
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    /**
     * One object serves both as the activity's dialog host and as the bridge's DialogHost.
     */
    private static final class Host extends ActivityDialogHost implements app.dialog.bridge.DialogHost {
        Host(AppCompatActivity activity, DialogResultListener listener) {
            super(activity, listener);
        }

        @Override
        public android.app.Activity getActivity() {
            return activity;
        }

        @Override
        public ActivityResultLauncher registerLauncher(ActivityResultContract contract, ActivityResultCallback callback) {
            // AndroidX allows this only before the activity reaches STARTED.
            return activity.registerForActivityResult(contract, callback);
        }
    }
}
