/*
 * Shows the ordered alarm list with a per-row popup menu, an alarm-volume slider, a sound preview
 * button and banners about missing permissions. The alarms are loaded into prefs, and the same
 * array is handed to the adapter, so a list position indexes both. Menu actions write through
 * AlarmPreferences and then reload or redraw the list. While the screen is resumed it listens to
 * the default shared preferences and reschedules alarms on any change. It also keeps one preview
 * MediaPlayer, which is replaced on each tap and released in onDestroy.
 */
package alarm.settings

import android.app.AlarmManager
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import android.widget.ListView
import android.widget.SeekBar
import androidx.appcompat.widget.PopupMenu
import app.alarm.AlarmScheduler
import app.alarm.AppLogger
import app.alarm.SettingsNavigator
import app.alarm2.AlarmController
import app.config.AlarmPref
import app.system.AlarmPermissionChecker
import app.system.NotificationPermissionChecker
import app.system.PermissionChecker
import app.system.ViewVisibilityHelper
import app.prefs2.AlarmPreferences
import app.res.SoundIds
import app.res.StringIds
import app.res.ViewIds

/**
 * AlarmList/mainの機能(UI)
 */
class AlarmListFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener, AlarmListAdapter.OnItemMenuClickListener {

    companion object {
        private const val TAG = "AlarmListFragment"
    }
    /**
     * Sorted alarms loaded by updatePrefs; list positions, the adapter's selectedPosition and the
     * item-click position are all used as indices into this array.
     */
    private lateinit var prefs: Array<AlarmPref.AlarmPrefWithState>

    private lateinit var list: ListView
    private lateinit var adapter: AlarmListAdapter
    /**
     * Preview player; null when nothing is playing or the last setup failed.
     */
    private var mediaPlayer: MediaPlayer? = null

    private fun updatePrefs() {
        val context = requireContext()
        // Replaces the whole array, so callers must pass the new array to adapter.setAlarms to
        // keep positions aligned.
        prefs = AlarmPreferences.getSortedAlarms(context, false)
    }

    override fun onMenuClick(adapter: AlarmListAdapter, anchorView: View) {
        val context = requireContext()
        val position = adapter.selectedPosition
        val popupMenu = PopupMenu(context, anchorView)
        // selectedPosition must be a valid index into prefs; prefs and the adapter share one list,
        // which updatePrefs and setAlarms keep in step.
        val pref = prefs[position]
        val menu = popupMenu.menu
        // The item ids 0 to 4 added here are the cases handled in handleMenuItem; only the enable
        // or disable entry is always present.
        menu.add(Menu.NONE, 0, 0, if (pref.enabled) StringIds.menuDisable else StringIds.menuEnable)
        // Move up is offered only when the row is not first, and move down only when it is not
        // last, so moveAlarm is never asked to go past either end.
        if (position > 0) {
            menu.add(Menu.NONE, 1, 0, StringIds.menuMoveUp)
        }
        if (position < prefs.size - 1) {
            menu.add(Menu.NONE, 2, 0, StringIds.menuMoveDown)
        }
        val group = AlarmPreferences.getGroup(context, pref.id)
        // A group value of 1 adds item 3, which sends a stop for the alarm; a value of 2 adds item
        // 4, which stops the snooze; any other value adds neither.
        if (group == 1) {
            menu.add(Menu.NONE, 3, 0, StringIds.menuGroupA)
        }
        if (group == 2) {
            menu.add(Menu.NONE, 4, 0, StringIds.menuGroupB)
        }
        popupMenu.setOnMenuItemClickListener { megnuItem -> handleMenuItem(megnuItem) }
        popupMenu.show()
    }

