/*
 * Shows an editor where the user picks a stream type and a fine-tuning volume from 0 to 100,
 * previews them by speaking the current time, and returns both values to the caller. Input comes
 * from the launching intent or from saved state. OK writes the result extras, and Cancel or any
 * other finish leaves RESULT_CANCELED. Play runs startPlaying, then createPlayer, then
 * playAtCurrentTime. PlayerListener callbacks post back to the main looper to release the player
 * and reset the Play and Stop buttons.
 */
package net.seldatro.android.voiceclock.preference.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.SeekBar

import com.google.android.material.snackbar.Snackbar

import logging.AnimIds
import app.alarm.AppLogger
import app.preference.PreferenceBaseActivity
import app.preference.list.SingleSelectionIntListDialogPreference
import app.prefs2.PreferencesStore
import app.prefs2.SignalTypeMapper
import app.prefs2.VoicePreferences
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.state.SingleSelectionIntListEditorState
import app.system.SeekBarBinder
import app.system.ViewVisibilityHelper
import voice.PlayerCallback
import voice.VoiceClockPlayer

import java.util.Calendar

import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView
import net.seldatro.android.voiceclock.preference.view.VolumeStreamTypePreferenceView

/**
 * 時報音量調整画面
 */
open class VolumeEditorActivity : PreferenceBaseActivity() {

    /**
     * Set only by createPlayer and cleared by releasePlayer; null means no preview exists, which
     * isPlayerActive reports as not playing.
     */
    private var player: VoiceClockPlayer? = null

    /**
     * Assigned in onCreate; getFineTuning, onOkClick and onSaveInstanceState read it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var seekBarBinder: SeekBarBinder

    /**
     * Registered under "StreamTypeEditor" in onPreferenceSetup; bindView in onCreate uses the same
     * key to link the stream-type view to this dialog.
     */
    inner class StreamTypeDialog : SingleSelectionIntListDialogPreference() {
        override fun accepts(view: PreferenceView): Boolean {
            return view is VolumeStreamTypePreferenceView
        }

        /**
         * The "DialogBase.which" extra is used as an index into the editor state's value list, not
         * as the value itself, and falls back to the view's default when absent. For example, with
         * values [a, b, c] and which = 1, the view gets b. loadPreferences then refreshes the
         * screen.
         */
        override fun handleDialogResult(resultCode: Int, data: Intent?) {
            if (data == null) throw IllegalArgumentException("data is null")
            val view: SingleSelectionIntListPreferenceView =
                findViewById<VolumeStreamTypePreferenceView>(ViewIds.volumeStreamTypePreferenceView1)
            val value = data.getIntExtra(
                "DialogBase.which",
                view.getDefaultValue()
            )
            run {
                // Throws ClassCastException if the bound editor state is any other type.
                val state = getEditorState() as SingleSelectionIntListEditorState
                val values = state.getValues()
                view.setCurrentValue(values.get(value))
            }
            loadPreferences()
        }
    }

    //region View の Visibility 制御
    /**
     * Visibility 制御
     */
    private fun applyVisibility() {
        ViewVisibilityHelper.apply(
            this,
            true,
            AnimIds.volumeEditorEnter,
            AnimIds.volumeEditorExit
        )
    }

    //endregion

    //region 現在・初期設定取得

    /**
     * 現在のストリーム種別を取得する
     * @return 現在のストリーム種別
     */
    private fun getCurrentStreamType(): Int {
        val view: SingleSelectionIntListPreferenceView? =
            findViewById<VolumeStreamTypePreferenceView>(ViewIds.volumeStreamTypePreferenceView1)
        // Falls back to 0 when the view is not found, for example before setContentView.
        return view?.getCurrentValue() ?: 0
    }

    /**
     * 初期設定のストリーム種別を取得する
     * @return 初期設定のストリーム種別
     */
    private fun getDefaultStreamType(): Int {
        val view: SingleSelectionIntListPreferenceView? =
            findViewById<VolumeStreamTypePreferenceView>(ViewIds.volumeStreamTypePreferenceView1)
        return view?.getDefaultValue() ?: 0
    }

    //endregion

    protected fun getFineTuning(): Int {
        // Stays in the 0–100 range given to the binder in onCreate.
        return seekBarBinder.getValue()
    }

    override fun onPreferenceSetup() {
        super.onPreferenceSetup()
        // The key must match the one passed to bindView in onCreate, or the view has no dialog.
        bindEditor(
            "StreamTypeEditor",
            StreamTypeDialog()
        )
    }

    protected fun getPlayer(): VoiceClockPlayer? {
        return player
    }

    /**
     * プレイヤーが動作中かを取得する
     * @return true: 動作中、false: 動作中ではない
     */
    protected open fun isPlayerActive(): Boolean {
        return player?.isPlaying() == true
    }

