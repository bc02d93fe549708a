/*
 * Turns alarm-related broadcast actions into alarm state changes kept in AlarmPreferences, and
 * registers the single next alarm with AlarmManager. When an alarm fires, its enabled ids go into
 * a pending list, and processPendingAlarm starts one at a time by moving the lowest pending id
 * into group 1, which the code treats as ringing. Stopping or snoozing moves ringing alarms to
 * group 2 or 0 and trims the pending list. The next pending alarm then starts, and only once none
 * is left is the schedule rebuilt and the snooze or stopped screen shown. The companion's send
 * methods post the broadcasts that feed processIntent.
 */
package app.alarm2

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.alarm.AppLogger
import app.alarm.AlarmIntentReader
import app.config.AlarmPref
import app.prefs2.AlarmPreferences
import app.system.AlarmPermissionChecker
import app.util.PlayerSettings
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * アラーム制御クラス.
 */
class AlarmController(private val context: Context, private val classProvider: ClassProvider)
{
    /**
     * Outcome of processPendingAlarm; onAlarmStopped reschedules and shows the final state only on
     * STOPPED.
     */
    private enum class AlarmStep
    {
        ALREADY_RING, STOPPED, START_NEXT
    }

    /**
     * Result of snoozeOrStopRingAlarms: ids moved to group 2 go into snooze, ids moved to group 0
     * go into stopped.
     */
    class AlarmSplit(val snooze: IntArray, val stopped: IntArray)
    {
    }

    /**
     * Supplies the component classes used as explicit intent targets; this file reads
     * alarmActivity, alarmStopActivity and alarmPlayerService.
     */
    abstract class ClassProvider
    {
        abstract val alarmActivity: Class<*>?
        abstract val alarmStopActivity: Class<*>?
        abstract val alarmListFragment: Class<*>?
        abstract val clockPlayerService: Class<*>?
        abstract val timeSignalActivity: Class<*>?
        abstract val alarmPlayerService: Class<*>?
        abstract val mainActivity: Class<*>?
        abstract val fileBrowserActivity: Class<*>?
    }

    /**
     * アラーム開始.
     * @param intent インテント
     * @param alarmIds アラームID配列
     */
    private fun onAlarmIntent(intent: Intent, alarmIds: IntArray?)
    {
        // Filters to enabled ids, checks that the alarm is due this minute, then queues the ids
        // and lets processPendingAlarm decide whether to ring now.
        AppLogger.logWarn(TAG, "onAlarmIntent: start.")
        val idList: MutableList<Int>
        if (alarmIds != null)
        {
            idList = ArrayList(alarmIds.size)
            for (id in alarmIds)
            {
                // Disabled ids are dropped without a log, so an all-disabled broadcast ends in the
                // "0 alarm" branch.
                if (AlarmPreferences.isEnabled(context, id))
                {
                    AppLogger.logWarnWithCallback(TAG) { "onAlarmIntent: enabled: $id" }
                    idList.add(id)
                }
            }
            val ids = idList.toIntArray()
            if (ids.isNotEmpty())
            {
                // Only the first id is time-checked; setupNextAlarm puts into one broadcast only
                // ids that share one trigger time.
                val a = AlarmPreferences.getAlarm(context, ids[0])
                if (isFiringNow(a))
                {
                    // Queued before processing so that, if another alarm is still ringing, these
                    // ids wait in the pending list instead of being lost.
                    AlarmPreferences.addToPendingList(context, ids)
                    processPendingAlarm(intent)
                    return
                }
                // A broadcast that arrives outside its alarm's minute is logged and dropped
                // without queuing anything.
                AppLogger.logError(TAG, "onAlarmIntent: Alarm time and Current time is mismatch.")
            }
            else
            {
                AppLogger.logError(TAG, "onAlarmIntent: 0 alarm is enabled.")
            }
        }
        else
        {
            AppLogger.logError(TAG, "onAlarmIntent: alarmIds == null")
        }
    }

