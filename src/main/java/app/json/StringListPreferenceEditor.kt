/*
 * Edits the sample-rate setting as a choice among the strings of general_sample_rate_values, shown
 * in a SampleRateDialog. After the base class reports a handled result, the notice setting is
 * recomputed from the stored notice sound type.
 */
package app.json

import android.content.Intent
import android.content.SharedPreferences
import app.dialog.DialogHost
import app.preference.list.SingleSelectionStringListDialogPreference
import net.seldatro.android.voiceclock.R
import app.res.StringIds
import app.state.SingleSelectionStringListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView
import settings.SampleRateDialog
import app.prefs2.VoicePreferences

class StringListPreferenceEditor(
    dialogHost: DialogHost? = null,
    preferences: SharedPreferences? = null,
    defaultValue: Int = Int.MIN_VALUE
) : SingleSelectionStringListDialogPreference(dialogHost, preferences, defaultValue) {

    override fun initEditorState(view: PreferenceView) {
        super.initEditorState(view)
        val resources = host.context.resources

        state.key = resources.getString(StringIds.stringListEditorKey)
        (state as SingleSelectionStringListEditorState).setEntries(
            resources.getStringArray(R.array.general_sample_rate_values)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val result = super.onActivityResult(requestCode, resultCode, data)
        // Notice is enabled exactly when getNoticeSoundType returns a non-empty string, otherwise
        // it is switched off; the base result is returned unchanged either way.
        if (result) {
            VoicePreferences.setNoticeEnabled(host.context, VoicePreferences.getNoticeSoundType(host.context).isNotEmpty())
        }
        return result
    }

    override fun showDialog(view: PreferenceView) {
        val host = this.host
        val preferences = this.preferences
        val key = this.key
        // The cast throws ClassCastException for any view that is not a
        // SingleSelectionStringListPreferenceView.
        val view2 = view as SingleSelectionStringListPreferenceView

        SampleRateDialog.Builder(host, requestCode)
            .setSelectedIndex(view2.loadValue(preferences))
            .setTag(key)
            .show()
    }
}
