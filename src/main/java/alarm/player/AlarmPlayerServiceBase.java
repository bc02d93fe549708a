package alarm.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ServiceCompat;

import app.alarm.AlarmIntentReader;
import app.alarm.AppLogger;
import app.alarm.NotificationFactory;
import app.alarm2.AlarmActions;
import app.alarm2.AlarmController;
import app.config.AlarmPref;
import app.prefs2.AlarmPreferences;
import app.prefs2.VoicePreferences;
import app.res.StringIds;
import app.res.SoundIds;
import service.AbstractTaskRunner;
import service.AbstractTaskRunner.Task;
import service.PhoneState;
import service.TaskService;
import voice.PlayerCallback;
import voice.VoiceClockPlayer;

import java.io.IOException;

import net.seldatro.android.voiceclock.R;

/**
 * Represents service for playing an alarm sound or the alarm clock.
 */
public abstract class AlarmPlayerServiceBase extends TaskService {

    /**
     * Worker thread
     */
    private class AlarmWorkerThread extends AbstractTaskRunner {

        /**
         * These references are read and changed only on the worker thread, by processTask and
         * waitForNextTask.
         */
        private AlarmMediaPlayerThread alarmPlayerThread = null;
        private AlarmClockPlayerThread alarmClockPlayerThread = null;
        private AlarmClockPlayerThread backupAlarmClockPlayerThread = null;
        /**
         * Volatile because player threads clear it through their end listeners while
         * waitForNewTask polls it on the worker thread.
         */
        private volatile boolean isAnyAlarmPlayerActive = false;

        /**
         * The handler is only checked for null and is not kept.
         */
        private AlarmWorkerThread(Context appContext, Handler mainThreadHandler) {
            super(appContext, true);

            if (mainThreadHandler == null)
                throw new IllegalArgumentException("handler == null");
        }

        /**
         * Runs on the player thread. Reports the alarm as stopped without stopping its snooze.
         */
        private void onAlarmClockEnded(PlayAlarmTask task) {
            AppLogger.logWarn("PlayerService.Thread", "alarmClockPlayerThread#onEnd");
            notifyAlarmStopped(task.alarmId, false);
        }

        /**
         * Runs on the player thread. Reports the alarm as stopped without stopping its snooze.
         */
        private void onAlarmPlayerEnded(PlayAlarmTask task) {
            AppLogger.logWarn("PlayerService.Thread", "alarmPlayerThread#onEnd");
            notifyAlarmStopped(task.alarmId, false);
        }

        /**
         * Broadcasts the stop to the app's own package only, then wakes waitForNewTask so it can
         * stop the service once nothing plays.
         */
        private void notifyAlarmStopped(int alarmId, boolean stopSnooze) {
            AppLogger.logWarn("PlayerService.Thread", "notifyAlarmStoppedToAlarmController: alarmId=" + alarmId + ", stopSnooze=" + stopSnooze);
            // The full action is built from "AlarmStopped" through AlarmActions, the same way
            // incoming actions are matched.
            final Intent intent = new Intent(AlarmActions.action(context, "AlarmStopped"));
            // The id is sent as a one-element array, matching the array form used for "AlarmId" by
            // the stop intents.
            intent.putExtra("AlarmId", new int[]{alarmId});
            intent.putExtra("StopSnooze", stopSnooze);
            intent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(intent);

            // Uses the monitor that waitForNextTask waits on, so notifyAll wakes that wait.
            synchronized (this) {
                isAnyAlarmPlayerActive = false;
                notifyAll();
            }
        }

