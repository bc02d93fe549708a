package app.dialog.bridge;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.seldatro.android.preference.view.PreferenceView;

/**
 * Passes preference changes to the registered rows so each row shows its stored value again.
 */
public class PreferenceViewUpdater implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final List<PreferenceView> views = new ArrayList<>();

    /**
     * Duplicates are ignored (by equals), so a row is refreshed once per change however often it
     * is added.
     */
    public void addView(PreferenceView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void clearViews() {
        views.clear();
    }

    /** Shows the current values in every row. */
    public void updateAll(SharedPreferences sharedPreferences) {
        // Iterates a copy, so a row may add or clear views during the pass without a
        // ConcurrentModificationException.
        for (PreferenceView view : new ArrayList<>(views)) {
            view.updateViews(sharedPreferences);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (PreferenceView view : new ArrayList<>(views)) {
            view.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }
}
