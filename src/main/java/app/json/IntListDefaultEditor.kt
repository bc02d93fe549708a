/*
 * Offers a single choice among the integers of the general_player_version_values array resource,
 * stored under the key read from StringIds.intListDefaultEditorKey; the class is open for
 * subclasses.
 */
package app.json

import android.content.SharedPreferences
import app.dialog.DialogHost
import app.preference.list.SingleSelectionIntListDialogPreference
import net.seldatro.android.voiceclock.R
import app.res.StringIds
import app.state.SingleSelectionIntListEditorState
import net.seldatro.android.preference.view.PreferenceView

/**
 * 整数リスト選択 Editor ラッパークラス
 */
open class IntListDefaultEditor(
    dialogHost: DialogHost? = null,
    preferences: SharedPreferences? = null,
    defaultValue: Int = Int.MIN_VALUE
) : SingleSelectionIntListDialogPreference(dialogHost, preferences, defaultValue) {

    override fun initEditorState(view: PreferenceView) {
        super.initEditorState(view)
        val resources = host.context.resources

        // Key and entries are assigned after the base initialisation, so these values are the ones
        // the state holds afterwards.
        state.key = resources.getString(StringIds.intListDefaultEditorKey)
        (state as SingleSelectionIntListEditorState).setEntries(
            resources.getIntArray(R.array.general_player_version_values)
        )
    }
}