        private void processAlarmTask(PlayAlarmTask task) {

            AppLogger.logWarn("PlayerService.Thread", "processAlarmTask: start");

            // Any previous player is stopped before a new one starts, so at most one alarm sound
            // plays at a time. A failed stop keeps the old reference. Like a stopped clock player,
            // the replaced media player reports no end, which would clear the flag of the new one.
            if (alarmPlayerThread != null) {
                AppLogger.logVerbose("PlayerService.Thread", "Trying alarmPlayerThread.dispose");

                try {
                    alarmPlayerThread.setOnEndListener(null);
                    alarmPlayerThread.requestStop();
                    alarmPlayerThread = null;
                } catch (Exception e) {
                    AppLogger.logVerboseWithThrowable("PlayerService.Thread", "Failed to alarmPlayerThread.dispose", e);
                }
            }

            if (alarmClockPlayerThread != null) {
                AppLogger.logVerbose("PlayerService.Thread", "Trying alarmClockPlayerThread.dispose");

                try {
                    // Its end listener is not cleared. A requested stop already skips it unless
                    // the player also failed.
                    alarmClockPlayerThread.requestStop();
                    alarmClockPlayerThread = null;
                } catch (Exception e) {
                    AppLogger.logVerboseWithThrowable("PlayerService.Thread", "Failed to alarmClockPlayerThread.dispose", e);
                }
            }

            // Do not continue if service is not active. The players above are stopped, so none
            // plays.
            if (!PhoneState.isIdle(context)) {
                // No player was started, and the stopped ones report no end here.
                isAnyAlarmPlayerActive = false;
                return;
            }

            final AlarmPref alarmPref = AlarmPreferences.getAlarm(context, task.alarmId);

            // Set before a player starts, so a player that ends at once clears it again
            isAnyAlarmPlayerActive = true;

            // Modes 2 and 3 are played by the clock player, mode 3 with the beep sound
            if (alarmPref.alarmMode == 2 || alarmPref.alarmMode == 3) {
                // Passing -1 for the hour and minute makes the clock player speak the current time.
                alarmClockPlayerThread = new AlarmClockPlayerThread(context, -1, -1);

                // Ring type 0 plays once. Ring type 1 loops for ringDuration seconds, for example 60
                // gives 60000 ms. Any other value keeps the default, non-looping with no time
                // limit.
                switch (alarmPref.ringType) {
                    case 0:
                        alarmClockPlayerThread.setLooping(false);
                        break;

                    case 1:
                        alarmClockPlayerThread.setLooping(true);
                        // The 1000L keeps the product in long arithmetic.
                        alarmClockPlayerThread.setDuration(alarmPref.ringDuration * 1000L);
                        break;
                }

                alarmClockPlayerThread.setSourceType(alarmPref.alarmMode == 3 ? 1 : 0);
                alarmClockPlayerThread.setVolume(alarmPref.volume);
                alarmClockPlayerThread.setOnEndListener(() -> onAlarmClockEnded(task));
                alarmClockPlayerThread.start();

            } else {
                alarmPlayerThread = new AlarmMediaPlayerThread(context);

                // Mode 1 plays the configured ringtone
                if (alarmPref.alarmMode == 1) {
                    // Any mode other than 1, 2 or 3 leaves the URI null, so the bundled default
                    // sound plays.
                    alarmPlayerThread.setSoundUri(alarmPref.ringtoneUri);
                }

                switch (alarmPref.ringType) {
                    case 0:
                        alarmPlayerThread.setLooping(false);
                        break;

                    case 1:
                        alarmPlayerThread.setLooping(true);
                        alarmPlayerThread.setDuration(alarmPref.ringDuration * 1000L);
                        break;
                }

                alarmPlayerThread.setVolume(alarmPref.volume);
                // Set before start, so even an immediate failure reports the end.
                alarmPlayerThread.setOnEndListener(() -> onAlarmPlayerEnded(task));

                AppLogger.logVerbose("PlayerService.Thread", "Starting alarmPlayerThread");
                alarmPlayerThread.start();
            }
        }

