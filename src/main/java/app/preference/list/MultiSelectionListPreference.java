/*
 * Int-keyed list preference whose view hooks accept no view: each one does its normal work first
 * and then throws IllegalArgumentException, whatever view it receives. Companion is an empty
 * holder.
 */
package app.preference.list;

import android.content.SharedPreferences;

import app.dialog.DialogHost;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.seldatro.android.preference.view.PreferenceView;

public abstract class MultiSelectionListPreference extends BaseIntKeyListPreference {
    public static final Companion Companion = new Companion(null);

    public MultiSelectionListPreference(
            DialogHost parent,
            SharedPreferences preferences,
            int requestCode) {
        super(parent, preferences, requestCode);
    }

    @Override
    protected void onBindView(PreferenceView view) {
        super.onBindView(view);
        throw new IllegalArgumentException("View must be MultiSelectionListPreferenceView");
    }

    @Override
    protected void onUpdateView(PreferenceView view) {
        // Value and entries are read first, so any exception from those getters surfaces before
        // the IllegalArgumentException.
        getValue();
        getEntries();
        throw new IllegalArgumentException("View must be MultiSelectionListPreferenceView");
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
