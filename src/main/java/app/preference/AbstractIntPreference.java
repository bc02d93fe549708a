package app.preference;

import android.content.SharedPreferences;

import app.dialog.DialogHost;
import editor.PrefAdapter;

/**
 * Editor of a row that shows a dialog through a {@link DialogHost} under an int request code.
 */
public abstract class AbstractIntPreference extends PrefAdapter {
    public AbstractIntPreference(DialogHost dialogHost, SharedPreferences preferences, int requestCode) {
        super(dialogHost, preferences, requestCode);
    }
}
