/*
 * Edits a widget label style chosen from a string list. The state takes its key from
 * StringIds.widgetLabelStyleEditorKey and its entries from readingModes. The dialog lists the
 * names from general_label_style_names in a SingleChoiceDialogFragment, with the stored selection
 * preselected.
 */
package app.json

import android.content.SharedPreferences
import app.dialog.SingleChoiceDialogFragment
import app.dialog.DialogHost
import app.preference.list.SingleSelectionStringListDialogPreference
import net.seldatro.android.voiceclock.R
import app.res.StringIds
import app.state.SingleSelectionStringListEditorState
import app.logging.ValueFormatter
import logging.AppLogger
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView

class WidgetLabelStyleEditor(
    dialogHost: DialogHost? = null,
    preferences: SharedPreferences? = null,
    defaultValue: Int = Int.MIN_VALUE
) : SingleSelectionStringListDialogPreference(dialogHost, preferences, defaultValue) {
    override fun initEditorState(view: PreferenceView) {
        super.initEditorState(view)
        val resources = host.context.resources

        state.key = resources.getString(StringIds.widgetLabelStyleEditorKey)
        (state as SingleSelectionStringListEditorState).setEntries(
            resources.getStringArray(R.array.readingModes)
        )
    }

    override fun showDialog(view: PreferenceView) {
        val preferences = preferences
        val host = host
        val key = key
        // Any other view type is rejected with IllegalArgumentException before prepare runs.
        if (view !is SingleSelectionStringListPreferenceView) {
            throw IllegalArgumentException("View must be StringListPreferenceView")
        }

        prepare()

        val entries = host.context.resources.getStringArray(
            R.array.general_label_style_names
        )
        // The index comes from the view's stored preference value. It is logged together with the
        // title, entries and key before the dialog opens.
        val selectedIndex = view.getSelectedIndex(preferences)

        AppLogger.logCallback("WidgetLabelStyleEditor") {
            "showDialog: title = ${view.title}, entries = ${ValueFormatter.formatObjects(entries)}, selectedIndex = $selectedIndex, key = $key"
        }
        // A null view title becomes an empty title rather than an error.
        SingleChoiceDialogFragment.SingleChoiceBuilder(host, requestCode)
            .setTitle(view.title ?: "")
            .setItems(entries)
            .setSelectedIndex(selectedIndex)
            .setTag(key)
            .show()
    }

    companion object {
    }
}
