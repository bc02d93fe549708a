/*
 * List preference built from a dialog host and preferences, whose onBindView runs the superclass
 * binding and then throws IllegalArgumentException for any view passed in.
 */
package app.preference.list;

import android.content.SharedPreferences;

import app.dialog.bridge.DialogHost;

import net.seldatro.android.preference.view.PreferenceView;

public abstract class MultiSelectionPreference extends BaseListPreference {

    public MultiSelectionPreference(
            DialogHost parent,
            SharedPreferences preferences) {
        super(parent, preferences);
    }

    @Override
    protected void onBindView(PreferenceView view) {
        super.onBindView(view);
        throw new IllegalArgumentException("View must be MultiSelectionListPreferenceView");
    }

}
