/*
 * Shows the top settings menu, where each entry opens a child fragment in the container or a
 * system settings screen through SettingsNavigator. On every resume, setupPermissionViews
 * recomputes which warnings to show from the current time-signal and alarm settings, background
 * restriction, exact-alarm permission and notification permission. The alarm entry builds
 * whichever fragment class the alarm class provider names, using its no-argument constructor.
 */
package alarm.settings

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.alarm.AppLogger
import app.alarm.SettingsNavigator
import app.prefs2.AlarmPreferences
import app.prefs2.TimeSignalPreferences
import app.res.LayoutIds
import app.res.ViewIds
import app.system.AlarmPermissionChecker
import app.system.NotificationPermissionChecker
import app.system.PermissionChecker

/**
 * アラーム設定(各種設定)画面の Fragment
 */
class MainFragment : BaseFragment() {
    companion object {
        /**
         * ログ出力用タグ
         */
        private const val TAG = "MainFragment"
    }

    /**
     * 子画面を表示する
     */
    private fun showFragment(fragment: BaseFragment) {
        // Every child screen replaces the content of the container given by getContainerId.
        replaceFragment(fragment, getContainerId())
    }

    /**
     * 権限系のビューに情報をセットする
     *
     * @param view メイン View
     */
    private fun setupPermissionViews(view: View) {
        // Any failure while checking state is logged and swallowed, so the warning views keep
        // whatever visibility they had before.
        try {
            AppLogger.logVerboseWithCallback(TAG) { "setupPermissionViews: start" }

            val context = requireContext()
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // 表示を変更する Views
            val backgroundRestrictedView = view.findViewById<View>(ViewIds.backgroundRestricted)
            val backgroundRestrictedHelpView = view.findViewById<View>(ViewIds.backgroundRestrictedHelp)
            val alarmRestrictedView = view.findViewById<View>(ViewIds.alarmRestricted)
            val restrictedHelpView = view.findViewById<View>(ViewIds.restrictedHelp)

            val isTimeSignalEnabled = TimeSignalPreferences.isTimeSignalEnabled(requireContext())
            val hasEnabledAlarm = AlarmPreferences.hasEnabledAlarm(requireContext())

            // The first branch covers "nothing enabled" or "not background restricted"; the
            // fall-through below handles an enabled feature under background restriction, which
            // shows only the background help plus its container.
            if ((!isTimeSignalEnabled && !hasEnabledAlarm)
                || !PermissionChecker.isBackgroundRestricted(requireContext())
            ) {
                backgroundRestrictedHelpView.visibility = View.GONE

                // Exact-alarm permission is checked only when a time signal or alarm is on; for
                // example, an enabled alarm without that permission shows the alarm warning and
                // container and returns before notifications are checked.
                if (isTimeSignalEnabled || hasEnabledAlarm) {
                    // 時報またはアラーム を有効にした場合、スケジュールされたアラームの実行権限の制約を確認する
                    if (!AlarmPermissionChecker.canScheduleExactAlarms(alarmManager)
                    ) {
                        restrictedHelpView.visibility = View.GONE
                        alarmRestrictedView.visibility = View.VISIBLE
                        backgroundRestrictedView.visibility = View.VISIBLE
                        return
                    }
                }

                alarmRestrictedView.visibility = View.GONE

                // Example: alarm enabled, not background restricted, exact alarms allowed,
                // notifications off, so the notification help and container become visible.
                if (!NotificationPermissionChecker.areNotificationsEnabled(requireContext())) {
                    restrictedHelpView.visibility = View.VISIBLE
                    backgroundRestrictedView.visibility = View.VISIBLE
                } else {
                    backgroundRestrictedView.visibility = View.GONE
                    restrictedHelpView.visibility = View.GONE
                }
                return
            }
            backgroundRestrictedHelpView.visibility = View.VISIBLE
            restrictedHelpView.visibility = View.GONE
            alarmRestrictedView.visibility = View.GONE
            backgroundRestrictedView.visibility = View.VISIBLE
        } catch (e: Exception) {
            AppLogger.logErrorThrowable(TAG, e)
        }
    }

    override fun onResume() {
        super.onResume()

        // 権限の状態を確認して表示を設定する
        setupPermissionViews(requireView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty title is set for the top menu.
        setTitle("")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(LayoutIds.fragmentMain, container, false)

        // 時報を鳴らす画面へ遷移する
        view.findViewById<View>(ViewIds.timeSignal).setOnClickListener {
            showFragment(TimeSignalPrefFragment())
        }

        // アラームクラス提供元が指定する画面へ遷移する
        view.findViewById<View>(ViewIds.alarmTest).setOnClickListener {
            // The assertion throws if the provider names no fragment class; reflection needs an
            // accessible no-argument constructor, and the cast fails unless the class is a
            // BaseFragment.
            val fragmentClass = getAlarmClassProvider().alarmListFragment!!
            showFragment(fragmentClass.getDeclaredConstructor()
                .newInstance() as BaseFragment)
        }

        // 一般設定画面へ遷移する
        view.findViewById<View>(ViewIds.generalSettings)
            .setOnClickListener(object : FragmentClickListener() {
                override fun createFragment(): BaseFragment {
                    return GenPrefFragment()
                }
            })

        // この App について
        view.findViewById<View>(ViewIds.about)
            .setOnClickListener(object : FragmentClickListener() {
                override fun createFragment(): BaseFragment {
                    return AboutFragment()
                }
            })

        // ご利用の前に
        view.findViewById<View>(ViewIds.info)
            .setOnClickListener(object : FragmentClickListener() {
                override fun createFragment(): BaseFragment {
                    return InfoFragment()
                }
            })

        // 権限に関する画面への遷移
        view.findViewById<View>(ViewIds.secondPermission).setOnClickListener {
            // Each permission entry passes the fragment's current context and the permission
            // classes provider to SettingsNavigator.
            SettingsNavigator.openBatteryUsageScreen(
                context,
                getPermissionClassesProvider()
            )
        }
        view.findViewById<View>(ViewIds.thirdPermission).setOnClickListener {
            SettingsNavigator.openExactAlarmScreen(
                context,
                getPermissionClassesProvider()
            )
        }
        view.findViewById<View>(ViewIds.firstPermission).setOnClickListener {
            SettingsNavigator.openNotificationPermissionScreen(
                context,
                getPermissionClassesProvider()
            )
        }

        return view
    }

    /**
     * クリックされたときの動作を一括して実装するための class です。
     */
    private abstract inner class FragmentClickListener : View.OnClickListener {
        /**
         * 遷移する Fragment を生成して返す
         */
        protected abstract fun createFragment(): BaseFragment

        /**
         * A new fragment instance is created on each click, so repeated taps never reuse an
         * earlier screen.
         */
        override fun onClick(v: View) {
            showFragment(createFragment())
        }
    }
}
