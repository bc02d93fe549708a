/*
 * Stores one string chosen from a list view's entry values by showing a single-selection dialog
 * and writing back the user's choice. bindView copies the view's entry values into the editor
 * state. showEditor sends that state to the dialog as a bundle. When the dialog's result arrives,
 * saveResult reads the same entry values back from the state, so bindView has to run before the
 * other two.
 */
package app.preference.list

import android.content.SharedPreferences
import android.os.Bundle
import app.dialog.DialogFragmentHost
import app.dialog.SingleSelectionDialogFragment
import app.prefs.SingleChoiceResult
import app.state.SingleSelectionStringListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView
import state.ScreenEditorState

/**
 * Preference that stores one string chosen from the entry values of a
 * SingleSelectionStringListPreferenceView, edited in a SingleSelectionDialogFragment.
 * It is the string counterpart of SingleSelectionListDialogPreference.
 */
open class SingleSelectionStringDialogPreference (
    host: DialogFragmentHost? = null,
    preferences: SharedPreferences? = null,
    key: String? = null,
) : DialogListPreference(host, preferences, key) {

    /**
     * Only SingleSelectionStringListPreferenceView instances are accepted; bindView below also
     * throws IllegalArgumentException for any other view.
     */
    override fun accepts(view: PreferenceView): Boolean {
        return view is SingleSelectionStringListPreferenceView
    }

    override fun createState(): ScreenEditorState {
        return SingleSelectionStringListEditorState()
    }

    override fun getStateClass(): Class<out ScreenEditorState> {
        return SingleSelectionStringListEditorState::class.java
    }

    override fun bindView(view: PreferenceView) {
        super.bindView(view)
        if (view !is SingleSelectionStringListPreferenceView) throw IllegalArgumentException("View must be StringListPreferenceView")
        (getEditorState() as SingleSelectionStringListEditorState).apply {
            // The entry values kept here are the list that saveResult later passes to
            // saveStringSelection along with the dialog's selection.
            setEntryValues(view.entryValues)
        }
    }

    override fun showEditor(view: PreferenceView) {
        val fragment = SingleSelectionDialogFragment()
        Bundle().also { bundle ->
            bundle.putBundle("editorState", (getEditorState() as SingleSelectionStringListEditorState).toBundle())
            fragment.arguments = bundle
        }
        requireHost().showDialog(
            getRequestKey(),
            fragment
        )
    }

    override fun saveResult(result: Bundle) {
        val preferences = requirePreferences()
        val key = requireKey()
        // Wraps the raw result bundle so the chosen selection can be read from it.
        val resultValue = SingleChoiceResult(result)

        // The selection is saved against the entry values held in the editor state, not ones read
        // from the view again, so the state set in bindView decides what is stored.
        PreferenceSelectionUtils.saveStringSelection(
            preferences,
            key,
            (getEditorState() as SingleSelectionStringListEditorState).getEntryValues(),
            resultValue.selection
        )
    }

    companion object
}
