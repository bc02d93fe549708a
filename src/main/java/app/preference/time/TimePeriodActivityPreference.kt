/*
 * Lets the user pick a time period in a separate editor activity and keeps it as a string in
 * SharedPreferences. bindView loads and parses the stored string into a TimePeriodEditorState.
 * createEditorIntent packs that state into the Intent that starts TimePeriodEditorActivity.
 * handleActivityResult stores the period that the activity returns, under the preference key.
 */
package app.preference.time

import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.IntentCompat
import app.dialog.bridge.DialogHost
import net.seldatro.android.preference.activity.editor.time.TimePeriodEditorActivity
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.time.TimePeriodPreferenceView
import app.preference.AbstractParentPreference
import state.ScreenEditorState
import app.time.TimePeriod
import timestate.TimePeriodEditorState

/** 時刻の期間の選択が可能なPreference。
 * - 実際の選択はTimePeriodEditorActivityを使用
 */
open class TimePeriodActivityPreference(
    parent: DialogHost,
    preferences: SharedPreferences? = null
) : AbstractParentPreference(parent, preferences) {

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

        // The cast throws ClassCastException for any view other than TimePeriodPreferenceView.
        val timePeriodView = view as TimePeriodPreferenceView
        val state = getEditorState() as TimePeriodEditorState
        state.setDisplayOption(timePeriodView.is24hourView)
        // A missing or empty string gives null without parsing, and any exception from
        // TimePeriod.parse is also turned into null, so bad stored text shows as unset instead of
        // failing the bind.
        try {
            val value = preferences?.getString(getEditorState().key, null)
            state.setTimePeriod(
                if (!value.isNullOrEmpty()) TimePeriod.parse(value) else null
            )
        } catch (e: Exception) {
            state.setTimePeriod(null)
        }
        // The fallback is a zero-length period: both ends take the view's time-for-null value.
        state.setTimePeriodForNull(TimePeriod(timePeriodView.getTimeForNull(), timePeriodView.getTimeForNull()))
    }

    override fun createEditorIntent(view: PreferenceView): Intent {
        if (view !is TimePeriodPreferenceView) throw IllegalArgumentException("View must be TimePeriodPreferenceView")
        return Intent(getParent().getContext(), TimePeriodEditorActivity::class.java ).apply {
            val editorState = getEditorState() as TimePeriodEditorState
            // The editor state, including the display option and fallback set in bindView, travels
            // under the "editorState" extra.
            this.putExtra("editorState", editorState.toBundle())
        }
    }

    override fun handleActivityResult(resultCode: Int, intent: Intent?) {
        // resultCode is not checked. A null Intent or a missing selectedTimePeriod extra leaves
        // the stored value unchanged, so this path never removes the key.
        if (intent == null) return
        val key = requireKey()

        val value = IntentCompat.getParcelableExtra(intent, "selectedTimePeriod", TimePeriod::class.java)
        if (value != null) {
            val editor = requirePreferences().edit()
            try {
                editor.putString(key, value.toString())
            } finally {
                editor.apply()
            }
        }
    }
}
