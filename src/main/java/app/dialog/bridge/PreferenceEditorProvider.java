package app.dialog.bridge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dialog.DialogResultListener;
import editor.PrefAdapter;
import net.seldatro.android.preference.view.PreferenceView;

/**
 * Links a screen's preference rows to their editors.
 *
 * <p>Editors are registered by tag (the framework's own editors under "SeldatroDefaultEditor…"
 * tags, see {@link DefaultEditors}); a row is registered with a tag or, without one, with the
 * first editor that accepts it. A click on the row opens its editor; the dialog result comes back
 * through {@link #handleDialogResult} to the editor with that request code, which stores it; the
 * preference change then reaches the rows through the {@link PreferenceViewUpdater}.</p>
 */
public class PreferenceEditorProvider {
    /** First request code given to registered editors. */
    private static final int FIRST_REQUEST_CODE = 0x5E00;

    private final Map<String, PrefAdapter> editors = new LinkedHashMap<>();
    private final List<PreferenceView> views = new ArrayList<>();
    /**
     * A weak reference, so the provider does not keep a destroyed fragment alive.
     */
    private WeakReference<Fragment> fragmentRef;
    private DialogHost dialogHost;
    private SharedPreferences sharedPreferences;
    private PreferenceViewUpdater updater;
    private boolean listening;
    private final CategorySelector categorySelector = new CategorySelector();

    /** Binds the provider to its screen; dialog results go to the listener. */
    public void bind(Fragment fragment, DialogResultListener listener) {
        fragmentRef = new WeakReference<>(fragment);
        // Only this overload sets the fragment; after bind(DialogHost), getFragment() throws.
        dialogHost = new FragmentDialogHost(fragment, listener);
    }

    /** Binds the provider to a host that is not a fragment (an activity, see bridge.PreferenceHelper). */
    public void bind(DialogHost dialogHost) {
        this.dialogHost = dialogHost;
    }

    public Fragment getFragment() {
        Fragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment == null) {
            throw new IllegalStateException("Fragment is not set");
        }
        return fragment;
    }

    /** The category of settings the screen shows; a screen selects its own when its view is created. */
    public CategorySelector getCategorySelector() {
        return categorySelector;
    }

    public static final class CategorySelector {
        private int selectedId = android.view.View.NO_ID;

        public void select(int categoryId) {
            selectedId = categoryId;
        }
    }

    public DialogHost getDialogHost() {
        if (dialogHost == null) {
            throw new IllegalStateException("PreferenceEditorProvider is not bound");
        }
        return dialogHost;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /** Makes the updater that passes preference changes to the rows (screens may override). */
    public PreferenceViewUpdater createUpdater() {
        return new PreferenceViewUpdater();
    }

    /** Registers the framework's own editors. */
    public void setup() {
        // setup() must come after bind() and setSharedPreferences(). registerEditor needs the host
        // and hands each editor the preferences set at that moment. It must also come before
        // registerView, or rows miss the updater.
        updater = createUpdater();
        DefaultEditors.register(this);
    }

    public void registerEditor(String tag, PrefAdapter editor) {
        // The code is taken from the count before insertion, so codes are 0x5E00, 0x5E01 and so
        // on, in registration order.
        editor.attach(getDialogHost(), sharedPreferences, FIRST_REQUEST_CODE + editors.size());
        editors.put(tag, editor);
    }

    /**
     * Registers a row with the first of the framework's own editors that accepts it (or none: the
     * row only shows its value, a switch toggles itself). A screen's own editors are bound by tag
     * ({@link #registerNamedView}): some accept every row (VolumeEditorPreferences).
     */
    public void registerView(PreferenceView view) {
        PrefAdapter found = null;
        for (Map.Entry<String, PrefAdapter> entry : editors.entrySet()) {
            // The first accepting default editor, in registration order, wins.
            if (entry.getKey().startsWith("SeldatroDefaultEditor") && entry.getValue().accepts(view)) {
                found = entry.getValue();
                break;
            }
        }
        // With no match the row gets no click listener.
        addView(view, found);
    }

    /** Registers a row with the editor of the given tag. */
    public void registerNamedView(PreferenceView view, String editorTag) {
        PrefAdapter editor = editors.get(editorTag);
        if (editor == null) {
            throw new IllegalArgumentException("Editor is not registered: " + editorTag);
        }
        addView(view, editor);
    }

    private void addView(PreferenceView view, PrefAdapter editor) {
        if (editor != null) {
            view.setOnPreferenceViewClickListener(editor::edit);
        }
        // A row is listed once even if it is registered again.
        if (!views.contains(view)) {
            views.add(view);
        }
        if (updater != null) {
            updater.addView(view);
        }
        if (sharedPreferences != null) {
            view.setPreferences(sharedPreferences);
        }
    }

    /** Starts following the preferences (after the rows are registered). */
    public void init() {
        refresh();
    }

    /** Shows the stored values in all rows again. */
    public void refresh() {
        if (updater != null && sharedPreferences != null) {
            updater.updateAll(sharedPreferences);
        }
    }

    /** Hands a dialog result to the editor that asked for it. */
    public void handleDialogResult(int requestCode, int resultCode, Intent data) {
        for (PrefAdapter editor : editors.values()) {
            // The first editor that claims the request code ends the search; unclaimed codes are
            // ignored.
            if (editor.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    public void onResume() {
        // The flag keeps the listener from being registered twice across repeated resumes.
        if (sharedPreferences != null && updater != null && !listening) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(updater);
            listening = true;
        }
        // This shows changes made while paused, when no listener was registered.
        refresh();
    }

    public void onPause() {
        if (sharedPreferences != null && updater != null && listening) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(updater);
            listening = false;
        }
    }

    public void onDestroyView() {
        // Listening stops before the rows are dropped, so no change reaches a removed row.
        onPause();
        views.clear();
        if (updater != null) {
            updater.clearViews();
        }
    }

    public void onDestroy() {
        // After this, dialog results find no editor and are ignored.
        editors.clear();
    }

    /** Keeps the editors' states (an open editor's row data) across recreation. */
    public void saveState(Bundle outState) {
        for (Map.Entry<String, PrefAdapter> entry : editors.entrySet()) {
            // A prefix per tag keeps the editors from overwriting each other's entries in the
            // shared bundle.
            entry.getValue().saveState(outState, "PreferenceEditorProvider." + entry.getKey());
        }
    }

    public void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        // Only registered editors are restored, so this must run after setup().
        for (Map.Entry<String, PrefAdapter> entry : editors.entrySet()) {
            entry.getValue().restoreState(savedState, "PreferenceEditorProvider." + entry.getKey());
        }
    }
}
