/*
 * Settings screen for the time signal, bound by the base preference fragment to views that are
 * each tied to a named editor. registerEditors registers editors under string names, and
 * onViewCreated attaches views to those same names, so the strings must match. On each resume it
 * checks overlay and exact-alarm permissions, which can turn the large-item switch off and disable
 * it. The scroll position is saved into the instance state and restored when the view is created
 * again.
 */
package alarm.settings

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import app.alarm.AppLogger
import app.alarm.SettingsNavigator
import app.dialog.bridge.PreferenceEditorProvider
import activity.ControllerHost
import app.json.AlarmViewUpdaterFactory
import app.json.StreamVolumePreferences
import app.json.TimeSignalDuringCallPreferences
import app.json.TimeSignalIntervalEditor
import app.system.AlarmPermissionChecker
import app.system.PermissionChecker
import app.system.ViewVisibilityHelper
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.SwitchPreferenceView

class TimeSignalPrefFragment : BasePrefFragment() {

    companion object {
        private const val TAG = "TimeSignalPrefFragment"
    }

    /**
     * 権限周りのUI
     */
    private fun setupPermissionViews(rootView: View) {
        try {
            AppLogger.logVerboseWithCallback(TAG) { "setupPermissionViews: start" }

            val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val viewSectionCaution = rootView.findViewById<View>(ViewIds.codeId_caution_section)
            val viewSectionError1 = rootView.findViewById<View>(ViewIds.codeId_error_section_1)
            val viewShowLargeItem = rootView.findViewById<SwitchPreferenceView>(ViewIds.codeId_ALARM_SHOW_LARGE_ITEM)

            val hasOverlayPermission = PermissionChecker.hasOverlayPermission(requireContext())
            // With overlay permission the caution banner shows and the large-item switch is forced
            // off and disabled; without it the switch is enabled and the error banner shows only
            // if exact alarms cannot be scheduled.
            if (hasOverlayPermission) {
                viewSectionCaution.visibility = View.VISIBLE
                viewSectionError1.visibility = View.GONE
                // The value is set to false before the switch is disabled, so it cannot stay on
                // while it cannot be changed.
                viewShowLargeItem.setCurrentValue(false)
                viewShowLargeItem.isEnabled = false
            } else {
                viewSectionCaution.visibility = View.GONE
                viewShowLargeItem.isEnabled = true
                ViewVisibilityHelper.setVisible(viewSectionError1, !AlarmPermissionChecker.canScheduleExactAlarms(alarmManager))
            }
        } catch (e: Exception) {
            AppLogger.logErrorThrowable(TAG, e)
        }
    }

    override fun onResume() {
        super.onResume()
        // view can be null here, in which case the permission views are not updated.
        view?.let { rootView ->
            setupPermissionViews(rootView)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // スクロール位置を保存
        val scrollView = view?.findViewById<ScrollView>(ViewIds.codeId_main_view)
        // Falls back to 0 when there is no view or no scroll view; the value is read back when
        // onViewCreated restores the state.
        val scrollPosition = scrollView?.scrollY ?: 0
        outState.putInt("scrollPosition", scrollPosition)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // 選択カテゴリを設定
        pref.categorySelector.select(ViewIds.codeId_category_time_signal)

        setTitle(StringIds.timeSignalTitle)

        // BinderのカスタムPreferenceEditor設定
        registerPreferenceView(rootView.findViewById<SwitchPreferenceView>(ViewIds.codeId_ALARM_SHOW_LARGE_ITEM)!!)
        registerPreferenceView(rootView.findViewById<PreferenceView>(ViewIds.codeId_TIME_SIGNAL_INTERVAL))
        // The names passed here must equal the keys used in registerEditors; for example, the view
        // for the alarm time interval is bound to the editor registered as
        // "TimeSignalIntervalEditor".
        registerNamedPreferenceView(
            rootView.findViewById<PreferenceView>(ViewIds.codeId_TIMESIGNAL_DURING_CALL),
            "TimeSignalDuringCallEditor"
        ) // 通話中動作
        registerNamedPreferenceView(
            rootView.findViewById<PreferenceView>(ViewIds.codeId_ALARM_TIME_INTERVAL),
            "TimeSignalIntervalEditor"
        )


        // 各セクションへ移動を追加
        setClickListenerById(ViewIds.codeId_TIME_SIGNAL_SECTION) { showFragment(PreferencesFragment(), this.parentFragmentManager) }
        registerNamedPreferenceView(
            rootView.findViewById<PreferenceView>(ViewIds.codeId_TIME_DURING_CALL_VOLUME),
            "TimeSignalVolumeEditor"
        )

        val args = arguments
        // Only an explicit true hides the toolbar; missing arguments or a missing key leave it
        // shown and give it a click listener.
        val hideToolbar = args?.getBoolean("hideBack") == true
        val viewToolBar = rootView.findViewById<View>(ViewIds.codeId_toolbar_regular)
        if (hideToolbar) {
            viewToolBar?.visibility = View.GONE
        } else {
            bindClickListener(viewToolBar)
        }

        // Called after all the views above are registered.
        this.initPreferences()

        // ボタンのクリックリスナーを設定
        rootView.findViewById<View>(ViewIds.codeId_app_setting_button).setOnClickListener {
            SettingsNavigator.openAppSettings(requireActivity())
        }
        rootView.findViewById<View>(ViewIds.codeId_alarm_permission_button).setOnClickListener {
            SettingsNavigator.openExactAlarmSettings(requireActivity())
        }
        // スクロール位置の復元
        savedInstanceState?.let { bundle ->
            val scrollPosition = bundle.getInt("scrollPosition")
            val scrollView = rootView.findViewById<ScrollView>(ViewIds.codeId_main_view)
            scrollView.scrollY = scrollPosition
        }
    }

    /**
     * Casts the context to ControllerHost, so the cast throws if the host does not implement that
     * interface.
     */
    override fun createPrefHelper(): PreferenceEditorProvider =
        AlarmViewUpdaterFactory((requireContext() as ControllerHost).getClassProvider())

    override fun registerEditors() {
        AppLogger.logWarn("TimeSignalPrefFragment", "onRegisterCustomEditors: start")

        // The base editors are registered first, then the three named editors that the views in
        // onViewCreated refer to.
        super.registerEditors()

        this.registerEditor("TimeSignalIntervalEditor", TimeSignalIntervalEditor())

        this.registerEditor("TimeSignalDuringCallEditor",
            TimeSignalDuringCallPreferences(pref.dialogHost, pref.sharedPreferences))

        this.registerEditor("TimeSignalVolumeEditor",
            StreamVolumePreferences(pref.dialogHost, pref.sharedPreferences))
    }

    /**
     * Only inflates the layout; binding and listeners are set up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(LayoutIds.layoutTimeSignalPref, container, false)
}