        @Override
        protected Task createTask(Intent intent, int startId) {
            // A null intent, as after a sticky restart, is handed to the base runner unchanged.
            if (intent == null) return super.createTask(null, startId);

            final String action = intent.getAction();
            final String actionId = AlarmActions.parseActionId(action);

            AppLogger.logWarn("PlayerService.Thread", "createTask: action = " + action + ", actionID = " + actionId);

            if ("PlayerAlarm".equals(actionId)) {
                AppLogger.logWarn("PlayerService.Thread", "createTask: Setting up to play alarm");
                // The reader decides which extra holds the ids. Stop intents read "AlarmId"
                // directly.
                final int[] alarmIds = AlarmIntentReader.getAlarmIds(intent);
                // Only the first alarm id is played. This assumes the reader returns at least one
                // id, otherwise indexing throws.
                return new PlayAlarmTask(intent, startId, alarmIds[0]);
            } else if ("PlayerStopAlarm".equals(actionId) || "PlayerStopSnooze".equals(actionId)) {
                final int[] alarmIds = intent.getIntArrayExtra("AlarmId");
                // A stop intent without ids still produces a task, with alarm id -1.
                final int alarmId = alarmIds != null && alarmIds.length > 0 ? alarmIds[0] : -1;
                final boolean stopSnooze = "PlayerStopSnooze".equals(actionId);
                return new StopAlarmTask(intent, startId, alarmId, stopSnooze);
            }

            AppLogger.logDebug("PlayerService.Thread", "ERROR: Unsupported Intent. act=" + action);
            // processTask ignores this task. Its start id still lets waitForNextTask stop the
            // service afterwards.
            return new UnsupportedTask(intent, startId);
        }

        @Override
        protected boolean waitForNextTask(Task currentTask) {
            // Task can be null here
            while (queue.isEmpty()) {
                // With no player active the service tries to stop itself by the current start id.
                // stopSelfResult fails if a newer start came in, and the runner then goes on.
                if (!isAnyAlarmPlayerActive && currentTask != null) {
                    // stopped is set only when the service really stops. Before any task has run,
                    // currentTask is null and the loop keeps waiting.
                    if (stopServiceById(currentTask.startId)) {
                        stopped = true;
                        return true;
                    }
                    return false;
                }

                // Reached while a player is active or before the first task.
                synchronized (this) {
                    // Checked again under the lock, so a task queued after the loop test skips the
                    // wait.
                    if (queue.isEmpty()) {
                        try {
                            // Short waits let the loop check the queue, the player flag and
                            // service activity about four times a second. notifyAlarmStopped can
                            // wake it early.
                            wait(250L);
                        } catch (InterruptedException e) {
                            AppLogger.logVerboseThrowable("PlayerService.Thread", e);
                        }

                        // If the service became inactive while waiting, every player is stopped
                        // here because no further task may arrive to do it. A stopped clock player
                        // runs no end listener, so the flag is cleared here.
                        if (!PhoneState.isIdle(context)) {
                            try {
                                if (backupAlarmClockPlayerThread != null) {
                                    backupAlarmClockPlayerThread.requestStop();
                                    backupAlarmClockPlayerThread = null;
                                }
                            } catch (Exception e) {
                                AppLogger.logVerboseThrowable("PlayerService.Thread", e);
                            }

                            try {
                                if (alarmPlayerThread != null) {
                                    // A stopped media player still runs its end listener. That
                                    // sends the stop broadcast and clears the flag.
                                    alarmPlayerThread.requestStop();
                                    alarmPlayerThread = null;
                                }
                            } catch (Exception e) {
                                AppLogger.logVerboseThrowable("PlayerService.Thread", e);
                            }

                            try {
                                if (alarmClockPlayerThread != null) {
                                    alarmClockPlayerThread.requestStop();
                                    alarmClockPlayerThread = null;
                                    isAnyAlarmPlayerActive = false;
                                }
                            } catch (Exception e) {
                                AppLogger.logVerboseThrowable("PlayerService.Thread", e);
                            }
                        }
                    }
                }
            }

            AppLogger.logVerbose("PlayerService.Thread", "PST: New task found.");
            return false;
        }

