package alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.alarm.AlarmSetup;
import app.alarm.AppLogger;
import app.alarm.WidgetUpdater;
import app.alarm2.AlarmActions;
import app.alarm2.AlarmController;
import app.alarm2.TimeSignalController;

import appwidget.WidgetItemSource;

/**
 * Base of the app's broadcast receivers: routes the app's own actions (alarms, time signal,
 * widget tap) and re-arms everything on the system events given in the manifest.
 */
public abstract class ProviderFactory extends BroadcastReceiver {

    protected abstract AlarmController.ClassProvider createScreenProvider();

    protected abstract WidgetItemSource createWidgetProvider();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        AppLogger.logWarn("Receiver", "onReceive: action = " + action);
        // A broadcast without an action is ignored.
        if (action == null) return;
        final String actionId = AlarmActions.parseActionId(action);
        // A new provider is created for every broadcast.
        final AlarmController.ClassProvider provider = createScreenProvider();
        // The full action is rebuilt from the parsed id. Only an exact match counts as one of the
        // app's own actions. Anything else is handled as a system event.
        if (!action.equals(AlarmActions.action(context, actionId))) {
            // System events (boot, package update, time or time zone change, exact-alarm
            // permission): the pending alarms and the time signal are armed again.
            AlarmSetup.setUpAlarmController(context, provider);
            WidgetUpdater.updateWidgets(context, createWidgetProvider(), 0);
        } else if (AlarmController.Companion.isAlarmAction(actionId)) {
            new AlarmController(context, provider).processIntent(intent, actionId);
        } else if ("TimeSignal".equals(actionId)) {
            startPlayerService(context, intent, provider, "TimeSignal");
            // The broadcast was the one armed for this slot; the following slot is armed now.
            TimeSignalController.scheduleNext(context, provider.getTimeSignalActivity());
        } else if ("WidgetIsClicked".equals(actionId)) {
            // The widget tap reaches the player service under the action id
            // "PlayerWidgetIsClicked".
            startPlayerService(context, intent, provider, "PlayerWidgetIsClicked");
        } else if ("ScheduleAlarms".equals(actionId)) {
            // Re-arms the alarms only, without the widget update done for system events.
            AlarmSetup.setUpAlarmController(context, provider);
        }
    }

    /**
     * Hands the request to the clock voice service (PlayerService) with the given action id.
     */
    private static void startPlayerService(Context context, Intent intent, AlarmController.ClassProvider provider, String actionId) {
        // The copy keeps the extras, such as alarm ids, for the service.
        final Intent playerIntent = new Intent(intent);
        playerIntent.setAction(AlarmActions.action(context, actionId));
        playerIntent.setClass(context.getApplicationContext(), provider.getClockPlayerService());
        // A refused foreground start is only logged. The request is then dropped.
        try {
            ContextCompat.startForegroundService(context, playerIntent);
        } catch (Exception e) {
            AppLogger.logErrorThrowable("Receiver", e);
        }
    }
}
