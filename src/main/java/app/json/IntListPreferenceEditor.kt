/*
 * Lets the user pick a quality value. The state is filled with the integer entries of
 * general_quality_values and keyed by StringIds.intListEditorKey. The choice is shown in a
 * QualityPickerDialog, preselected with the view's stored value.
 */
package app.json

import android.content.SharedPreferences
import app.dialog.DialogHost
import app.preference.list.SingleSelectionIntListDialogPreference
import net.seldatro.android.voiceclock.R
import app.res.StringIds
import app.state.SingleSelectionIntListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView
import settings.QualityPickerDialog

class IntListPreferenceEditor(
    dialogHost: DialogHost? = null,
    preferences: SharedPreferences? = null,
    defaultValue: Int = Int.MIN_VALUE
) : SingleSelectionIntListDialogPreference(dialogHost, preferences, defaultValue) {

    override fun initEditorState(view: PreferenceView) {
        super.initEditorState(view)

        val resources = host.context.resources

        state.key = resources.getString(StringIds.intListEditorKey)
        (state as SingleSelectionIntListEditorState).setEntries(
            resources.getIntArray(R.array.general_quality_values)
        )
    }

    override fun showDialog(view: PreferenceView) {
        val host = this.host
        val preferences = this.preferences
        // Host, preferences and key are copied to locals before prepare runs, and the dialog is
        // built from those copies.
        val key = this.key

        prepare()
        // The cast throws ClassCastException if the view is not a
        // SingleSelectionIntListPreferenceView.
        QualityPickerDialog.Builder(host, requestCode)
            .setSelectedIndex((view as SingleSelectionIntListPreferenceView).loadValue(preferences))
            .setTag(key)
            .show()
    }
}