    private fun handleMenuItem(menuItem: MenuItem): Boolean {
        val context = requireContext()
        val position = adapter.selectedPosition
        val pref = prefs[position]
        val id = pref.id
        when (menuItem.itemId) {
            0 -> {
                // Only the in-memory entry is flipped because the order is unchanged; enabling
                // also resets the group to 0, while disabling sends a disabled notice before the
                // controller is restarted.
                pref.enabled = !pref.enabled
                AlarmPreferences.setEnabled(context, id, pref.enabled)
                if (pref.enabled) {
                    AlarmPreferences.setGroup(context, id, 0)
                } else {
                    AlarmController.sendAlarmDisabled(context, id)
                }
                AlarmController.startFor(context, alarmClassProvider)
                adapter.notifyDataSetChanged()
                list.invalidateViews()
                return true
            }

            1 -> {
                // Moving changes the stored order, so the array is reloaded and given to the
                // adapter again, rather than only redrawing the rows.
                AlarmPreferences.moveAlarm(context, id, true)
                updatePrefs()
                adapter.setAlarms(prefs)
                adapter.notifyDataSetChanged()
                list.invalidateViews()
                return true
            }

            2 -> {
                AlarmPreferences.moveAlarm(context, id, false)
                updatePrefs()
                adapter.setAlarms(prefs)
                adapter.notifyDataSetChanged()
                list.invalidateViews()
                return true
            }

            3 -> {
                AlarmController.sendStopAlarm(context, id)
                return true
            }

            4 -> {
                AlarmController.stopSnooze(context, id)
                return true
            }

            else -> return false
        }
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
            val viewSectionError2 = rootView.findViewById<View>(ViewIds.codeId_error_section_2)
            val viewList = rootView.findViewById<View>(ViewIds.codeId_alarm_list)

            val hasOverlayPermission = PermissionChecker.hasOverlayPermission(requireContext())
            // All three banners and the list are set on each call, so calling this again from
            // onResume overwrites the previous state.
            if (hasOverlayPermission) {
                viewSectionCaution.visibility = View.VISIBLE
                viewSectionError1.visibility = View.GONE
                viewSectionError2.visibility = View.GONE
                viewList.visibility = View.INVISIBLE
            } else {
                // When exact alarms cannot be scheduled, only the first error banner shows;
                // otherwise the second shows only if notifications are disabled, so the two never
                // show together.
                viewSectionCaution.visibility = View.GONE
                viewList.visibility = View.VISIBLE
                val canScheduleAlarm = AlarmPermissionChecker.canScheduleExactAlarms(alarmManager)
                if (!canScheduleAlarm) {
                    viewSectionError1.visibility = View.VISIBLE
                    viewSectionError2.visibility = View.GONE
                } else {
                    viewSectionError1.visibility = View.GONE

                    ViewVisibilityHelper.setVisible(
                        viewSectionError2,
                        !NotificationPermissionChecker.areNotificationsEnabled(requireContext())
                    )
                }
            }
        } catch (e: Exception) {
            // A failure here is logged and leaves the banners as they were; it does not stop
            // onResume.
            AppLogger.logErrorThrowable(TAG, e)
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        val context: Context = requireContext()

        // Any change to the default shared preferences, whatever the key, triggers a full
        // reschedule.
        AlarmScheduler.scheduleAlarms(context)
    }

