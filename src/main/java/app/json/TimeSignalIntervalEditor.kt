/*
 * Edits the time-signal interval in milliseconds, which is kept as a decimal string in
 * preferences. setupState reads the stored value, under the preferences read lock, into a
 * TimeSignalIntervalEditorState. launchEditor passes that state as a bundle to a
 * TimeSignalIntervalDialogFragment, and onResult writes the returned value back. The companion
 * reports whether the user is unlocked and gives the name of the preferences file.
 */
package app.json

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.os.UserManagerCompat
import app.alarm.AppLogger
import app.prefs2.PreferencesStore
import app.res.StringIds
import arguments.put
import app.dialog.DialogFragmentHost
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.voiceclock.preference.view.TimeSignalIntervalPreferenceView
import app.preference.AbstractEditorPreference
import state.ScreenEditorState
import dialogs.DialogArguments
import results.EditorResult
import editorstate.TimeSignalIntervalEditorState
import kotlin.concurrent.withLock

/**
 * 時報間隔設定 Editor ラッパークラス
 */
class TimeSignalIntervalEditor(
    fragmentHost: DialogFragmentHost? = null,
    preferences: SharedPreferences? = null,
    key: String? = null
) : AbstractEditorPreference(fragmentHost, preferences, key) {
    /**
     * 時報間隔（ミリ秒）を取得
     *
     * @param context Context
     * @return 時報間隔（ミリ秒）
     */
    private fun getCurrentValueMilliSeconds(context: Context): Int {
        // The read lock lets other readers proceed concurrently but waits while the write lock of
        // the same lock is held.
        PreferencesStore.getLock().readLock().withLock {
            // A missing entry yields "1800000", which is 30 minutes (1,800,000 / 60,000). A null
            // result becomes "", which then fails to parse and also ends at 1800000.
            val milliSecondsString = PreferencesStore.getPreferences(context)
                .getString(getPreferenceKey(context), "1800000") ?: ""

            AppLogger.logVerboseWithCallback("TSIntervalFragmentEditor") {
                "getCurrentValueMilliSeconds: milliSeconds = $milliSecondsString"
            }

            // Text that is not a base-10 Int, such as "", "30m" or a number above Int.MAX_VALUE,
            // returns 1800000 instead of throwing.
            return try {
                milliSecondsString.toInt(10)
            } catch (ignored: Exception) {
                1800000
            }
        }
    }

    /**
     * SharedPreference にアクセスする際のキーを取得する
     *
     * @param context Context
     * @return SharedPreference にアクセスする際のキー
     */
    private fun getPreferenceKey(context: Context): String {
        return context.resources.getString(StringIds.timeSignalIntervalKey)
    }

    override fun accepts(view: PreferenceView): Boolean {
        return view is TimeSignalIntervalPreferenceView
    }

    override fun createState(): ScreenEditorState {
        return TimeSignalIntervalEditorState()
    }

    override fun getStateClass(): Class<out ScreenEditorState> {
        return TimeSignalIntervalEditorState::class.java
    }

    override fun setupState(view: PreferenceView) {
        super.setupState(view)

        val state = state as TimeSignalIntervalEditorState

        state.value = getCurrentValueMilliSeconds(view.context)
    }

    override fun launchEditor(view: PreferenceView) {
        val args = DialogArguments()
        // The state is packed with toBundle under the "editorState" key of the fragment's
        // arguments.
        args.put { it.putBundle("editorState", (state as TimeSignalIntervalEditorState).toBundle()) }
        fragmentHost.showDialog(requestKey, TimeSignalIntervalDialogFragment().also { it.arguments = args.bundle })
    }

    override fun onResult(result: Bundle) {
        val preferences = this.preferences
        val key = this.key
        val editorResult = EditorResult(result)

        // Only RESULT_OK is saved; any other code leaves the stored value unchanged.
        if (editorResult.resultCode == Activity.RESULT_OK) {
            val editor = preferences.edit()
            val milliSeconds = editorResult.value
            // A zero or negative interval removes the entry under key instead of storing it. A
            // positive one such as 600000 is stored as the string "600000".
            if (milliSeconds <= 0) {
                editor.remove(key)
            } else {
                editor.putString(key, milliSeconds.toString())
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, without reporting failure.
            editor.apply()
        }
    }

    companion object {
        /**
         * Whether the settings file can be used now: the user is unlocked.
         */
        @JvmStatic
        fun isEnabled(context: Context): Boolean = UserManagerCompat.isUserUnlocked(context)

        /**
         * Name of the preferences file all settings are stored in: the default file that
         * PreferencesStore.getPreferences opens (package name + "_preferences").
         */
        @JvmStatic
        fun getPreferencesName(context: Context): String = context.packageName + "_preferences"
    }
}
