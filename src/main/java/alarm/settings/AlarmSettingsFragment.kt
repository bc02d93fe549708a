/*
 * Edits the settings of one alarm, chosen by an id passed as the fragment argument "AlarmId".
 * onCreate reads that id and the default SharedPreferences before calling super.onCreate, so
 * base-class work started there already sees them. onViewCreated gives each preference view either
 * a storage key built from a key resource plus the alarm id, or the alarm id and the name of an
 * editor that registerEditors registers. onResume closes the screen when the id is outside 0 to
 * 19.
 */
package alarm.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.dialog.bridge.PreferenceEditorProvider
import app.json.AlarmDayOfWeekEditor
import app.json.AlarmPrefViewUpdaterProvider
import app.json.AlarmVolumeEditor
import app.json.ExternalSoundFileEditor
import app.prefs2.AlarmPreferences
import app.prefs2.VoicePreferences
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.ui.FragmentArguments
import com.google.android.material.snackbar.Snackbar
import net.seldatro.android.preference.view.NumberAndUnitPreferenceView
import net.seldatro.android.preference.view.SingleValuePreferenceView
import net.seldatro.android.preference.view.StringPreferenceView
import net.seldatro.android.preference.view.SwitchPreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView
import net.seldatro.android.preference.view.time.TimePreferenceView
import activity.ControllerHost
import net.seldatro.android.voiceclock.preference.view.AlarmDayOfWeekPreferenceView
import net.seldatro.android.voiceclock.preference.view.AlarmPreferenceView
import net.seldatro.android.voiceclock.preference.view.AlarmRingDurationPreferenceView
import net.seldatro.android.voiceclock.preference.view.ExternalSoundPreferenceView

/**
 * アラーム設定画面
 */
open class AlarmSettingsFragment : BasePrefFragment() {
    companion object {
        /**
         * argument を生成する
         *
         * @param alarmId アラーム ID
         */
        fun setAlarmArgument(fragment: AlarmSettingsFragment, alarmId: Int) {
            // The argument key must stay "AlarmId", the same key onCreate reads with a default of
            // -1.
            FragmentArguments.configure(fragment) {
                it.putInt(
                    "AlarmId", alarmId
                )
            }
        }
    }

    /**
     * SharedPreferences
     */
    protected lateinit var preferences: SharedPreferences

    /**
     * アラーム ID
     */
    private var alarmId = -1