        @Override
        protected void processTask(Task task) {
            try {
                if (task instanceof StopAlarmTask) {
                    AppLogger.logWarn("PlayerService.Thread", "processTask: StopAlarmTask found.");

                    // References are kept after requestStop here, and a later play task stops them
                    // again, which has no extra effect.
                    if (alarmPlayerThread != null) {
                        try {
                            // This stop also makes the media player's end listener report the
                            // alarm, with stopSnooze false.
                            alarmPlayerThread.requestStop();
                        } catch (Exception e) {
                            AppLogger.logVerboseWithThrowable("PlayerService.Thread", "Failed to alarmPlayerThread.dispose", e);
                        }
                    }

                    if (alarmClockPlayerThread != null) {
                        try {
                            alarmClockPlayerThread.requestStop();
                        } catch (Exception e) {
                            AppLogger.logVerboseWithThrowable("PlayerService.Thread", "Failed to alarmClockPlayerThread.dispose", e);
                        }
                    }

                    //  notify we have stopped
                    final StopAlarmTask stopAlarmTask = (StopAlarmTask) task;
                    // Sent directly because a stopped media player calls its end listener too. A
                    // stopped clock player skips its listener.
                    notifyAlarmStopped(stopAlarmTask.alarmId, stopAlarmTask.stopSnooze);

                } else if (task instanceof PlayAlarmTask) {
                    AppLogger.logWarn("PlayerService.Thread", "processTask: PlayAlarmTask found.");
                    final PlayAlarmTask playTask = (PlayAlarmTask) task;
                    processAlarmTask(playTask);
                }
            } catch (Exception e) {
                // A failing task is only logged, and the runner continues with the next one.
                AppLogger.logDebugThrowable("PlayerService.Thread", e);
            }
        }

        /**
         * Stops the enclosing service only if startId is still the latest start request.
         */
        protected boolean stopServiceById(int startId) {
            return AlarmPlayerServiceBase.this.stopSelfResult(startId);
        }
    }

    /**
     * Carries only the intent and start id, so the service can still be stopped by that id.
     */
    private static class UnsupportedTask extends Task {
        private UnsupportedTask(Intent intent, int startId) {
            super(intent, startId);
        }
    }

    /**
     * Holds the first id read from the play intent.
     */
    private static class PlayAlarmTask extends Task {
        private final int alarmId;

        private PlayAlarmTask(Intent intent, int startId, int alarmId) {
            super(intent, startId);
            this.alarmId = alarmId;
        }
    }

    private static class StopAlarmTask extends Task {

        /**
         * -1 when the stop intent carried no ids.
         */
        private final int alarmId;
        private final boolean stopSnooze;

        private StopAlarmTask(Intent intent, int startId, int alarmId, boolean stopSnooze) {
            super(intent, startId);
            this.alarmId = alarmId;
            this.stopSnooze = stopSnooze;
        }
    }

    /**
     * Plays the ringtone or default alarm with MediaPlayer and waits on its own monitor for a stop
     * request, completion or the duration limit.
     */
    private static class AlarmMediaPlayerThread extends Thread implements MediaPlayer.OnCompletionListener {

        private final Context context;
        /**
         * Set by the worker before start(). The worker may clear it later to silence a replaced
         * player.
         */
        private OnEndListener onEndListener;

        /**
         * Use this when app needs to ring a ringtone
         */
        private String soundUri = null;

        /**
         * Indicates if the sound should loop
         */
        private boolean looping = false;

        /**
         * Milliseconds after which the alarm stops, 0 for no limit
         */
        private long durationMillis = 0L;

        /**
         * Alarm volume from 0 to 100
         */
        private int volume = 100;

        /**
         * Set to true for breaking playing pattern
         */
        private volatile boolean stopRequested = false;

        private AlarmMediaPlayerThread(Context context) {
            this.context = context;
        }