    override fun onResume() {
        super.onResume()

        // The list is reloaded on every resume so edits made in AlarmSettingsFragment appear when
        // the user returns.
        updatePrefs()
        adapter.setAlarms(prefs)
        adapter.notifyDataSetChanged()
        list.invalidateViews()

        setupPermissionViews(requireView())
        // Registered here and unregistered in onPause, so rescheduling only follows changes made
        // while this screen is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The state can be saved before onCreateView has set list, so both values fall back to 0.
        val firstVisiblePosition = if (this::list.isInitialized) list.firstVisiblePosition else 0
        outState.putInt(
            "listViewFirstVisiblePosition", firstVisiblePosition
        )

        val firstVisibleItem = if (this::list.isInitialized) list.getChildAt(0) else null
        // Top offset in pixels of the first visible row; for example, a row scrolled 30 px above
        // the top gives -30, which setSelectionFromTop restores at the same offset.
        val topY = if (firstVisibleItem == null) 0 else firstVisibleItem.top
        outState.putInt("listViewFirstVisibleItemY", topY)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        setTitle(app.res.StringIds.alarmListTitle)

        // ボタンのクリックリスナーを設定
        rootView.findViewById<View>(app.res.ViewIds.codeId_app_setting_button).setOnClickListener {
            app.alarm.SettingsNavigator.openAppSettings(requireActivity())
        }
        rootView.findViewById<View>(app.res.ViewIds.codeId_alarm_permission_button).setOnClickListener {
            app.alarm.SettingsNavigator.openExactAlarmSettings(requireActivity())
        }
        rootView.findViewById<View>(app.res.ViewIds.codeId_notification_setting_button).setOnClickListener {
            app.alarm.SettingsNavigator.openNotificationPermissionScreen(requireActivity(), permissionClassesProvider)
        }

        // listViewFirstVisibleItem を設定
        savedInstanceState?.let {
            // This runs after onCreateView, so list is already set; an absent key reads as 0.
            list.setSelectionFromTop(
                it.getInt("listViewFirstVisiblePosition"),
                it.getInt("listViewFirstVisibleItemY")
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val built = inflater.inflate(app.res.LayoutIds.layoutAlarmList, container, false)
        val context = requireContext()
        // The `!!` throws if the layout lacks the list view.
        list = built.findViewById<ListView>(app.res.ViewIds.codeId_alarm_list)!!
        adapter = AlarmListAdapter(context)
        adapter.setMenuClickListener(this)
        list.adapter = adapter

        // アラーム本体のクリックを処理
        list.setOnItemClickListener { _, _, viewId, _ ->
            val fragment = AlarmSettingsFragment()
            // The third lambda argument, viewId, is the clicked row position and is used to look
            // up the alarm id in prefs.
            AlarmSettingsFragment.setAlarmArgument(fragment, prefs[viewId].id)
            this.showFragment(fragment, this.parentFragmentManager)
        }

        // サウンドプレビューボタンのクリックを設定
        built.findViewById<View>(app.res.ViewIds.codeId_play_sound)
            .setOnClickListener { playPreviewSound() }

        // アラーム本体の音量設定
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val volumeBar = built.findViewById<SeekBar>(
            app.res.ViewIds.codeId_volume_bar
        )
        // The slider uses the alarm stream's own range; for example, a maximum of 7 with the
        // current volume at 5 sets max to 7 and progress to 5.
        if (audioManager != null) {
            volumeBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            volumeBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        } else {
            // Without an AudioManager the slider is given an empty range and is disabled below.
            volumeBar.max = 0
            volumeBar.progress = 0
        }
        // The listener is attached after the initial progress is set, so filling in the current
        // volume does not write it back.
        volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Any change, from the user or not, sets the alarm stream volume directly; flags 0
                // means no system volume UI is shown.
                audioManager?.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        )
        volumeBar.isEnabled = audioManager != null
        return built
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // アイテムを順番込みで内部状態を初期化
        try {
            val context = requireContext()
            // Errors while setting up the stored order are logged and the fragment still goes on
            // being created.
            AlarmPreferences.initOrder(context)
        } catch (e: Exception) {
            AppLogger.logErrorThrowable(TAG, e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preview player goes with the screen, so it keeps no media resources afterwards.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun playPreviewSound() {
        val context = requireContext()

        // Any earlier preview is released first, so repeated taps do not leave several players
        // playing or holding resources.
        val temp = this.mediaPlayer
        if (temp != null) {
            try {
                temp.release()
            } catch (e: Exception) {
                AppLogger.logVerboseWithThrowable(TAG, "Failed to mediaPlayer.release", e)
            }
        }

        try {
            val player = MediaPlayer()
            // The new player is stored before setup so the catch below, a later tap or onDestroy
            // can release it.
            this.mediaPlayer = player
            val builder = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
            player.setAudioAttributes(builder.build())

            // Builds a URI to a raw resource inside this app's package by its numeric id.
            val uri = Uri.parse("android.resource://" + context.packageName + "/" + SoundIds.warn_train)

            player.setDataSource(context, uri)

            // prepare is synchronous and blocks until the file is ready, then start begins
            // playback using the alarm usage set above.
            player.prepare()
            player.start()
        } catch (e: Exception) {
            AppLogger.logDebugThrowable(TAG, e)
            // On failure the player is released and the field cleared, so the next tap does not
            // try to release this player again.
            this.mediaPlayer?.release()
            this.mediaPlayer = null
        }
    }
}
