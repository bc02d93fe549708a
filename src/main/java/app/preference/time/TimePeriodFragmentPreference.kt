/*
 * Lets the user pick a time period in an editor fragment shown through a DialogFragmentHost and
 * keeps it as a string in SharedPreferences. bindView parses the stored string into a
 * TimePeriodEditorState. showEditor gives that state to TimePeriodEditorFragment as an argument
 * bundle. saveResult writes the period back when the host delivers the fragment's result.
 */
package app.preference.time

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import app.dialog.DialogFragmentHost
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.time.TimePeriodPreferenceView
import app.preference.AbstractEditorPreference
import state.ScreenEditorState
import timeeditor.TimePeriodEditorFragment
import app.time.TimePeriod
import app.timepicker.TimePeriodEditFragmentResult
import timestate.TimePeriodEditorState

/** 時刻の期間の選択が可能なPreference。
 */
class TimePeriodFragmentPreference(
    host: DialogFragmentHost? = null,
    preferences: SharedPreferences? = null,
    key: String? = null
) : AbstractEditorPreference(host, preferences, key) {

    override fun accepts(view: PreferenceView): Boolean {
        return view is TimePeriodPreferenceView
    }


    override fun createState(): ScreenEditorState {
        return TimePeriodEditorState()
    }

    override fun getStateClass(): Class<out ScreenEditorState> {
        return TimePeriodEditorState::class.java
    }

    override fun bindView(view: PreferenceView) {
        super.bindView(view)

        // Throws ClassCastException for any view other than TimePeriodPreferenceView.
        val timePeriodView = view as TimePeriodPreferenceView
        val state = getEditorState() as TimePeriodEditorState
        state.setDisplayOption(timePeriodView.is24hourView)
        // Empty, missing or unparseable stored text all leave the state's period null rather than
        // failing the bind; for example, a stored "" skips parsing entirely.
        try {
            val value = preferences?.getString(getEditorState().key, null)
            state.setTimePeriod(
                if (!value.isNullOrEmpty()) TimePeriod.parse(value) else null
            )
        } catch (e: Exception) {
            state.setTimePeriod(null)
        }
        // The null fallback is a period whose start and end are both the view's time-for-null
        // value.
        state.setTimePeriodForNull(TimePeriod(timePeriodView.getTimeForNull(), timePeriodView.getTimeForNull()))
    }

    override fun showEditor(view: PreferenceView) {
        val fragment = TimePeriodEditorFragment()
        fragment.arguments = Bundle().also {
            it.putBundle("editorState", (getEditorState() as TimePeriodEditorState).toBundle())
        }
        // Uses the host's show with a fixed tag string, whereas TimePreference calls showDialog.
        requireHost().show(
            getRequestKey(),
            fragment,
            "TimePeriodPreferenceEditorFragment_start"
        )
    }

    override fun saveResult(result: Bundle) {
        val preferences = requirePreferences()
        val key = requireKey()
        val resultValue = TimePeriodEditFragmentResult(result)
        // Results other than RESULT_OK are ignored and keep the stored value. A null selection
        // with RESULT_OK removes the key, so the next bindView finds no string and sets the period
        // to null.
        if (resultValue.resultCode == Activity.RESULT_OK) {
            val value = resultValue.selectedTimePeriod
            if (value == null) {
                preferences.edit().remove(key).apply()
            } else {
                preferences.edit().putString(key, value.toString()).apply()
            }
        }
    }
}