        private MediaPlayer createMediaPlayer() {
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            final MediaPlayer mp = new MediaPlayer();
            // Audio attributes take effect only if set before prepare, so they go on the new
            // player first.
            mp.setAudioAttributes(audioAttributes);

            // Maps the 0 to 100 volume onto MediaPlayer's 0.0 to 1.0 scale, for example 40 gives
            // 0.4 on both channels.
            mp.setVolume(volume / 100f, volume / 100f);
            return mp;
        }

        /**
         * Request stop of currently running thread.
         */
        private synchronized void requestStop() {
            // Set under the lock that run waits on, so its check-and-wait cannot miss the notify.
            stopRequested = true;
            notifyAll();
        }

        /**
         * Sets a number of milliseconds after which the alarm stops
         *
         * @param millis Number of milliseconds after which the alarm stops
         */
        private void setDuration(long millis) {
            // 0 means no limit.
            durationMillis = millis;
        }

        /**
         * Set sound uri for playing notification
         *
         * @param uri URI of sound file to play or null.
         */
        private void setSoundUri(String uri) {
            soundUri = uri;
        }

        /**
         * Sets a listener to listen end of player.
         *
         * @param listener Listener
         */
        private void setOnEndListener(OnEndListener listener) {
            onEndListener = listener;
        }

        /**
         * Tries the configured URI first and falls back to the bundled default sound. Returns null
         * if both fail, and run then throws on the null player, which is logged.
         */
        private MediaPlayer preparePlayer() {
            // Return MediaPlayer with prepared data.
            MediaPlayer mediaPlayer = null;

            if (soundUri != null) {
                try {
                    mediaPlayer = prepareFromUri(soundUri);
                } catch (Exception e) {
                    AppLogger.logErrorWithThrowable("PS.AlarmPlayerThread", "setup: ERROR. Using default sound.", e);
                }
            }

            if (mediaPlayer == null) {
                try {
                    // The bundled default is also the fallback when the configured URI fails.
                    mediaPlayer = prepareFromResource(context, SoundIds.alarmDefaultSound);
                } catch (Exception e) {
                    AppLogger.logDebugWithThrowable("PS.AlarmPlayerThread", "setup: ERROR at loading resource.", e);
                }
            }

            return mediaPlayer;
        }

        private MediaPlayer prepareFromResource(Context context, int resourceId) throws IOException {
            final MediaPlayer mp = createMediaPlayer();
            mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
            // prepare is synchronous and blocks this player thread, not the worker.
            mp.prepare();
            return mp;
        }

        private MediaPlayer prepareFromUri(String uri) throws IOException {
            final MediaPlayer mp = createMediaPlayer();
            try {
                // Through the context, so content URIs from the ringtone picker open too
                mp.setDataSource(context, Uri.parse(uri));
                mp.prepare();
            } catch (IOException | RuntimeException e) {
                // The caller falls back to the default sound, so this player is released here
                mp.release();
                throw e;
            }
            return mp;
        }

        /**
         * Sets whether the sound should loop.
         *
         * @param looping Flag indicating if the sound should repeat (ring continuously).
         */
        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        /**
         * Sets volume for this player from 0 to 100
         *
         * @param value Volume
         */
        public void setVolume(int value) {
            // Clamps to 0..100, for example -5 becomes 0 and 150 becomes 100.
            this.volume = (value < 0) ? 0 : Math.min(value, 100);
        }

        /**
         * Signals this thread that playing finished.
         */
        @Override
        public synchronized void onCompletion(MediaPlayer mp) {
            // MediaPlayer does not report completion while looping, so a looping player ends only
            // on a stop or the duration.
            notifyAll();
        }