    /**
     * 再生を開始する
     */
    protected open fun startPlaying() {
        try {
            // Makes a second Play press a no-op while speech is still running.
            if (isPlayerActive()) {
                return
            }
            // The buttons are flipped before the player is built, and the catch block turns them
            // back if creation or playback throws.
            findViewById<View>(ViewIds.buttonPlay)?.setEnabled(false)
            findViewById<View>(ViewIds.buttonStop)?.setEnabled(true)
            createPlayer()
            playAtCurrentTime()
        } catch (e: Exception) {
            // The exception is only logged at debug level, so the user sees just the buttons
            // return to idle.
            AppLogger.logDebugThrowable("VolumeEditorActivity", e)
            findViewById<View>(ViewIds.buttonPlay)?.setEnabled(true)
            findViewById<View>(ViewIds.buttonStop)?.setEnabled(false)
        }
    }

    protected open fun releasePlayer() {
        // Does nothing when no player exists; the field is nulled so isPlayerActive is false
        // afterwards.
        player?.release()
        player = null
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish with the editor's enter and exit animation ids.
        applyVisibility()
    }

    protected open fun syncVolumeFromSystem() {
        // Scales the callback's volume by 100 and truncates, so 0.456 becomes 45.
        seekBarBinder.setValue((PlayerCallback(this@VolumeEditorActivity).getVolume() * 100).toInt())
    }

    protected open fun createPlayer() {
        // The player and its callback get the application context rather than the activity; !!
        // throws if it is null.
        val applicationContext = getApplicationContext()!!
        // A player left by a failed play (onError enables play again) is released, not overwritten.
        releasePlayer()
        player = VoiceClockPlayer(
            applicationContext,
            3,
            PlayerCallback(applicationContext)
        ).apply {
            // The usage is taken from the stream type selected when the player is created, so
            // changing the type later only affects the next play.
            setUsage(SignalTypeMapper.toAudioUsage(getCurrentStreamType()))
            setRepeat(2)
            run {
                AppLogger.logWarnWithCallback("VolumeEditorActivity") {
                    "playVoice: current fine tuning volume = ${getFineTuning()}"
                }
            }
            // Maps the 0–100 fine tuning to a float, so 75 becomes 0.75.
            setVolume(getFineTuning().toFloat() / 100.0f)
            // A notice sound is added only when voice preferences enable it.
            if (VoicePreferences.isNoticeEnabled(applicationContext)) {
                setNoticeSound(VoicePreferences.getNoticeSoundId(applicationContext))
            }
            setListener(PlayerListener())
        }
    }