    /**
     * snackbar 表示を行う
     */
    private fun showSnackbar(messageId: Int) {
        // When the fragment has no view or the layout lacks the snackbar container, nothing is
        // shown.
        view?.findViewById<View>(ViewIds.snackbarContainer)?.let { view ->
            Snackbar.make(
                view,
                messageId,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()

        // 有効なアラームかをチェックし、そうでない場合は画面を閉じる
        if (alarmId < 0 || alarmId >= 20) {
            // Only ids 0 to 19 keep the screen open; a missing argument gives -1, and both -1 and
            // 20 navigate back.
            navigator.navigateBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindPreferenceViews(view)

        setTitle(StringIds.alarmSettingsTitle)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    override fun createPrefHelper(): PreferenceEditorProvider {
        val host = activity as ControllerHost
        // This reads alarmId, so it must run after onCreate assigns it, otherwise it gets -1. The
        // host Activity must implement ControllerHost or the cast throws.
        return AlarmPrefViewUpdaterProvider(alarmId, host.classProvider)
    }

    override fun registerEditors() {
        super.registerEditors()

        // These names must match the ones passed to registerNamedPreferenceView in bindPreferenceViews.
        registerEditor("dayOfWeekEditor", AlarmDayOfWeekEditor(null, null, Int.MIN_VALUE))
        // This editor receives alarmId and preferences, both assigned in onCreate, and its
        // listener reports through a snackbar on this fragment's view.
        registerEditor(
            "externalSoundFileEditor",
            ExternalSoundFileEditor(
                requireActivity(),
                alarmId,
                pref.dialogHost,
                preferences
            ).also {
                // The callback only shows a message; showSnackbar skips it when the view is
                // already gone.
                it.setListener {
                    showSnackbar(StringIds.externalSoundMessage)
                }
            }
        )
        // Registered under "volumeFineTuning", the name bindPreferenceViews gives the volume view.
        registerEditor("volumeFineTuning", AlarmVolumeEditor(pref.dialogHost))
    }

    /**
     * Combining the key resource with alarmId gives each alarm its own stored values under the
     * same setting; the method is open so subclasses can change how keys are built.
     */
    protected open fun bindPreferenceKey(view: SingleValuePreferenceView, key: Int) {
        view.preferenceKey = AlarmPreferences.buildKey(
            view.context,
            key, alarmId
        )
    }

    /**
     * Views backed by a simple stored value get a per-alarm key, while the day-of-week,
     * ring-duration, external-sound and volume views receive alarmId directly and are tied to a
     * named editor.
     */
    protected open fun bindPreferenceViews(view: View) {
        val alarmSwitchView: SwitchPreferenceView = view.findViewById(ViewIds.alarmSwitch)
        bindPreferenceKey(alarmSwitchView, StringIds.alarmSwitchKey)
        registerPreferenceView(alarmSwitchView)

        val alarmTextView: StringPreferenceView = view.findViewById(ViewIds.alarmText)
        bindPreferenceKey(alarmTextView, StringIds.alarmTextKey)
        registerPreferenceView(alarmTextView)

        val alarmTimeView: TimePreferenceView = view.findViewById(ViewIds.alarmTime)
        bindPreferenceKey(alarmTimeView, StringIds.alarmTimeKey)
        // Uses the same rule as the alarm list: a stored time format of 2 means the picker opens
        // in 24-hour mode.
        alarmTimeView.is24hourView = VoicePreferences.getTimeFormat(requireContext()) == 2
        registerPreferenceView(alarmTimeView)

        val repeatTypeView: SingleSelectionIntListPreferenceView =
            view.findViewById(ViewIds.alarmRepeatType)
        bindPreferenceKey(repeatTypeView, StringIds.alarmRepeatTypeKey)
        // Repeat type defaults to 0 when nothing is stored for this alarm.
        repeatTypeView.defaultValue = 0
        registerPreferenceView(repeatTypeView)

        val dayOfWeekView: AlarmDayOfWeekPreferenceView = view.findViewById(ViewIds.alarmDayOfWeek)
        dayOfWeekView.alarmId = alarmId
        registerNamedPreferenceView(dayOfWeekView, "dayOfWeekEditor")

        val extraSwitchView: SwitchPreferenceView = view.findViewById(ViewIds.alarmExtraSwitch)
        bindPreferenceKey(extraSwitchView, StringIds.alarmExtraSwitchKey)
        registerPreferenceView(extraSwitchView)

        val firstNumberView: NumberAndUnitPreferenceView = view.findViewById(ViewIds.alarmFirstNumber)
        bindPreferenceKey(firstNumberView, StringIds.alarmFirstNumberKey)
        // This view, the second number view and the ring-duration view all share one editor name,
        // "SeldatroDefaultEditorNumberSlider".
        registerNamedPreferenceView(firstNumberView, "SeldatroDefaultEditorNumberSlider")

        val secondNumberView: NumberAndUnitPreferenceView =
            view.findViewById(ViewIds.alarmSecondNumber)
        bindPreferenceKey(secondNumberView, StringIds.alarmSecondNumberKey)
        registerNamedPreferenceView(secondNumberView, "SeldatroDefaultEditorNumberSlider")

        val firstSelectionView: SingleSelectionIntListPreferenceView =
            view.findViewById(ViewIds.alarmFirstSelection)
        bindPreferenceKey(firstSelectionView, StringIds.alarmFirstSelectionKey)
        registerPreferenceView(firstSelectionView)

        val ringDurationView: AlarmRingDurationPreferenceView =
            view.findViewById(ViewIds.alarmRingDuration)
        ringDurationView.setAlarmId(alarmId)
        registerNamedPreferenceView(ringDurationView, "SeldatroDefaultEditorNumberSlider")

        val secondSelectionView: SingleSelectionIntListPreferenceView =
            view.findViewById(ViewIds.alarmSecondSelection)
        bindPreferenceKey(secondSelectionView, StringIds.alarmSecondSelectionKey)
        // Like the repeat type, this selection defaults to 0 when no value is stored.
        secondSelectionView.defaultValue = 0
        registerPreferenceView(secondSelectionView)

        val externalSoundView: ExternalSoundPreferenceView =
            view.findViewById(ViewIds.alarmExternalSound)
        externalSoundView.alarmId = alarmId
        registerNamedPreferenceView(externalSoundView, "externalSoundFileEditor")

        val volumeFineTuningView: AlarmPreferenceView =
            view.findViewById(ViewIds.alarmVolumeFineTuning)
        volumeFineTuningView.alarmId = alarmId
        registerNamedPreferenceView(volumeFineTuningView, "volumeFineTuning")

        // Called last, once every view on the screen has been bound and registered.
        initPreferences()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // preferences must be set here because registerEditors passes it to
        // ExternalSoundFileEditor.
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing argument leaves -1, which onResume treats as invalid and closes the screen.
        alarmId = requireArguments().getInt("AlarmId", -1)

        // alarmId を設定してから基底クラスの処理を呼び出す
        super.onCreate(savedInstanceState)
    }

    /**
     * The layout must contain every view id that bindPreferenceViews looks up, or the typed
     * findViewById results are null.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.fragmentAlarmSettings, container, false)
    }
}
