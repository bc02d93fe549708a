/*
 * Lets the user pick a single time of day in a TimeEditorFragment dialog and keeps it as a string
 * in SharedPreferences. bindView loads the stored string into a TimeEditorState. showEditor passes
 * that state to the fragment under "editorState". saveResult writes the fragment's result under
 * the preference key.
 */
package app.preference.time

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import app.dialog.DialogFragmentHost
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.time.TimePreferenceView
import app.preference.AbstractEditorPreference
import state.ScreenEditorState
import timeeditor.TimeEditorFragment
import app.time.TimeValue
import app.timepicker.TimeEditFragmentResult
import timestate.TimeEditorState

/** 時刻の選択ができるPreference。
 */
class TimePreference(
    host: DialogFragmentHost? = null,
    preferences: SharedPreferences? = null,
    key: String? = null
) : AbstractEditorPreference(host, preferences, key) {

    override fun accepts(view: PreferenceView): Boolean {
        return view is TimePreferenceView
    }


    override fun createState(): ScreenEditorState {
        return TimeEditorState()
    }

    override fun getStateClass(): Class<out ScreenEditorState> {
        return TimeEditorState::class.java
    }

    override fun bindView(view: PreferenceView) {
        super.bindView(view)

        // Throws ClassCastException for any view other than TimePreferenceView.
        val timeView = view as TimePreferenceView
        val state = getEditorState() as TimeEditorState
        state.setDisplayOption(timeView.is24hourView)
        // A null, empty or unparseable stored string leaves the time null. Parse exceptions are
        // swallowed, so the bind still completes and the fallback below is still set.
        try {
            val value = preferences?.getString(getEditorState().key, null)
            state.setTime(
                if (!value.isNullOrEmpty()) TimeValue.parse(value) else null
            )
        } catch (e: Exception) {
            state.setTime(null)
        }
        // The view's time-for-null value is stored as the fallback, separate from the stored time,
        // which may be null.
        state.setTimeForNull(timeView.getTimeForNull())
    }

    override fun showEditor(view: PreferenceView) {
        val fragment = TimeEditorFragment()
        fragment.arguments = Bundle().also {
            it.putBundle("editorState", (getEditorState() as TimeEditorState).toBundle())
        }
        requireHost().showDialog(
            getRequestKey(),
            fragment
        )
    }

    override fun saveResult(result: Bundle) {
        val preferences = requirePreferences()
        val key = requireKey()
        val resultValue = TimeEditFragmentResult(result)
        // Only RESULT_OK changes storage. A null selectedTime removes the key; otherwise the
        // time's string form is written, which bindView later reads back through TimeValue.parse.
        if (resultValue.resultCode == Activity.RESULT_OK) {
            val value = resultValue.selectedTime
            if (value == null) {
                preferences.edit().remove(key).apply()
            } else {
                preferences.edit().putString(key, value.toString()).apply()
            }
        }
    }
}