    /**
     * Resets each id to group 0 and saves it disabled, drops the ids from the pending queue,
     * rebuilds the schedule from the saved state, then tells the player service to stop.
     */
    private fun onAlarmDisabled(intent: Intent)
    {
        val ids = AlarmIntentReader.getAlarmIds(intent)
        for (id in ids)
        {
            // グループをリセット
            AlarmPreferences.setGroup(context, id, 0)
            // アラーム無効化
            val a = AlarmPreferences.getAlarm(context, id)
            a.enabled = false
            AlarmPreferences.saveAlarmWithOwnId(context, a)
        }
        AlarmPreferences.removeFromPendingList(context, ids)
        setupNextAlarm()
        startPlayerService(intent, "PlayerStopAlarm")
    }

    private fun onAlarmStopped(intent: Intent)
    {
        // "StopSnooze" false means snooze where allowed; true forces every listed alarm to group
        // 0.
        val ids = intent.getIntArrayExtra("AlarmId")
        val isStop = intent.getBooleanExtra("StopSnooze", false)
        val split = applySnoozeOrStop(ids!!, isStop)
        // If another alarm is still ringing or a pending one has just been started, the reschedule
        // and state screen are left for the stop of that alarm.
        if (processPendingAlarm(intent) == AlarmStep.STOPPED)
        {
            notifyAlarmStates(split)
        }
    }

    private fun notifyAlarmStates(split: AlarmSplit)
    {
        setupNextAlarm()
        // Snooze wins: when both lists have ids, only the snooze screen is shown.
        if (split.snooze.isNotEmpty())
        {
            startAlarmStopScreen("AlarmIsInSnooze", split.snooze)
        }
        else if (split.stopped.isNotEmpty())
        {
            startAlarmStopScreen("AlarmIsStopped", split.stopped)
        }
    }

    private fun processPendingAlarm(intent: Intent): AlarmStep
    {
        AppLogger.logWarn(TAG, "processPendingAlarm: start")
        // Group 1 holds the ringing alarms; while any exists, the stop screen is shown again for
        // them and no pending alarm is started.
        val ringings = AlarmPreferences.findIdsByGroup(context, 1)
        if (ringings.isNotEmpty())
        {
            AppLogger.logWarn(TAG, "processPendingAlarm: Ring detected.")
            startAlarmStopScreen("Alarm", ringings)
            return AlarmStep.ALREADY_RING
        }
        val pendings = AlarmPreferences.getPendingIds(context)
        if (pendings.isEmpty())
        {
            AppLogger.logWarn(TAG, "processPendingAlarm: Pending 0 alarm")
            return AlarmStep.STOPPED
        }
        // Sorted ascending so the lowest id starts first, e.g. pending [7, 3, 5] starts 3 and
        // leaves 5 and 7 queued.
        pendings.sort()
        AppLogger.logWarnWithCallback(TAG) { "processPendingAlarm: target = ${pendings[0]}" }
        AlarmPreferences.setGroup(context, pendings[0], 1)
        val ids = intArrayOf(pendings[0])
        // The stop screen is opened whether or not the player is enabled; only sound playback
        // depends on the setting.
        if (PlayerSettings.isPlayerEnabled(context))
        {
            // Copies the incoming intent so its other extras reach the player, with AlarmId
            // narrowed to the one started id.
            val playerIntent = Intent(intent)
            playerIntent.putExtra("AlarmId", ids)
            startPlayerService(playerIntent, "PlayerAlarm")
        }
        AppLogger.logWarn(TAG, "processPendingAlarm: starting AlarmStopScreen")
        startAlarmStopScreen("Alarm", ids)
        // Removed only after it has been set to group 1 and launched, so the id is in the queue or
        // in group 1 while this runs.
        AlarmPreferences.removeFromPendingList(context, intArrayOf(pendings[0]))
        return AlarmStep.START_NEXT
    }

