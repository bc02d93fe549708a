package app.alarm2

import android.app.AlarmManager
import android.content.Context
import android.content.Intent

/**
 * Asks the app's receiver, which holds the screen classes, to arm the next alarm and time signal.
 */
class AlarmSchedulerHelper(private val context: Context)
{
    fun schedule()
    {
        val intent = Intent(AlarmActions.action(context, "ScheduleAlarms"))
        // Limits delivery to this app's own receivers.
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    companion object
    {
        /**
         * Throws where AlarmManager has no alarm-clock entries (before API 21).
         */
        fun check()
        {
            // Only the lookup matters; the Method it finds is discarded.
            AlarmManager.AlarmClockInfo::class.java.getMethod("getTriggerTime")
        }
    }
}
