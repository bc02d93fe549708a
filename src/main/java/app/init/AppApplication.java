package app.init;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.alarm.AppLogger;

import app.dialog.Logger;

import app.json.TimeSignalIntervalEditor;

import app.prefs2.PreferencesStore;

import app.res.StringIds;

import app.prefs2.AlarmPreferences;

import app.prefs2.VoicePreferences;

import app.alarm2.AlarmController;

import app.setup.AppSetup;

/**
 * Base application that prepares logging, default preferences
 * and the notification channels of the app.
 */
public abstract class AppApplication extends Application
{
    /**
     * Creates one channel from already resolved strings; any failure is only logged at debug
     * level, so one bad channel never stops the ones created after it.
     */
    private static void createNotificationChannel(
            NotificationManager notificationManager,
            String id,
            String name,
            String description,
            int importance)
    {
        try
        {
            NotificationChannel channel = new NotificationChannel(
                    id,
                    name,
                    importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
        catch (Exception exception)
        {
            AppLogger.logDebugThrowable("APP",exception);
        }
    }

    /**
     * Normalizes the lag preference to an int, rewriting a value stored as a string and replacing
     * a missing, zero or above-1000 value with the voice default index.
     */
    private void initDefaultPreference()
    {
        // get an access to the preferences for the app
        SharedPreferences preferences =
                PreferencesStore.getPreferences(getApplicationContext());
        String key=
                getString(
                        StringIds.lagPreferenceKey);
        // initialize the lag val
        int lagval=-1;

        // check if it already exists and is an integer
        boolean isString=false;
        // getInt throws when the key holds a value of another type, which is the sign of an older
        // string entry; a missing key just yields -1.
        try
        {
            // does it exist?
            lagval=preferences.getInt(key,-1);
        }
        catch (Exception exception)
        {
            try
            {
                // do your best to parse its content
                String value=preferences.getString(key,"-1");
                // A string such as "250" becomes 250 and is kept; text that does not parse falls
                // back to -1 and gets the default.
                lagval=Integer.parseInt(value,10);
                // this must be older string shared preference
                isString=true;
            }
            catch (Exception number_exception)
            {
                // leave lag to its previous default
                lagval=-1;
            }
        }
        // time for preference conflict resolution
        if (isString)
        {
            // The string entry is removed in its own commit first, so the later putInt writes the
            // key as an int and not beside a value of another type.
            SharedPreferences.Editor editor=
                    preferences.edit();
            editor.remove(key);
            editor.apply();
        }

        // do we make any edits at all?
        if (lagval==-1 || lagval>1000 || lagval==0 || isString)
        {
            // yes, we do so, let's create an editor
            SharedPreferences.Editor editor=
                    preferences.edit();
            try
            {
                // well, are new values valid?
                if (lagval==-1 || lagval>1000 || lagval==0)
                {
                    // do your best to fix the preference
                    editor.putInt(key, VoicePreferences.getDefaultIndex());
                }
                else
                {
                    // keep the old value intact if possible
                    editor.putInt(key, lagval);
                }
                // and apply the changes
                editor.apply();
            }
            catch (Exception exception)
            {
                AppLogger.logErrorThrowable("APP",exception);
            }
        }
    }

    /**
     * Static so other code with any context can create the channels again; recreating an existing
     * channel id only updates its name and description.
     */
    public static void createNotificationChannels(Context context)
    {
        AppLogger.logVerbose("APP","setupNotificationChannel: start");

        // time to create the notification channels
        AppLogger. logVerbose("APP","setupNotificationChannel: creating channels");

        // get access to notification manager service
        NotificationManager notificationManager=
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // create all our notification channels
        createNotificationChannel(
                notificationManager,
                context.getString(StringIds.firstChannelId),
                context.getString(StringIds.firstChannelName),
                context.getString(StringIds.firstChannelDescription),
                NotificationManager.IMPORTANCE_HIGH);

        // The second, third and fourth channels use minimal importance, so only the first one can
        // make its notifications intrude.
        createNotificationChannel(
                notificationManager,
                context.getString(StringIds.secondChannelId),
                context.getString(StringIds.secondChannelName),
                context.getString(StringIds.secondChannelDescription),
                NotificationManager.IMPORTANCE_MIN);

        createNotificationChannel(
                notificationManager,
                context.getString(StringIds.thirdChannelId),
                context.getString(StringIds.thirdChannelName),
                context.getString(StringIds.thirdChannelDescription),
                NotificationManager.IMPORTANCE_MIN);

        createNotificationChannel(
                notificationManager,
                context.getString(StringIds.fourthChannelId),
                context.getString(StringIds.fourthChannelName),
                context.getString(StringIds.fourthChannelDescription),
                NotificationManager.IMPORTANCE_MIN);
    }

    @Override
    public void onCreate()
    {
        // Logging is set up before anything else, so the setup and preference steps below can
        // already log their failures.
        super.onCreate();
        AppLogger.initialize(getApplicationContext());
        Logger.initialize(getApplicationContext());
        logging.AppLogger.initialize(
                getApplicationContext());

        AppSetup.setup(getApplicationContext());

        // The lag preference and the pending alarm reset run only when the settings can be used
        // (the user is unlocked);
        // each sits in its own try, so a failure in one does not skip the other.
        boolean isEnabled= TimeSignalIntervalEditor.isEnabled(this);
        if (isEnabled)
        {
            // init the lag preference
            try
            {
                initDefaultPreference();
            }
            catch (Exception exception)
            {
                AppLogger.logErrorThrowable("APP",exception);
            }
            try
            {
                AlarmPreferences.clearPendingList(this);
                // The pending list is cleared before snoozeOrStop, which runs with a null argument
                // and true.
                AlarmController.snoozeOrStopRingAlarms(this,null,true);
            }
            catch (Exception exception)
            {
                AppLogger.logErrorThrowable("APP",exception);
            }
        }

        // create standard notification channels
        createNotificationChannels(
                getApplicationContext());
    }
}