    protected open fun playAtCurrentTime() {
        Calendar.getInstance().let {
            // HOUR_OF_DAY is 0–23, so at 14:05 this calls speakTime(14, 5).
            player?.speakTime(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE))
        }
    }

    /**
     * Called from onPause, the Stop button and onEnd; a release failure is logged, and the buttons
     * are still reset.
     */
    protected open fun stopPlaying() {
        try {
            releasePlayer()
        } catch (e: Exception) {
            AppLogger.logErrorThrowable("VolumeEditorActivity", e)
        }
        findViewById<View>(ViewIds.buttonPlay)?.setEnabled(true)
        findViewById<View>(ViewIds.buttonStop)?.setEnabled(false)
    }

    private fun resetVolume() {
        val view: VolumeStreamTypePreferenceView =
            findViewById<VolumeStreamTypePreferenceView>(ViewIds.volumeStreamTypePreferenceView1)
        // Restores only the stream type default and reloads the view from stored preferences; the
        // fine-tuning value is left unchanged.
        view.setCurrentValue(view.getDefaultValue())
        view.setPreferences(PreferencesStore.getPreferences(getApplicationContext()))
    }

    //region イベント処理

    private fun onPlayClick(activity: VolumeEditorActivity, view: View) {
        activity.startPlaying()
    }

    private fun onStopClick(activity: VolumeEditorActivity, view: View) {
        activity.stopPlaying()
    }

    private fun onResetClick(activity: VolumeEditorActivity, view: View) {
        activity.resetVolume()
    }

    private fun onSyncClick(activity: VolumeEditorActivity, view: View) {
        activity.syncVolumeFromSystem()
    }

    private fun onOkClick(activity: VolumeEditorActivity, view: View) {
        // Uses the same extra keys that onCreate reads, so a caller can pass the result straight
        // back as the next launch's input.
        val returnIntent = Intent()
        returnIntent.putExtra(
            "ValueStreamType",
            activity.getCurrentStreamType()
        )
        returnIntent.putExtra("ValueFineTuning", activity.seekBarBinder.getValue())
        activity.setResult(RESULT_OK, returnIntent)
        activity.finish()
    }

    private fun onCancelClick(activity: VolumeEditorActivity, view: View) {
        activity.setResult(RESULT_CANCELED)
        activity.finish()
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that back navigation, or a crash after this point, reports cancellation.
        setResult(RESULT_CANCELED)
        // 引数取得
        val intent = getIntent()
        if (intent == null) throw IllegalStateException("Intent is null")
        val titleId = intent.getIntExtra("TitleID", 0)
        // A title id of 0 is treated as missing and aborts creation.
        if (titleId == 0) throw IllegalStateException("EXTRA_VALUE_TITLE_ID is not set")
        setTitle(titleId)
        // レイアウト設定
        setContentView(LayoutIds.activityVolumeEditor)
        val streamView: VolumeStreamTypePreferenceView =
            findViewById<VolumeStreamTypePreferenceView>(ViewIds.volumeStreamTypePreferenceView1)
        // Clears the background of the view's first child, if it has one.
        streamView.getChildAt(0)?.setBackground(null)
        streamView.setPreferenceKey("dummy")
        // Saved state takes precedence over the intent so that edits survive recreation; a missing
        // intent extra gives 0.
        streamView.setCurrentValue(
            if (null != savedInstanceState)
                savedInstanceState.getInt("ValueStreamType")
            else
                intent.getIntExtra("ValueStreamType", 0)
        )
        streamView.setDefaultValue(
            if (null != savedInstanceState)
                savedInstanceState.getInt("DefaultStreamType")
            else
                intent.getIntExtra("DefaultStreamType", 0)
        )
        bindView(
            streamView,
            "StreamTypeEditor"
        )
        applyPreferences()

        // The fine-tuning value is restricted to 0–100 before its starting value is applied.
        seekBarBinder = SeekBarBinder(SeekBarBinder.VolumeRange(0, 100))
        seekBarBinder.setValue(
            if (null != savedInstanceState)
                savedInstanceState.getInt("ValueFineTuning")
            else
                intent.getIntExtra("ValueFineTuning", 0)
        )
        AppLogger.logWarnWithCallback("VolumeEditorActivity") {
            "onCreate: volume = ${seekBarBinder.getValue()}"
        }
        // The edit text and seek bar are attached before bind(), which connects them to the
        // current value.
        seekBarBinder.bindEditText(findViewById<EditText>(ViewIds.editTextFineTuning))
        seekBarBinder.bindSeekBar(findViewById<SeekBar>(ViewIds.seekBarFineTuning))
        seekBarBinder.bind()
        //region プレビュー操作
        val activity = this
        // Each handler receives the activity explicitly and only forwards to one of its methods.
        findViewById<View>(ViewIds.buttonPlay).setOnClickListener { onPlayClick(activity, it) }
        findViewById<View>(ViewIds.buttonStop).setOnClickListener { onStopClick(activity, it) }
        findViewById<View>(ViewIds.buttonResetPreview).setOnClickListener {
            onResetClick(activity, it)
        }
        findViewById<View>(ViewIds.buttonSyncFromSystem).setOnClickListener {
            onSyncClick(activity, it)
        }
        //endregion
        // OK・キャンセル操作
        findViewById<View>(android.R.id.button1)
            .setOnClickListener { onOkClick(activity, it) }
        findViewById<View>(android.R.id.button2)
            .setOnClickListener { onCancelClick(activity, it) }
    }

    /**
     * If onCreate failed before seekBarBinder was assigned, unbind throws, and the empty catch
     * block swallows it along with any other failure.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            seekBarBinder.unbind()
        } catch (e: Exception) {
            // 何もしない
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the preview whenever the screen leaves the foreground, so no speech continues
        // behind another app.
        stopPlaying()
    }

    override fun onResume() {
        super.onResume()
        // Returns the buttons to idle to match the release done in onPause.
        findViewById<View>(ViewIds.buttonPlay)?.setEnabled(true)
        findViewById<View>(ViewIds.buttonStop)?.setEnabled(false)
    }

    /**
     * Stores the three keys that onCreate reads back when savedInstanceState is present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("ValueStreamType", getCurrentStreamType())
        outState.putInt("DefaultStreamType", getDefaultStreamType())
        outState.putInt("ValueFineTuning", seekBarBinder.getValue())
    }

    /**
     * プレイヤーのリスナ
     */
    private inner class PlayerListener : VoiceClockPlayer.Listener {
        /**
         * UI work is posted to the main looper, and the player is not released here; the callback
         * shows a snackbar on layoutRoot when it exists and re-enables Play.
         */
        override fun onError(voicePlayer: VoiceClockPlayer) {
            AppLogger.logInfo("VolumeEditorActivity", "player.onError: start")
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                findViewById<View>(ViewIds.layoutRoot)?.let {
                    Snackbar.make(it, StringIds.voicePlayError, Snackbar.LENGTH_LONG).show()
                }
                findViewById<View>(ViewIds.buttonPlay)?.setEnabled(true)
                findViewById<View>(ViewIds.buttonStop)?.setEnabled(false)
            }
            AppLogger.logInfo("VolumeEditorActivity", "player.onError: end")
        }

        /**
         * Posts stopPlaying to the main looper, which releases the finished player and resets the
         * buttons; errors are logged rather than thrown.
         */
        override fun onEnd(voicePlayer: VoiceClockPlayer) {
            AppLogger.logInfo("VolumeEditorActivity", "player.onEnd: start")
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                try {
                    stopPlaying()
                } catch (e: Exception) {
                    AppLogger.logErrorWithThrowable("VolumeEditorActivity", "Error at player.onEnd", e)
                }
            }
            AppLogger.logInfo("VolumeEditorActivity", "player.onEnd: end")
        }

        override fun onStart(voicePlayer: VoiceClockPlayer) {
            // 何もしない
        }
    }

    companion object
}
