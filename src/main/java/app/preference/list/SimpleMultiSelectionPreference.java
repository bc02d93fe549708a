/*
 * String-keyed list preference that takes a dialog host, preferences and a key, all passed
 * straight to BaseStringKeyListPreference. Its onBindView runs the superclass binding and then
 * throws IllegalArgumentException, whatever view it receives.
 */
package app.preference.list;

import android.content.SharedPreferences;

import app.dialog.DialogFragmentHost;

import net.seldatro.android.preference.view.PreferenceView;

/**
 * 複数選択可能なPreferenceを提供します。
 */
public abstract class SimpleMultiSelectionPreference extends BaseStringKeyListPreference {

    public SimpleMultiSelectionPreference(
            DialogFragmentHost parent,
            SharedPreferences preferences,
            String key) {
        super(parent, preferences, key);
    }

    @Override
    protected void onBindView(PreferenceView view) {
        super.onBindView(view);
        throw new IllegalArgumentException("View must be MultiSelectionListPreferenceView");
    }
}
