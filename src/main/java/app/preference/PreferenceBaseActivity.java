/*
 * Base screen for preference editing that hands its lifecycle events, dialog results and binding
 * requests to a single PreferenceHelper held in pref. onCreate builds the helper through the
 * overridable createPreferenceHelper, passes this activity twice to attach, gives it the default
 * shared preferences, initializes it, runs the subclass hook onPreferenceSetup, then gives it the
 * saved state. Each method that touches the helper reads pref and throws an uninitialized-property
 * exception if onCreate has not assigned it yet, so none of them may run before onCreate.
 * onDestroy ends the helper's use by calling its onDestroy and then detach.
 */
package app.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bridge.PreferenceHelper;
import bridge.PreferenceHelperBase;

import app.dialog.DialogResultListener;

import editor.PrefAdapter;

import androidx.preference.PreferenceManager;

import net.seldatro.android.preference.view.PreferenceView;

import kotlin.jvm.internal.Intrinsics;

public abstract class PreferenceBaseActivity extends AppCompatActivity implements DialogResultListener {
    /**
     * Assigned once in onCreate; while it is null, every accessor below throws instead of
     * dereferencing it.
     */
    private PreferenceHelper pref;

    /**
     * Forwards to the helper's apply; bindEditor, bindView and the lifecycle overrides below
     * forward in the same way.
     */
    protected final void applyPreferences() {
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.apply();
    }

    protected final void loadPreferences() {
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.load();
    }

    /**
     * Rejects a null tag or editor before passing both to the helper.
     */
    protected final void bindEditor(String tag, PrefAdapter editor) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(editor, "editor");
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.bindEditor(tag, editor);
    }

    protected final void bindView(PreferenceView view, String editorTag) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(editorTag, "editorTag");
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.bindView(view, editorTag);
    }

    /**
     * Overridable so a subclass can return a helper subtype; onCreate calls it once, before any
     * other helper call.
     */
    protected PreferenceHelper createPreferenceHelper() {
        return new PreferenceHelper();
    }

    /**
     * Built from the application context, so it is the app-wide default store; override to give
     * the helper a different SharedPreferences.
     */
    protected SharedPreferences getDefaultPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(...)");
        return preferences;
    }

    /**
     * Empty hook for subclasses; it runs after the helper is initialized and before the helper
     * receives the saved state, so pref is already set and bindEditor or bindView can be called
     * here.
     */
    protected void onPreferenceSetup() {
    }

    @Override // app.dialog.DialogResultListener
    public void onDialogResult(int requestCode, int result, Intent data) {
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.onDialogResult(requestCode, result, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceHelper helper = createPreferenceHelper();
        // Stored before attach, so pref is already set while the helper is set up below.
        this.pref = helper;
        helper.attach(this, this);
        helper.setPreferences(getDefaultPreferences());
        helper.initialize();
        // Subclass setup sits between initialize and the helper's onCreate, so any bindings made
        // there exist before the helper sees savedInstanceState.
        onPreferenceSetup();
        helper.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The framework's onDestroy runs first, then the helper's onDestroy, and detach comes
        // last.
        super.onDestroy();
        PreferenceHelperBase preferenceHelper = this.pref;
        PreferenceHelperBase preferenceHelper2 = null;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.onDestroy();
        PreferenceHelperBase preferenceHelper3 = this.pref;
        if (preferenceHelper3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
        } else {
            preferenceHelper2 = preferenceHelper3;
        }
        preferenceHelper2.detach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // super runs first so the framework writes its own state before the helper adds entries to
        // the same outState.
        super.onSaveInstanceState(outState);
        PreferenceHelperBase preferenceHelper = this.pref;
        if (preferenceHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pref");
            preferenceHelper = null;
        }
        preferenceHelper.onSaveInstanceState(outState);
    }
}
