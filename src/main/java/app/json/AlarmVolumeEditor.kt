/*
 * Edits the volume of a single alarm. setupState copies the alarm id from an AlarmPreferenceView
 * into an AlarmEditorState. The volume is then read from and written to AlarmPreferences under
 * that id. getFineTuning, setFineTuning and buildActivityIntent each cast state to
 * AlarmEditorState and read alarmId from it, so they rely on the state that createState and
 * setupState provide.
 */
package app.json

import android.content.Intent
import android.content.SharedPreferences
import android.os.Parcelable
import app.alarm.AppLogger
import app.dialog.bridge.DialogHost
import app.prefs2.AlarmPreferences
import app.res.StringIds
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.voiceclock.preference.activity.AlarmVolumeEditorActivity
import net.seldatro.android.voiceclock.preference.view.AlarmPreferenceView
import state.ScreenEditorState
import editorstate.AlarmEditorState

/**
 * アラーム音量調整 Editor ラッパークラス
 *
 * @constructor DialogHostを指定して初期化
 * @param parent [DialogHost]
 */
class AlarmVolumeEditor(
    parent: DialogHost,
    preferences: SharedPreferences? = null
) : VolumeEditorPreferences(parent, preferences) {

    override fun getEditorClass(): Class<*> {
        return AlarmVolumeEditorActivity::class.java
    }

    override fun getTitleId(): Int {
        return StringIds.alarmVolumeTitle
    }

    override fun setFineTuning(fineTuning: Int) {
        // The cast throws ClassCastException if the state is not the AlarmEditorState built by
        // createState.
        val editorState = state as AlarmEditorState

        AlarmPreferences.setVolume(host.context, editorState.alarmId, fineTuning)
    }

    override fun accepts(view: PreferenceView): Boolean {
        return view is AlarmPreferenceView
    }

    override fun getStateClass(): Class<out ScreenEditorState> {
        return AlarmEditorState::class.java
    }

    override fun createState(): ScreenEditorState {
        return AlarmEditorState()
    }

    override fun isValidState(parcelable: Parcelable): Boolean {
        return parcelable is AlarmEditorState
    }

    override fun setupState(view: PreferenceView) {
        super.setupState(view)

        val editorState = state as AlarmEditorState

        // The id is set only for an AlarmPreferenceView; for any other view alarmId keeps whatever
        // value the state already held.
        if (view is AlarmPreferenceView) {
            AppLogger.logInfoWithCallback("AlarmVolumeEditor") {
                "setupState: alarmId = ${view.alarmId}"
            }
            editorState.alarmId = view.alarmId
        }
    }

    /**
     * The stream type is fixed, so a requested value is discarded and getStreamType keeps
     * returning 1.
     */
    override fun setStreamType(streamType: Int) {
        // 何もしない
    }

    override fun getStreamType(): Int {
        return 1
    }

    /**
     * Matches getStreamType, so the default and the current stream type are always the same value,
     * 1.
     */
    override fun getDefaultStreamType(): Int {
        return 1
    }

    override fun getFineTuning(): Int {
        val editorState = state as AlarmEditorState

        return AlarmPreferences.getVolume(host.context, editorState.alarmId)
    }

    override fun buildActivityIntent(view: PreferenceView): Intent {
        val intent = super.buildActivityIntent(view)
        val editorState = state as AlarmEditorState

        // The editor activity receives the alarm id under the "AlarmID" extra, alongside whatever
        // the base intent already carries.
        intent.putExtra("AlarmID", editorState.alarmId)
        return intent
    }

    companion object {
    }
}