        @Override
        public void run() {
            AppLogger.logWarn("PS.AlarmPlayerThread", "start");

            try {
                // Play
                MediaPlayer mp = preparePlayer();

                mp.setLooping(looping);
                // Registered before start so a completion can wake the wait below.
                mp.setOnCompletionListener(this);
                mp.start();

                try {
                    synchronized (this) {
                        // With duration 0 only completion or requestStop ends the wait. A looping
                        // player without a duration plays until it is stopped. A stop requested
                        // while the player was preparing skips the wait.
                        if (!stopRequested) {
                            if (durationMillis == 0) wait();
                            else wait(durationMillis);
                        }
                    }
                } catch (InterruptedException e) {
                    AppLogger.logVerboseWithThrowable("PS.AlarmPlayerThread", "Interrupted waiting for duration", e);
                } finally {
                    // Let the sound play out a little before releasing the player
                    if (!stopRequested) {
                        AppLogger.logWarn("PS.AlarmPlayerThread", "waiting for end playing");

                        synchronized (this) {
                            try {
                                wait(500L);
                            } catch (InterruptedException e) {
                                AppLogger.logVerboseWithThrowable("PS.AlarmPlayerThread", "Interrupted waiting for end", e);
                            }
                        }
                    }

                    // Release player
                    try {
                        // Released in finally, so a stop, a timeout or an interrupt still frees
                        // the player.
                        mp.release();
                    } catch (Exception e) {
                        AppLogger.logVerboseWithThrowable("PS.AlarmPlayerThread", "Failed to mp.release", e);
                    }
                }
            } catch (Exception e) {
                AppLogger.logErrorThrowable("PS.AlarmPlayerThread", e);
            }

            // Notify listener alarm finished
            try {
                if (onEndListener != null) {
                    // Unlike the clock player, this runs after a requested stop as well as after a
                    // natural end or a failure.
                    onEndListener.onEnd();
                    onEndListener = null;
                }
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable("PS.AlarmPlayerThread", "ERROR at OnEnd", e);
            }
        }
    }

    /**
     * Plays through VoiceClockPlayer, either the beep or the voice notice sound, and ends on
     * player end, error, stop request or duration.
     */
    private static class AlarmClockPlayerThread extends Thread implements VoiceClockPlayer.Listener {

        private final Context context;
        private final VoiceClockPlayer player;

        private final int hour;
        private final int minute;
        private OnEndListener onEndListener;

        // 1 plays the beep sound, otherwise the voice notice is used if enabled
        private int sourceType = 0;

        private boolean looping = false;

        private long durationMillis = 0L;
        private int volume = 100;
        private volatile boolean stopRequested = false;
        /**
         * Separates a real player end from other wake-ups of the untimed wait.
         */
        private volatile boolean endedByPlayer = false;
        /**
         * Set by a player error, which ends the wait like a stop but still runs the end listener.
         */
        private volatile boolean failed = false;

