/*
 * Computes and registers the next time-signal broadcast. nextAllowedTime steps along interval
 * boundaries in local time, skipping times whose hour and minute fall in a suppression period, up
 * to 24 hours ahead. scheduleNext cancels any earlier registration, then tries an alarm-clock
 * registration, exact registrations and finally an inexact one, moving on whenever an attempt
 * throws. Cancel and registration share request code 3 and the same intent so they match.
 */
package app.alarm2

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.alarm.AppLogger
import app.prefs2.TimeSignalPreferences
import app.prefs2.TimeSignalSuppressionPrefs
import app.system.AlarmPermissionChecker
import java.util.Calendar

object TimeSignalController
{
    // Returns the first boundary after timeMillis that is not suppressed, or -1 if none lies
    // within 24 hours.
    @JvmStatic
    fun nextAllowedTime(context: Context, timeMillis: Long): Long
    {
        // 24時間先までの範囲で、抑制時間に当たらない次の区切り時刻を探す
        val searchLimit = timeMillis + (24 * 60 * 60 * 1000)
        val calendar = Calendar.getInstance()
        val intervalMillis = TimeSignalPreferences.getIntervalMillis(context)
        // Rounds up to the next multiple of the interval in local time (the zone offset is added
        // first, so an hourly signal falls on the local hour in a half-hour zone too), never
        // returning timeMillis itself. With a 15-minute interval (900000 ms) and timeMillis at
        // 10:07, this gives 10:15; at exactly 10:15 it gives 10:30. A zero interval would throw on
        // the modulo.
        val nextInterval = timeMillis + intervalMillis - ((timeMillis + calendar.timeZone.getOffset(timeMillis)) % intervalMillis)
        calendar.timeInMillis = nextInterval
        // E.g. with an hourly interval and hours 23 through 6 reported as suppressed, a start at
        // 22:30 yields 23:00, then steps hour by hour to 7:00.
        while (calendar.timeInMillis < searchLimit && TimeSignalSuppressionPrefs.isInSuppressionTime(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)))
        {
            calendar.timeInMillis += intervalMillis
        }
        // Reaching the limit means every boundary checked was suppressed.
        return if (calendar.timeInMillis >= searchLimit)
        {
            -1
        }
        else
        {
            calendar.timeInMillis
        }
    }

    @JvmStatic
    fun scheduleNext(context: Context, alarmActivityClass: Class<*>?)
    {
        AppLogger.logWarn(TAG, "setupNext: start")
        try
        {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(AlarmActions.action(context, "TimeSignal"))
            intent.setPackage(context.packageName)
            // Cancelled first, so a disabled or fully suppressed signal leaves no registration
            // behind.
            am.cancel(PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_IMMUTABLE))
            if (!TimeSignalPreferences.isTimeSignalEnabled(context))
            {
                AppLogger.logWarn(TAG, "setupNext: disabled")
                return // NOP
            }
            // The 100 ms shift skips a boundary closer than that, e.g. at 10:14:59.950 with a
            // 15-minute interval the input is 10:15:00.050 and the result is 10:30.
            val nextTimeMillis = nextAllowedTime(context, System.currentTimeMillis() + 100)
            if (nextTimeMillis < 0)
            {
                AppLogger.logWarn(TAG, "setupNext: suppression time forever")
                return // NOP
            }
            AppLogger.logWarnWithCallback(TAG) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = nextTimeMillis
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minutes = calendar.get(Calendar.MINUTE)
                val seconds = calendar.get(Calendar.SECOND)
                "$year-$month-$day $hour:$minutes:$seconds"
            }
            val pi = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_IMMUTABLE)
            if (TimeSignalPreferences.isSupported(context))
            {
                // The alarm-clock form is tried only with exact-alarm permission; a
                // SecurityException falls back to setExact.
                if (AlarmPermissionChecker.hasExactAlarmPermission(am))
                {
                    val intentWithAction = Intent(context, alarmActivityClass)
                    val piShowIntent = PendingIntent.getActivity(context, 7, intentWithAction, PendingIntent.FLAG_IMMUTABLE)
                    // Request code 7 gives the activity PendingIntent its own identity apart from
                    // the broadcast.
                    val clockInfo = AlarmManager.AlarmClockInfo(nextTimeMillis, piShowIntent)
                    try
                    {
                        am.setAlarmClock(clockInfo, pi)
                        AppLogger.logWarn(TAG, "setupNext: complete")
                        return
                    }
                    catch (se: SecurityException)
                    {
                        try
                        {
                            // 権限切れ対策
                            am.setExact(AlarmManager.RTC_WAKEUP, nextTimeMillis, pi)
                            AppLogger.logWarn(TAG, "setupNext: complete")
                            return
                        }
                        catch (e: Exception)
                        {
                            // 今回は処理しない
                        }
                    }
                }
                else
                {
                    try
                    {
                        am.setExact(AlarmManager.RTC_WAKEUP, nextTimeMillis, pi)
                        AppLogger.logWarn(TAG, "setupNext: complete")
                        return
                    }
                    catch (e: Exception)
                    {
                        // 今回は処理しない
                    }
                }
            }
            else
            {
                try
                {
                    AlarmPermissionChecker.setExactCompat(am, AlarmManager.RTC_WAKEUP, nextTimeMillis, pi)
                    AppLogger.logWarn(TAG, "setupNext: complete")
                    return
                }
                catch (e: Exception)
                {
                    // 今回は処理しない
                }
            }
            // Reached only when every exact attempt threw; the inexact set lets the system deliver
            // it later.
            am.set(AlarmManager.RTC_WAKEUP, nextTimeMillis, pi)
            AppLogger.logWarn(TAG, "setupNext: complete")
        }
        catch (e: Exception)
        {
            // Any other failure is logged and leaves no new registration.
            AppLogger.logDebugThrowable(TAG, e)
        }
    }

    private const val TAG = "TimeSignalController"
}