    /**
     * 次アラームを設定.
     */
    private fun setupNextAlarm()
    {
        // Holder for one alarm's next trigger time and how far away it is, used only for sorting
        // here.
        class AlarmItem
        {
            var remaining = 0L
            var id = 0
            var triggerTime = 0L
        }

        AppLogger.logWarn(TAG, "setupNextAlarmInternal: start")
        try
        {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarms = AlarmPreferences.getSortedAlarms(context, true)
            val currentTimeMillis = System.currentTimeMillis()
            // PendingIntent matching ignores extras, so this extra-free intent and request code 4
            // match the registration made below with AlarmId attached.
            val intent = Intent(AlarmActions.action(context, "Alarm"))
            intent.setPackage(context.packageName)
            if (alarms.isEmpty())
            {
                // アラームが無効なら、登録削除
                AppLogger.logWarn(TAG, "setupNextAlarmInternal: disabled")
                // With no alarms returned, the earlier registration is cancelled and nothing new
                // is set.
                val pi = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_IMMUTABLE)
                am.cancel(pi)
            }
            else
            {
                // アラーム登録
                // 1. 最初に来るアラーム時間を検索
                val items = ArrayList<AlarmItem>(alarms.size)
                for (a in alarms)
                {
                    val nextTime = a.getNextTime(currentTimeMillis)
                    val item = AlarmItem()
                    item.remaining = nextTime - currentTimeMillis
                    item.id = a.id
                    item.triggerTime = nextTime
                    items.add(item)
                }
                // Nearest first, ties by ascending id, e.g. ids 5 and 2 both 3600000 ms away sort
                // as 2, 5.
                items.sortWith(Comparator { lhs, rhs ->
                    when
                    {
                        lhs.remaining > rhs.remaining -> 1
                        lhs.remaining < rhs.remaining -> -1
                        else -> lhs.id - rhs.id
                    }
                })
                val nextItem = items[0]
                val idList = ArrayList<Int>(items.size)
                for (i in items)
                {
                    // Every alarm with the same trigger time as the nearest goes into one
                    // broadcast, so simultaneous alarms fire together.
                    if (nextItem.triggerTime == i.triggerTime)
                    {
                        idList.add(i.id)
                        AppLogger.logWarnWithCallback(TAG) { "setupNextAlarmInternal: nextItem: id=${i.id}" }
                    }
                }
                val ids = idList.toIntArray()
                AppLogger.logInfoWithCallback(TAG) {
                    val remaining = nextItem.remaining
                    // Splits remaining milliseconds for the log, e.g. 3723004 ms gives 1:2:3.4.
                    val h = remaining / (1000L * 60L * 60L)
                    val m = remaining % (1000L * 60L * 60L) / (1000L * 60L)
                    val s = remaining % (1000L * 60L) / 1000L
                    val ms = remaining % 1000L
                    "setupNextAlarmInternal: nextItem: ids = $idList, remains=$h:$m:$s.$ms"
                }
                // 2. すでに登録済みアラームを破棄
                val pi = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_IMMUTABLE)
                // The old registration is cancelled before the new one so that only one alarm
                // broadcast with request code 4 stays set.
                am.cancel(pi)
                // 3. アラームを新規登録
                intent.putExtra("AlarmId", ids)
                val pIntent = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                val activityIntent = Intent(context, classProvider.alarmActivity)
                // The activity intent carries only the first id as a single int, unlike the
                // broadcast's id array.
                activityIntent.putExtra("AlarmId", ids[0])
                val activityPIntent = PendingIntent.getActivity(context, 6, activityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                AlarmPermissionChecker.setAlarmClock(am, nextItem.triggerTime, pIntent, activityPIntent)
            }
            // Exceptions from the system service or preferences are logged and not rethrown, so
            // callers carry on.
            AppLogger.logWarn(TAG, "setupNextAlarmInternal: complete")
        }
        catch (e: Exception)
        {
            // いろいろな理由でうまく行かない場合に対処
            AppLogger.logDebugThrowable(TAG, e)
        }
    }

    private fun startAlarmStopScreen(actionId: String, alarmIds: IntArray)
    {
        AppLogger.logWarnWithCallback(TAG) { "startAlarmStopScreen: start. actionId=$actionId" }
        val intent = Intent(context, classProvider.alarmStopActivity)
        intent.action = AlarmActions.action(context, actionId)
        intent.putExtra("AlarmId", alarmIds)
        // NEW_TASK lets this start from a non-Activity context; SINGLE_TOP sends the intent to a
        // stop screen already on top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun startPlayerService(intent: Intent, actionId: String)
    {
        // Works on a copy so the caller's intent keeps its action and target.
        val playerIntent = Intent(intent)
        playerIntent.action = AlarmActions.action(context, actionId)
        playerIntent.setClass(context.applicationContext, classProvider.alarmPlayerService)
        try
        {
            context.startForegroundService(playerIntent)
        }
        catch (e: Exception)
        {
            // Any failure of the foreground start falls back to a plain service start.
            context.startService(playerIntent)
        }
        AppLogger.logWarnWithCallback(TAG) { "startPlayerService: action=${playerIntent.action}" }
    }

    /**
     * Intentを処理
     * @param intent インテント
     * @param actionId アクションID
     */
    fun processIntent(intent: Intent, actionId: String)
    {
        // Entry point for the actions listed in isAlarmAction; the broadcast's AlarmId array is
        // passed on to the handlers that need it.
        val ids = intent.getIntArrayExtra("AlarmId")
        // Only the first id is logged, or null when the array is missing or empty.
        AppLogger.logVerboseWithCallback(TAG) { "processIntent: actionId=$actionId, alarmIds=${if (ids == null || ids.isEmpty()) null else ids[0]}" }
        when (actionId)
        {
            "Alarm" ->
            {
                AppLogger.logWarn(TAG, "processIntent: On Alarm")
                onAlarmIntent(intent, ids)
                return
            }
            "StopAlarm" ->
            {
                AppLogger.logWarn(TAG, "processIntent: On Stop Alarm")
                // Stop and snooze-stop are only forwarded to the player service here; no alarm
                // state is changed on this path.
                startPlayerService(intent, "PlayerStopAlarm")
                return
            }
            "StopSnooze" ->
            {
                AppLogger.logWarn(TAG, "processIntent: On Stop Snooze")
                startPlayerService(intent, "PlayerStopSnooze")
                return
            }
            "AlarmStopped" ->
            {
                onAlarmStopped(intent)
                return
            }
            "AlarmIsDisabled" ->
            {
                onAlarmDisabled(intent)
                return
            }
            else -> AppLogger.logDebugWithCallback(TAG) { "Unsupported Intent! : $actionId" }
        }
    }

    private fun applySnoozeOrStop(alarmIds: IntArray, isStop: Boolean): AlarmSplit
    {
        val split = snoozeOrStopRingAlarms(context, alarmIds, isStop)
        // Clears both snoozed and stopped ids from the pending queue so they cannot start again
        // from it.
        AlarmPreferences.removeFromPendingList(context, split.snooze)
        AlarmPreferences.removeFromPendingList(context, split.stopped)
        return split
    }

    companion object
    {
        fun startFor(context: Context, classProvider: ClassProvider)
        {
            // Builds a short-lived controller only to rebuild the registered alarm.
            AlarmController(context, classProvider).setupNextAlarm()
        }

        fun cancelNotification(context: Context)
        {
            try
            {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1)
            }
            catch (se: Exception)
            {
                AppLogger.logErrorThrowable(TAG, se)
            }
        }

        // Truncates now to the minute, asks the alarm for its next time from 1 ms earlier so an
        // alarm due at exactly that minute counts, and compares hour and minute only. E.g. a 7:00
        // alarm delivered at 7:01:10 gives now 7:01 against a next time of 7:00, so it is
        // rejected.
        private fun isFiringNow(a: AlarmPref.AlarmPrefWithState): Boolean
        {
            // アラーム起動確定のため、秒・ミリ秒は切り捨て
            val now = Calendar.getInstance(TimeZone.getDefault(), Locale.US)
            now[Calendar.SECOND] = 0
            now[Calendar.MILLISECOND] = 0
            val nowHourOfDay = now[Calendar.HOUR_OF_DAY]
            val nowMin = now[Calendar.MINUTE]
            // 現在時刻から次回アラーム時刻を求める
            val next = now.timeInMillis - 1 // 時刻ちょうどの場合の補正
            now.timeInMillis = a.getNextTime(next)
            val nextHourOfDay = now[Calendar.HOUR_OF_DAY]
            val nextMin = now[Calendar.MINUTE]
            return nowHourOfDay == nextHourOfDay && nowMin == nextMin
        }

        fun isAlarmAction(action: String?): Boolean
        {
            // The five action ids that processIntent handles by name.
            return ("Alarm" == action) || ("StopAlarm" == action) || ("AlarmStopped" == action) || ("StopSnooze" == action)
                    || ("AlarmIsDisabled" == action)
        }

        fun sendAlarmDisabled(context: Context, alarmId: Int)
        {
            val intent = Intent(AlarmActions.action(context, "AlarmIsDisabled"))
            intent.putExtra("AlarmId", intArrayOf(alarmId))
            // Restricting the broadcast to the app's own package keeps other apps from receiving
            // it.
            intent.setPackage(context.applicationContext.packageName)
            context.sendBroadcast(intent)
        }

        @JvmStatic
        fun snoozeOrStopRingAlarms(context: Context?, alarmIds: IntArray?, isStop: Boolean): AlarmSplit
        {
            val snooze: MutableList<Int> = ArrayList()
            val stopped: MutableList<Int> = ArrayList()
            // A null id array means every alarm currently in group 1.
            val ids = alarmIds ?: AlarmPreferences.findIdsByGroup(context!!, 1)
            for (id in ids)
            {
                val a = AlarmPreferences.getAlarm(context!!, id)
                // Without a forced stop, only alarms whose state is 1 are changed; other listed
                // ids are skipped and appear in neither list.
                if (isStop || a.state == 1)
                {
                    AppLogger.logWarnWithCallback(TAG) { "snoozeOrStopRingAlarms: Alarm id = $id, state(before)= ${a.state}" }
                    val isSecondToLast = a.isNextSnooze(System.currentTimeMillis())
                    // Group 2 only when snooze is on, isNextSnooze holds now and the call is not a
                    // forced stop; every other case goes to group 0.
                    val newGroup = if (a.snoozeEnabled && isSecondToLast && !isStop) 2 else 0
                    AlarmPreferences.setGroup(context, id, newGroup)
                    AppLogger.logWarnWithCallback(TAG) { "snoozeOrStopRingAlarms: Alarm id = $id, state(after)= $newGroup" }
                    // An alarm with repeatType 0 that ends in group 0 is also disabled.
                    if ((newGroup == 0) && (a.repeatType == 0))
                    {
                        // 単発かつスヌーズしないものは無効化
                        AlarmPreferences.setEnabled(context, id, false)
                    }
                    if (newGroup == 2)
                    {
                        snooze.add(id)
                    }
                    else
                    {
                        stopped.add(id)
                    }
                }
            }
            return AlarmSplit(snooze.toIntArray(), stopped.toIntArray())
        }

        fun sendStopAlarm(context: Context, alarmId: Int)
        {
            val intent = Intent(AlarmActions.action(context, "StopAlarm"))
            // An id of -1 or less sends the broadcast without any AlarmId extra.
            if (alarmId > -1)
            {
                intent.putExtra("AlarmId", intArrayOf(alarmId))
            }
            intent.setPackage(context.applicationContext.packageName)
            context.sendBroadcast(intent)
        }

        fun stopSnooze(context: Context, alarmId: Int)
        {
            AppLogger.logVerboseWithCallback(TAG) { "stopSnooze: alarmId = $alarmId" }
            val intent = Intent(AlarmActions.action(context, "StopSnooze"))
            intent.putExtra("AlarmId", intArrayOf(alarmId))
            intent.setPackage(context.applicationContext.packageName)
            context.sendBroadcast(intent)
            AppLogger.logWarn(TAG, "stopSnooze: end")
        }

        private const val TAG = "AlarmController"
    }
}