        private AlarmClockPlayerThread(Context context, int hour, int minute) {
            this.context = context;
            this.player = new VoiceClockPlayer(context, 2, new PlayerCallback(context));
            // Alarm usage routes the sound through the alarm stream and its volume.
            player.setUsage(AudioAttributes.USAGE_ALARM);
            player.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Request stop of currently running thread.
         */
        private synchronized void requestStop() {
            // Set under the lock that run waits on, so its check-and-wait cannot miss the notify.
            stopRequested = true;
            notifyAll();
        }

        /**
         * Sets duration in milliseconds
         *
         * @param durationMillis Duration
         */
        private void setDuration(long durationMillis) {
            // 0 means the wait lasts until the player ends or a stop arrives.
            this.durationMillis = durationMillis;
        }

        /**
         * Sets source type for this player
         *
         * @param value Source type
         */
        private void setSourceType(int value) {
            this.sourceType = value;
        }

        /**
         * Sets end listener of this player
         *
         * @param onEndListener On end listener for this player
         */
        private void setOnEndListener(OnEndListener onEndListener) {
            this.onEndListener = onEndListener;
        }

        /**
         * Sets value indicating if this track should play continuously
         *
         * @param value Value
         */
        private void setLooping(boolean value) {
            this.looping = value;
        }

        @Override
        public void onError(VoiceClockPlayer player) {
            try {
                AppLogger.logWarn("PS.ClockPlayerThread", "onError: start");

                // An error is treated as a stop request, but the end listener is still called for
                // it.
                synchronized (this) {
                    // failed lets the end listener run even though stopRequested is set.
                    failed = true;
                    stopRequested = true;
                    notifyAll();
                }
            } catch (Exception e) {
                AppLogger.logDebugWithThrowable("PS.ClockPlayerThread", "onError: ERROR", e);
            }

            AppLogger.logWarn("PS.ClockPlayerThread", "onError: end");
        }

        @Override
        public void onEnd(VoiceClockPlayer player) {
            try {
                AppLogger.logWarn("PS.ClockPlayerThread", "onEnd: start");
                // Volatile and set before notifying, so the waiting thread sees it and skips or
                // leaves the untimed wait.
                endedByPlayer = true;

                synchronized (this) {
                    notifyAll();
                }
            } catch (Exception e) {
                AppLogger.logDebugWithThrowable("PS.ClockPlayerThread", "onEnd: ERROR", e);
            }
        }

        @Override
        public void onPrepared(VoiceClockPlayer player) {

        }

        /**
         * Sets volume for this player from 0 to 100
         *
         * @param value Volume
         */
        public void setVolume(int value) {
            // Clamps to 0..100, for example -5 becomes 0 and 150 becomes 100.
            this.volume = (value < 0) ? 0 : Math.min(value, 100);
        }

        /**
         * Play alarm sound
         */
        @Override
        public void run() {
            AppLogger.logWarn("PS.ClockPlayerThread", "start");

            // Source type 1 always uses the beep. Otherwise a notice sound is set only when
            // enabled in the voice preferences, and none is set when it is not.
            if (sourceType == 1) {
                player.setNoticeSound(SoundIds.alarmNoticeSound);
            } else if (VoicePreferences.isNoticeEnabled(context)) {
                player.setNoticeSound(VoicePreferences.getNoticeSoundId(context));
            }

            player.setRepeat(looping);
            // Maps 0..100 onto 0.0..1.0, for example 75 gives 0.75.
            player.setVolume(volume / 100f);
            // Set before speaking, so end and error callbacks reach this thread.
            player.setListener(this);

            try {
                final long startTime = System.currentTimeMillis();
                AppLogger.logWarn("PS.ClockPlayerThread", "startTime: " + startTime);

                // Either value at -1 speaks the current time instead.
                if (hour > -1 && minute > -1) {
                    player.speakTime(hour, minute);
                } else {
                    player.speakCurrentTime();
                }

                try {
                    try {
                        while (true) {
                            // With a 60000 ms duration, an elapsed time of 59985 ms counts as
                            // done, since 59985 + 20 >= 60000.
                            if (durationMillis != 0) {
                                // Wait duration or stop
                                final long timeElapsedSinceStart = System.currentTimeMillis() - startTime;

                                // we should add extra 20ms, because it cannot be accurate
                                if (timeElapsedSinceStart + 20 >= durationMillis)
                                    break;
                            }

                            // Same monitor as requestStop, onError and onEnd, so their notifyAll
                            // wakes this wait.
                            synchronized (this) {
                                // With a duration set, a player end does not leave the loop. Only
                                // the time limit or a stop does.
                                if (durationMillis == 0) {
                                    // Wait indefinitely, unless the end or a stop came first
                                    if (!endedByPlayer && !stopRequested) wait();

                                    // Player finished on its own
                                    if (endedByPlayer) {
                                        break;
                                    }
                                } else {
                                    // Wait duration
                                    wait(durationMillis - (System.currentTimeMillis() - startTime));

                                    // we should add extra 20ms, because it cannot be accurate
                                    if (System.currentTimeMillis() - startTime + 20 >= durationMillis)
                                        break;
                                }
                            }

                            // MP stopped by external request
                            if (stopRequested) {
                                // Also reached after onError, which sets stopRequested.
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        AppLogger.logWarnThrowable("PS.ClockPlayerThread", e);
                    }

                    // make sure loop is completed
                    player.setRepeat(false);
                } catch (Throwable e) {
                    AppLogger.logErrorThrowable("PS.ClockPlayerThread", e);
                    // A throwable counts as a stop, which suppresses both the wait before release
                    // and the end listener.
                    stopRequested = true;
                }

                // Leaves 250 ms before release only when the end was not requested.
                if (!stopRequested) {
                    AppLogger.logWarn("PS.ClockPlayerThread", "Waiting for release player...");

                    synchronized (this) {
                        try {
                            wait(250L);
                        } catch (InterruptedException e) {
                            AppLogger.logVerboseWithThrowable("PS.ClockPlayerThread", "Interrupted waiting for end", e);
                        }
                    }
                }

                // Release player
                try {
                    // Reached after a stop, a timeout, a natural end or a caught error, so the
                    // player is always released on these paths.
                    player.release();
                } catch (Exception e) {
                    AppLogger.logVerboseWithThrowable("PS.ClockPlayerThread", "Failed to player.release", e);
                }
                AppLogger.logWarn("PS.ClockPlayerThread", "Player released");
            } catch (Throwable e) {
                AppLogger.logErrorThrowable("PS.ClockPlayerThread", e);
            }

            // Notify listener alarm finished
            try {
                // Requested stops skip the listener. A natural end, a timeout or a player error
                // reports the stop from here.
                if (onEndListener != null && (!stopRequested || failed)) {
                    onEndListener.onEnd();
                    onEndListener = null;
                }
            } catch (Throwable e) {
                AppLogger.logErrorWithThrowable("PS.ClockPlayerThread", "ERROR at OnEnd", e);
            }

            AppLogger.logWarn("PS.ClockPlayerThread", "end");
        }
    }

    /**
     * Represents listener to listen end of playing.
     */
    private interface OnEndListener {
        void onEnd();
    }

    /**
     * Supplies the stop screen class that the notification opens.
     */
    protected abstract AlarmController.ClassProvider getClassProvider();

    @Override
    protected AbstractTaskRunner createTaskRunner() {
        return new AlarmWorkerThread(getApplicationContext(), new Handler(Looper.getMainLooper()));
    }

    private void startForegroundAlarm(Intent intent) {
        final Context context = getApplicationContext();
        // The copy keeps the alarm extras for the stop screen.
        final Intent notificationIntent = new Intent(intent);

        notificationIntent.setAction(AlarmActions.action(context, "Alarm"));
        notificationIntent.setClass(context, getClassProvider().getAlarmStopActivity());
        // SINGLE_TOP with CLEAR_TOP reuses a running stop screen instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 5 and FLAG_CANCEL_CURRENT replace any earlier pending intent for this
        // notification. FLAG_IMMUTABLE keeps the receiving app from altering it.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 5, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final String action = AlarmActions.parseActionId(intent.getAction());
        // Play requests use the alarm channel and all other actions use the player channel.
        final String notificationChannel = getString("PlayerAlarm".equals(action) ? StringIds.alarmChannel : StringIds.playerChannel);

        AppLogger.logVerbose("AlarmPlayerService", "startAlarmForegroundService: startForeground: notificationChannel = " + notificationChannel);

        // A failed startForeground is only logged, and the task is still queued.
        try {
            // The media playback type must match a type declared for this service, or newer
            // Android versions refuse the start.
            ServiceCompat.startForeground(this,
                    2,
                    NotificationFactory.buildAlarmNotification(context, notificationChannel, R.drawable.ic_notification, System.currentTimeMillis(), getString(StringIds.alarmNotificationTitle), getString(StringIds.alarmNotificationText), contentIntent),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);

        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("AlarmPlayerService", "Failed to startForeground", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.logVerbose("AlarmPlayerService", "onStartCommand: action = " + (intent != null ? intent.getAction() : null));
        // Runs before the task is queued, so the foreground notification exists before playback
        // starts. A sticky restart's null intent plays nothing and gets no notification.
        if (intent != null) startForegroundAlarm(intent);
        // The base class queues the task for the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
