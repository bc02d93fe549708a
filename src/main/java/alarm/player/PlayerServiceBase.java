/*
 * Runs a foreground service that plays alarms and spoken-time announcements on worker threads,
 * driven by a task runner. Each start command shows the playback notification and hands the intent
 * to the runner. The runner's createTask turns the intent's action id into a play-alarm,
 * stop-alarm, clock, time-signal or no-op task, and processTask starts or stops the matching
 * player thread. The runner and the threads share the clockPlaying and alarmPlaying flags: tasks
 * set them before a thread starts, and end listeners, stop broadcasts or the during-call checks
 * clear them. While the queue is empty, waitForNextTask re-checks every 250 ms, stops players when
 * the phone is busy, and asks the service to stop itself once nothing plays.
 */
package alarm.player;

import android.app.Notification;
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

import app.config.AlarmPref;

import app.alarm2.AlarmController;
import app.alarm2.AlarmActions;

import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalMode;
import app.prefs2.TimeSignalPreferences;
import app.prefs2.TimeSignalSuppressionPrefs;
import app.prefs2.VoicePreferences;

import net.seldatro.android.voiceclock.R;

import service.AbstractTaskRunner;
import app.device.DeviceChecks;
import app.system.PermissionChecker;
import service.PhoneState;
import service.TaskService;

import app.alarm.AlarmIntentReader;
import app.alarm.NotificationFactory;
import app.alarm.AppLogger;

import voice.PlayerCallback;
import voice.VoiceClockPlayer;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply only the class provider, which is used here just to find the activity the
 * notification opens.
 */
public abstract class PlayerServiceBase extends TaskService {

    /**
     * Shared instance the runner's createTask uses to decide whether a time signal may sound now.
     */
    public static final Companion companion = new Companion();

    /**
     * Starts foreground service notification.
     */
    private void startForegroundNotification() {
        Context context = getApplicationContext();
        // Built like a launcher intent, so tapping the notification behaves like tapping the app
        // icon and brings an existing task forward.
        Intent it = new Intent("android.intent.action.MAIN");
        it.setClass(context, getClassProvider().getMainActivity());
        it.addCategory("android.intent.category.LAUNCHER");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 8 with FLAG_UPDATE_CURRENT reuses one pending intent for this launch intent
        // and updates it on each start, and FLAG_IMMUTABLE keeps the receiver from changing it.
        PendingIntent pi = PendingIntent.getActivity(context, 8, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AppLogger.logVerbose("PlayerService", "startClockForegroundService: startForeground");
        try
        {
            String title =
                getString(R.string.player_notification_title);
            int iconId = R.drawable.ic_notification;
            long when = System.currentTimeMillis();
            String what =
                getString(R.string.player_notification_ticker);
            String message =
                getString(R.string.player_notification_text);
            Notification notification = NotificationFactory.buildNotification(
                context,
                title,
                iconId,
                when,
                what,
                message,
                pi
            );
            // Notification id 1 is the same on every call, so repeated starts replace one
            // notification, and the type declares the service as media playback. A failure is only
            // logged, and the command still goes on to the runner.
            ServiceCompat.startForeground(this, 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
        catch (Exception e)
        {
            AppLogger.logErrorWithThrowable("PlayerService", "Failed to startForeground", e);
        }
    }

    @Override
    protected AbstractTaskRunner createTaskRunner() {
        Context applicationContext = getApplicationContext();
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        return new TaskRunner(applicationContext, handler);
    }

    /**
     * Gives the main activity class for the notification's launch intent.
     */
    protected abstract AlarmController.ClassProvider getClassProvider();

    @Override
    public int onStartCommand(Intent intent, int i, int i_1) {
        // A sticky restart passes a null intent, which the runner handles as a task doing nothing.
        final String action = intent != null ? intent.getAction() : null;
        AppLogger.logVerbose("PlayerService", "onStartCommand: action = " + action);

        // Foreground status is requested on every command before the intent is passed on to the
        // runner.
        startForegroundNotification();

        return super.onStartCommand(intent, i, i_1);
    }

    /**
     * Plays one alarm tone on its own thread. It loads the chosen tone or the bundled default,
     * starts it, blocks until completion, a stop request or the set duration, releases the player
     * and then calls the end listener. Tone, looping and duration are read near the start of run,
     * so they must be set before start. The end listener is read only after playback, so the
     * runner can still remove it from a running thread.
     */
    private static final class AlarmPlayerThread extends Thread implements MediaPlayer.OnCompletionListener {
        /**
         * Loader for the players; it holds no state and is shared by all tone threads.
         */
        public static final PlayerFactory companion = new PlayerFactory();

        private final Context context;

        /**
         * Tone URI from the alarm settings; null makes createPlayer use the bundled default sound.
         */
        private String alarmTone;

        /**
         * Passed to MediaPlayer.setLooping. A looping player reports no completion, so only the
         * duration or a stop ends it.
         */
        private boolean looping;

        /**
         * Zero waits with no time limit; any other value caps the wait in milliseconds.
         */
        private long durationMillis;

        /**
         * Set by requestStop; run reads it after the wait to skip the grace period before release.
         */
        private volatile boolean stopRequested;

        /**
         * Called on this thread after playback and release; the runner sets it to null so a
         * replaced thread reports nothing.
         */
        private OnEndListener onEndListener;

        /**
         * Guards the end condition that run waits on and that onCompletion and requestStop signal.
         */
        private final ReentrantLock lock = new ReentrantLock();

        private final Condition endCondition;

        public static final class PlayerFactory {
            private PlayerFactory() {
            }

            /**
             * Static entry points that take the factory explicitly; they pass on any failure of
             * setDataSource or prepare to the caller.
             */
            public static final MediaPlayer loadResourceFrom(PlayerFactory factory, Context context, int sfx) throws IOException {
                return factory.loadResource(context, sfx);
            }

            public static final MediaPlayer loadPathFrom(PlayerFactory factory, Context context, String toneUri) throws IOException {
                return factory.loadPath(context, toneUri);
            }

            private final MediaPlayer newMediaPlayer() {
                // Alarm usage sends playback to the alarm stream, so its loudness follows the
                // alarm volume rather than the media volume.
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build();
                MediaPlayer player = new MediaPlayer();
                player.setAudioAttributes(audioAttributes);
                return player;
            }

            private final MediaPlayer loadResource(Context context, int sfx) throws IOException {
                MediaPlayer player = newMediaPlayer();
                // Builds an android.resource URI from the package name and the raw resource id, so
                // the bundled sound opens through the same context-based data source as a picked
                // tone.
                player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + sfx));
                // prepare blocks until the sound is ready; the loaders are called from run, so
                // this blocks the player thread and not the caller of start.
                player.prepare();
                return player;
            }

            private final MediaPlayer loadPath(Context context, String toneUri) throws IOException {
                MediaPlayer player = newMediaPlayer();
                try {
                    // Through the context, so content URIs from the ringtone picker open too
                    player.setDataSource(context, Uri.parse(toneUri));
                    player.prepare();
                } catch (IOException | RuntimeException e) {
                    // The caller falls back to the default sound, so this player is released here
                    player.release();
                    throw e;
                }
                return player;
            }
        }

        public AlarmPlayerThread(Context context) {
            super();
            this.context = context;
            this.endCondition = this.lock.newCondition();
        }

        /**
         * Tries the configured tone first, then the bundled default. It returns null when both
         * fail, and run then skips playback but still calls the end listener.
         */
        private final MediaPlayer createPlayer() {
            MediaPlayer mp = null;
            if (this.alarmTone != null) {
                try {
                    PlayerFactory playerFactory = companion;
                    String str = this.alarmTone;
                    mp = PlayerFactory.loadPathFrom(playerFactory, this.context, str);
                } catch (Exception e) {
                    AppLogger.logErrorWithThrowable("PS.AlarmPlayerThread", "setup: ERROR. Using default sound.", e);
                }
            }
            // Also reached when no tone was set, so alarms without a picked tone play the default.
            if (mp == null) {
                try {
                    MediaPlayer playerFrom = PlayerFactory.loadResourceFrom(companion, this.context, R.raw.alarm_default);
                    mp = playerFrom;
                } catch (Exception e2) {
                    AppLogger.logDebugWithThrowable("PS.AlarmPlayerThread", "setup: ERROR at loading resource.", e2);
                }
            }
            return mp;
        }

        /**
         * Marks the stop and wakes run from either of its waits; calling it again only signals
         * again.
         */
        public final synchronized void requestStop() {
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                this.stopRequested = true;
                this.endCondition.signalAll();
            } finally {
                reentrantLock.unlock();
            }
        }

        public final void setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        public final void setToneUri(String tone) {
            this.alarmTone = tone;
        }

        public final void setOnEndListener(OnEndListener l) {
            this.onEndListener = l;
        }

        public final void setLooping(boolean looping) {
            this.looping = looping;
        }

        /**
         * MediaPlayer calls this when a non-looping tone finishes; it wakes run so release follows
         * without waiting out the duration.
         */
        @Override // android.media.MediaPlayer.OnCompletionListener
        public void onCompletion(MediaPlayer mp) {
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                this.endCondition.signalAll();
            } finally {
                reentrantLock.unlock();
            }
        }

        /**
         * The outer catch keeps a failed setup or start from skipping the end listener below, so
         * the runner still learns that the alarm is over.
         */
        @Override
        public void run() {
            AppLogger.logWarn("PS.AlarmPlayerThread", "start");
            try {
                MediaPlayer mp = createPlayer();
                if (mp != null) {
                    // The completion listener is registered before start, so even a very short
                    // tone wakes the wait.
                    mp.setLooping(this.looping);
                    mp.setOnCompletionListener(this);
                    mp.start();
                    try {
                        ReentrantLock reentrantLock = this.lock;
                        reentrantLock.lock();
                        try {
                            // Zero waits until onCompletion or requestStop signals; otherwise the
                            // wait lasts at most the duration, so a looping tone with a duration
                            // of 30000 ends after 30 s.
                            if (this.durationMillis == 0) {
                                this.endCondition.await();
                            } else {
                                this.endCondition.await(this.durationMillis, TimeUnit.MILLISECONDS);
                            }
                        } finally {
                            reentrantLock.unlock();
                        }
                    } catch (InterruptedException e) {
                        AppLogger.logVerboseWithThrowable("PS.AlarmPlayerThread", "Interrupted waiting for duration", e);
                    } finally {
                        // Give the player a moment to finish unless playback was stopped on purpose.
                        if (!this.stopRequested) {
                            AppLogger.logWarn("PS.AlarmPlayerThread", "waiting for end playing");
                            ReentrantLock reentrantLock2 = this.lock;
                            reentrantLock2.lock();
                            try {
                                // Waits at most 500 ms; a completion signal during this time ends
                                // the wait early.
                                this.endCondition.await(500, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                AppLogger.logVerboseWithThrowable("PS.AlarmPlayerThread", "Interrupted waiting for end", e);
                            } finally {
                                reentrantLock2.unlock();
                            }
                        }

                        try {
                            // Released in the finally block so the player is freed even when a
                            // wait was interrupted.
                            mp.release();
                        } catch (Exception e) {
                            AppLogger.logVerboseWithThrowable("PS.AlarmPlayerThread", "Failed to mp.release", e);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logErrorThrowable("PS.AlarmPlayerThread", e);
            }

            // Unlike the voice thread, this listener also runs after requestStop unless the runner
            // removed it first, so a stopped tone still broadcasts its stop and clears
            // alarmPlaying.
            try {
                OnEndListener onEndListener = this.onEndListener;
                if (onEndListener != null) {
                    onEndListener.onEnd();
                    this.onEndListener = null;
                }
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable("PS.AlarmPlayerThread", "ERROR at OnEnd", e);
            }

            AppLogger.logWarn("PS.AlarmPlayerThread", "end");
        }
    }

    /**
     * Speaks a time through VoiceClockPlayer on its own thread, waits for the speech to end, a
     * stop, an error or the duration, then releases the player. The flags below record how the
     * wait ended and decide whether the end listener runs.
     */
    private static final class ClockPlayerThread extends Thread implements VoiceClockPlayer.Listener {
        public static final Companion companion = new Companion();

        private final Context context;

        /**
         * Created in the constructor, so the setters can configure it before start; it is released
         * at the end of run.
         */
        private final VoiceClockPlayer player;

        private final ReentrantLock lock = new ReentrantLock();

        private final Condition endCondition;

        /**
         * Hour and minute to speak; a negative value in either makes run speak the current time
         * instead.
         */
        private final int hour;

        private final int minute;

        /**
         * Zero waits for the speech to end. A positive value keeps the wait going until that many
         * milliseconds after the start, whatever the speech does.
         */
        private long durationMillis;

        private boolean repeat;

        /**
         * Mode 1 uses the bundled alarm notice sound; any other value uses the notice sound from
         * the voice settings when that notice is enabled.
         */
        private int mode;

        /**
         * Set by stopPlayback, onError or a failing wait. It ends the wait and skips the 250 ms
         * release wait, and without failed it also suppresses the end listener.
         */
        private volatile boolean stopped;

        /**
         * Set by onEnd; only the wait without a duration breaks on it.
         */
        private volatile boolean completed;

        /**
         * Set only by onError, so an error still lets the end listener run.
         */
        private volatile boolean failed;

        private OnEndListener onEndListener;

        public static final class Companion {
            private Companion() {
            }
        }

        public ClockPlayerThread(Context context, int hour, int minute) {
            super();
            this.context = context;
            this.player = new VoiceClockPlayer(context, 1, new PlayerCallback(this.context));
            this.endCondition = this.lock.newCondition();
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Start needs no handling; run reacts only to the end and error callbacks.
         */
        @Override
        public void onStart(VoiceClockPlayer player) {
        }

        /**
         * A player error ends the run loop like a stop, but the end listener still runs, so the
         * caller's playing flag is cleared.
         */
        @Override
        public void onError(VoiceClockPlayer player) {
            try {
                AppLogger.logWarn("PS.ClockPlayerThread", "onError: start");
                ReentrantLock reentrantLock = this.lock;
                reentrantLock.lock();
                try {
                    this.failed = true;
                    this.stopped = true;
                    this.endCondition.signalAll();
                } finally {
                    reentrantLock.unlock();
                }
            } catch (Exception e) {
                AppLogger.logDebugWithThrowable("PS.ClockPlayerThread",
                    "onError: ERROR", e);
            }

            AppLogger.logWarn("PS.ClockPlayerThread", "onError: end");
        }

        @Override
        public void onEnd(VoiceClockPlayer player) {
            try {
                AppLogger.logWarn("PS.ClockPlayerThread", "onEnd: start");
                // Set before signalling so that run finds the reason when it wakes or checks
                // before waiting.
                this.completed = true;
                ReentrantLock reentrantLock = this.lock;
                reentrantLock.lock();
                try {
                    endCondition.signalAll();
                } finally {
                    reentrantLock.unlock();
                }
            } catch (Exception e) {
                AppLogger.logDebugWithThrowable("PS.ClockPlayerThread", "onEnd: ERROR", e);
            }
        }

        /**
         * Wakes run from either wait and makes it release the player without the 250 ms wait.
         */
        public final void stopPlayback() {
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                this.stopped = true;
                this.endCondition.signalAll();
            } finally {
                reentrantLock.unlock();
            }
        }

        /**
         * Selects the audio usage of the voice player; the loudness is set by setVolumePercent.
         */
        public final void setUsage(int usage) {
            this.player.setUsage(usage);
        }

        public final void setVolumePercent(int percent) {
            // For example, 80 becomes a volume of 0.8f; the division is done in floating point, so
            // 55 keeps 0.55 instead of dropping to 0.
            this.player.setVolume(percent / 100.0f);
        }

        /**
         * Fade-in value passed straight to the voice player; the runner uses 2 in both places it
         * builds a thread.
         */
        public final void setFadeIn(int i) {
            this.player.setFadeIn(i);
        }

        public final void setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        public final void setMode(int mode) {
            this.mode = mode;
        }

        public final void setOnEndListener(OnEndListener l) {
            this.onEndListener = l;
        }

        /**
         * True makes the spoken time repeat until the duration or a stop ends it.
         */
        public final void setRepeat(boolean repeat) {
            this.repeat = repeat;
        }

        @Override
        public void run() {
            AppLogger.logWarn("PS.ClockPlayerThread", "start");
            // Mode 1, used for alarm mode 3, always gets the bundled alarm notice. Otherwise a
            // notice plays only when it is enabled in the voice settings, with its configured
            // sound id.
            if (this.mode == 1) {
                this.player.setNoticeSound(R.raw.alarm_notice);
            } else if (VoicePreferences.isNoticeEnabled(this.context)) {
                this.player.setNoticeSound(VoicePreferences.getNoticeSoundId(this.context));
            }

            // Repeat and listener are applied on the player thread just before speaking, after all
            // setters have run.
            this.player.setRepeat(this.repeat);
            this.player.setListener(this);

            try {
                // All duration checks measure elapsed time from this moment, so the time spent
                // starting the speech counts toward the duration.
                long startTime = System.currentTimeMillis();
                AppLogger.logInfoWithCallback("PS.ClockPlayerThread", () -> "startTime: " + startTime);

                // Clock tasks pass their stored time; alarm threads pass -1 and so speak the time
                // at the moment of playback.
                if (this.hour > -1 && this.minute > -1) {
                    this.player.speakTime(this.hour, this.minute);
                } else {
                    this.player.speakCurrentTime();
                }

                try {
                    try {
                        ReentrantLock reentrantLock = this.lock;
                        reentrantLock.lock();
                        try {
                            // Wait until playback ends, is stopped, or the duration (with 20 ms slack) has elapsed.
                            while (this.durationMillis == 0L || System.currentTimeMillis() - startTime + 20 < this.durationMillis) {
                                if (this.durationMillis == 0) {
                                    // An end or a stop signalled before this wait is not lost
                                    if (!this.completed && !this.stopped) this.endCondition.await();
                                    if (this.completed) {
                                        break;
                                    }
                                } else {
                                    // Waits only for the time still left. For example, a duration
                                    // of 30000 with 12000 ms elapsed gives 18000; a signal or an
                                    // early wakeup returns sooner and the loop re-checks.
                                    this.endCondition.await(this.durationMillis - (System.currentTimeMillis() - startTime), TimeUnit.MILLISECONDS);
                                    // The 20 ms slack ends the wait when less than 20 ms remains:
                                    // 29985 ms elapsed of 30000 gives 30005, so the loop breaks
                                    // instead of waiting 15 ms more.
                                    if (System.currentTimeMillis() - startTime + 20 >= this.durationMillis) {
                                        break;
                                    }
                                }
                                // A stop, or an error, which also sets stopped, leaves the loop in
                                // either mode.
                                if (this.stopped) {
                                    break;
                                }
                            }
                        } finally {
                            reentrantLock.unlock();
                        }
                    } catch (InterruptedException e) {
                        AppLogger.logWarnThrowable("PS.ClockPlayerThread", e);
                    }
                    // Turns repeat off after the wait so the voice player starts no further round;
                    // this also runs after an interrupted wait.
                    this.player.setRepeat(false);
                } catch (Throwable e) {
                    AppLogger.logErrorThrowable("PS.ClockPlayerThread", e);
                    // Any other failure counts as a stop, which skips the grace wait before
                    // release.
                    this.stopped = true;
                }

                // Waits up to 250 ms for the player to finish after repeat was turned off; a stop
                // skips this wait.
                if (!this.stopped) {
                    AppLogger.logWarn("PS.ClockPlayerThread", "Waiting for release player...");
                    ReentrantLock reentrantLock2 = this.lock;
                    reentrantLock2.lock();

                    try {
                        this.endCondition.await(250L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        AppLogger.logVerboseWithThrowable("PS.ClockPlayerThread", "Interrupted waiting for end", e);
                    } finally {
                        reentrantLock2.unlock();
                    }
                }

                try {
                    // A release failure is only logged, so the end listener below still gets its
                    // chance to run.
                    this.player.release();
                } catch (Exception e) {
                    AppLogger.logVerboseWithThrowable("PS.ClockPlayerThread", "Failed to player.release", e);
                }

                AppLogger.logWarn("PS.ClockPlayerThread", "Player released");
            } catch (Throwable e) {
                AppLogger.logErrorThrowable("PS.ClockPlayerThread", e);
            }

            try {
                // The end listener runs only when playback was not stopped, or ended in an error.
                // Callers that stop the thread must do their own cleanup, since the listener will
                // not clear their state.
                if (this.onEndListener != null && (!this.stopped || this.failed)) {
                    OnEndListener onEndListener = this.onEndListener;
                    onEndListener.onEnd();
                    this.onEndListener = null;
                }
            } catch (Throwable e) {
                AppLogger.logErrorWithThrowable("PS.ClockPlayerThread", "ERROR at OnEnd", e);
            }

            AppLogger.logWarn("PS.ClockPlayerThread", "end");
        }
    }

    /**
     * Carries the hour and minute taken when the task was created, so a clock request speaks the
     * time at which it was made, even if it starts later.
     */
    private static class ClockTask extends AbstractTaskRunner.Task {

        private final int hour;

        private final int minute;

        public ClockTask(Intent intent, int i, int hour, int minute) {
            super(intent, i);
            this.hour = hour;
            this.minute = minute;
        }

        public final int getHour() {
            return this.hour;
        }

        public final int getMinute() {
            return this.minute;
        }
    }

    /**
     * Holds the check for whether a scheduled time signal should sound now.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Each blocking check logs why and returns false; the order is screen state, suppression
         * window, call state, then silent mode.
         */
        private final boolean evaluateTimeSignal(Context context) {
            // When isSleepModeDisabled is true, a screen that is off blocks the signal.
            boolean disabled = TimeSignalPreferences.isSleepModeDisabled(context);
            if (disabled && !PermissionChecker.isScreenOn(context)) {
                AppLogger.logWarn("PlayerService", "needsPlayTimeSignal: Screen off");
                return false;
            } else {
                Calendar calendar = Calendar.getInstance();
                // The suppression window is checked against the current hour of day and minute.
                if (TimeSignalSuppressionPrefs.isInSuppressionTime(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))) {
                    AppLogger.logWarn("PlayerService", "needsPlayTimeSignal: isInTimeSignalSuppressionTime");
                    return false;
                } else {
                    boolean activeMode = TimeSignalPreferences.isEnabledOnCall(context);
                    // The during-call setting lets the signal play even when the phone is not
                    // idle.
                    if (activeMode || PhoneState.isIdle(context)) {
                        // Silent mode blocks only when the respect-silent-mode setting is on; for
                        // example, with the setting off and the phone silent, the result is true.
                        return !TimeSignalPreferences.isRespectSilentMode(context) || !DeviceChecks.isSilentMode(context);
                    }

                    AppLogger.logWarn("PlayerService", "needsPlayTimeSignal: Phone is not idle");
                    return false;
                }
            }
        }

        /**
         * Static wrapper the runner calls through the shared companion instance.
         */
        public static final boolean needsTimeSignal(Companion companion, Context context) {
            return companion.evaluateTimeSignal(context);
        }
    }

    /**
     * Task with no action; processTask ignores it, so the runner just goes back to waiting and may
     * stop the service.
     */
    private static final class NoOpTask extends AbstractTaskRunner.Task {
        public NoOpTask(Intent intent, int i) {
            super(intent, i);
        }
    }

    /**
     * Called on the player thread after playback ends, not on the main thread.
     */
    private interface OnEndListener {
        void onEnd();
    }

    /**
     * Carries a single alarm id, the first one read from the intent.
     */
    private static final class PlayAlarmTask extends AbstractTaskRunner.Task {

        private final int alarmId;

        public PlayAlarmTask(Intent intent, int requestId, int alarmId) {
            super(intent, requestId);
            this.alarmId = alarmId;
        }

        public final int getAlarmId() {
            return this.alarmId;
        }
    }

    /**
     * Runs tasks in order and owns all player threads. Its fields are written by processTask, by
     * end listeners on player threads and by the idle wait, which is why the playing flags are
     * volatile.
     */
    private final class TaskRunner extends AbstractTaskRunner {
        private final ReentrantLock queueLock;
        private final Condition queueCondition;

        /**
         * True from the start of a clock or time-signal task until its end listener or the in-call
         * stop clears it; widget taps are ignored while it is true.
         */
        private volatile boolean clockPlaying;
        /**
         * True while an alarm sounds; cleared by broadcastAlarmStopped or the in-call stop.
         */
        private volatile boolean alarmPlaying;
        /**
         * Id of the last alarm started, -1 before any; a widget tap stops this alarm.
         */
        private int alarmId = -1;
        /**
         * Threads of the current alarm: the tone thread or, for voice alarms, a clock thread.
         */
        private AlarmPlayerThread alarmPlayerThread;
        private ClockPlayerThread clockPlayerThread;
        /**
         * Thread for clock and time-signal announcements, kept apart from the alarm threads so
         * each kind can be stopped on its own.
         */
        private ClockPlayerThread clockPlayerThreadNext;

        public TaskRunner(Context context, Handler handler) {
            super(context, false);
            this.queueLock = new ReentrantLock();
            this.queueCondition = this.queueLock.newCondition();
            // The handler is checked for null but is not kept.
            if (handler == null) {
                throw new IllegalArgumentException("handler == null".toString());
            }
        }

        /**
         * Captures the time at task creation, so the clock speaks the time of the request.
         */
        private final ClockTask createClockTask(Intent intent, int requestId) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            return new ClockTask(intent, requestId, hour, minute);
        }

        /**
         * Same as createClockTask, but the TimeSignalTask type makes processTask use the
         * time-signal audio settings.
         */
        private final TimeSignalTask createTimeSignalTask(Intent intent, int requestId) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            return new TimeSignalTask(intent, requestId, hour, minute);
        }

        /**
         * Tells the alarm side which alarm stopped and whether its snooze ends too, then clears
         * alarmPlaying and wakes waitForNextTask, which may then stop the service.
         */
        private final void broadcastAlarmStopped(int alarmId, boolean stopSnooze) {
            AppLogger.logInfoWithCallback(
                "PlayerService",
                () -> "notifyAlarmStoppedToAlarmController: alarmId=" + alarmId + ", stopSnooze=" + stopSnooze
            );

            Intent intent = new Intent(AlarmActions.action(context, "AlarmStopped"));
            // The id is sent as a one-element array under AlarmId.
            intent.putExtra("AlarmId", new int[]{alarmId});
            intent.putExtra("StopSnooze", stopSnooze);
            // Limited to this app's package, so only its own receivers get the broadcast.
            intent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(intent);

            // The flag changes and the signal is sent under the queue lock, the same lock
            // waitForNextTask waits on.
            ReentrantLock reentrantLock = this.queueLock;
            reentrantLock.lock();
            try {
                this.alarmPlaying = false;
                this.queueCondition.signalAll();
            } finally {
                reentrantLock.unlock();
            }
        }

        /**
         * Any running alarm or alarm voice thread is stopped first so two alarms never sound at
         * once; a replaced thread reports no end, which would clear alarmPlaying of the new one.
         * If the phone is not idle nothing new starts, alarmPlaying is cleared and alarmId keeps
         * its earlier value.
         */
        private final void processAlarmTask(PlayAlarmTask task) {
            AppLogger.logWarn("PlayerService", "processAlarmTask: start");
            if (this.alarmPlayerThread != null) {
                AppLogger.logVerbose("PlayerService", "Trying alarmPlayerThread.dispose");
                try {
                    AlarmPlayerThread playerThread = this.alarmPlayerThread;
                    playerThread.setOnEndListener(null);
                    playerThread.requestStop();
                    this.alarmPlayerThread = null;
                } catch (Exception e) {
                    AppLogger.logVerboseWithThrowable("PlayerService", "Failed to alarmPlayerThread.dispose", e);
                }
            }

            if (this.clockPlayerThread != null) {
                AppLogger.logVerbose("PlayerService", "Trying alarmClockPlayerThread.dispose");
                try {
                    ClockPlayerThread playerThread = this.clockPlayerThread;
                    playerThread.stopPlayback();
                    this.clockPlayerThread = null;
                } catch (Exception e2) {
                    AppLogger.logVerboseWithThrowable(
                        "PlayerService",
                        "Failed to alarmClockPlayerThread.dispose",
                        e2
                    );
                }
            }

            // Alarms do not sound while the phone is busy; a thread replaced above is not reported
            // as stopped in that case.
            if (!PhoneState.isIdle(context)) {
                this.alarmPlaying = false;
                return;
            }

            // Alarm modes 2 and 3 speak the time with alarm usage; every other mode plays a tone.
            AlarmPref alarm = AlarmPreferences.getAlarm(context, task.getAlarmId());
            if (alarm.alarmMode == 2 || alarm.alarmMode == 3) {
                ClockPlayerThread player = new ClockPlayerThread(context, -1, -1);
                this.clockPlayerThread = player;
                player.setUsage(AudioAttributes.USAGE_ALARM);
                // Fade-in 2, the same value clock announcements use.
                player.setFadeIn(2);

                int ringType = alarm.ringType;
                // Ring type 1 repeats for ringDuration seconds; for example, 30 becomes 30000 ms.
                // Type 0 plays once and ends on completion. Other values keep the thread defaults
                // of no repeat and no time limit.
                if (ringType != 0) {
                    if (ringType == 1) {
                        player.setRepeat(true);
                        player.setDurationMillis(alarm.ringDuration * 1000L);
                    }
                } else {
                    player.setRepeat(false);
                }

                // Mode 3 maps to the bundled alarm notice; mode 2 uses the notice from the voice
                // settings.
                player.setMode(alarm.alarmMode == 3 ? 1 : 0);
                player.setOnEndListener(new OnEndListener() {
                    @Override
                    public void onEnd() {
                        AppLogger.logWarn("PlayerService", "alarmClockPlayerThread#onEnd");
                        broadcastAlarmStopped(task.getAlarmId(), false);
                    }
                });
            } else {
                AlarmPlayerThread player = new AlarmPlayerThread(context);
                this.alarmPlayerThread = player;
                // Only mode 1 sets a picked tone; other modes leave it null and play the default
                // sound.
                if (alarm.alarmMode == 1) {
                    player.setToneUri(alarm.ringtoneUri);
                }

                int ringType = alarm.ringType;
                // Same ring types as the voice branch: 1 loops for ringDuration seconds and 0
                // plays once until completion.
                if (ringType != 0) {
                    if (ringType == 1) {
                        player.setLooping(true);
                        player.setDurationMillis(alarm.ringDuration * 1000L);
                    }
                } else {
                    player.setLooping(false);
                }

                player.setOnEndListener(new OnEndListener() {
                  @Override
                  public void onEnd() {
                      AppLogger.logWarn("PlayerService", "alarmPlayerThread#onEnd");
                      broadcastAlarmStopped(task.getAlarmId(), false);
                  }
                });
                AppLogger.logVerbose("PlayerService", "Starting alarmPlayerThread");
            }

            // Picks the thread built above; the state is marked playing before the start, so a
            // thread that ends at once clears it again.
            Thread thread = alarm.alarmMode == 2 || alarm.alarmMode == 3 ? this.clockPlayerThread : this.alarmPlayerThread;
            this.alarmPlaying = true;
            this.alarmId = task.getAlarmId();
            thread.start();
        }

        @Override
        protected AbstractTaskRunner.Task createTask(Intent intent, int i) {
            // A null intent skips action parsing and goes to the base runner.
            if (intent == null) {
                return super.createTask(null, i);
            }

            final String action = intent.getAction();
            // The branches below compare this id with fixed request names.
            final String id = AlarmActions.parseActionId(action);
            AppLogger.logInfoWithCallback(
                "PlayerService",
                () -> "createTask: action = " + action + ", actionID = " + id
            );

                // A widget tap is ignored while the clock speaks, stops the current alarm while
                // one sounds, and otherwise speaks the time.
                if ("PlayerWidgetIsClicked".equals(id))
            {
                if (clockPlaying)
                {
                    AppLogger.logWarn("PlayerService", "createTask: isClockPlaying");
                    return new NoOpTask(intent, i);
                }
                else if (alarmPlaying)
                {
                    AppLogger.logWarn("PlayerService", "createTask: isAlarmPlaying");
                    // Stops the last started alarm without ending its snooze.
                    return new StopAlarmTask(intent, i, this.alarmId, false);
                }
                else
                {
                    AppLogger.logWarn("PlayerService", "createTask: Setting up to play clock");
                    return createClockTask(intent, i);
                }
            }
            else if (!"PlayerAlarm".equals(id))
            {
                // Neither a play nor a stop request: only time signals are handled, and any other
                // action becomes a no-op.
                if (!"PlayerStopAlarm".equals(id) && !"PlayerStopSnooze".equals(id))
                {
                    if ("TimeSignal".equals(id))
                    {
                        // Settings, screen, call and silent checks run when the intent is read,
                        // not when the task runs.
                        if (!Companion.needsTimeSignal(PlayerServiceBase.companion, context))
                        {
                            AppLogger.logWarn("PlayerService", "createTask: Time signal disabled");
                            return new NoOpTask(intent, i);
                        }
                        else if (clockPlaying) {
                             AppLogger.logWarn("PlayerService", "createTask: isClockPlaying");
                        }
                        else
                        {
                            if (alarmPlaying)
                            {
                                AppLogger.logWarn("PlayerService", "createTask: isAlarmPlaying");
                                // Alarms take priority, so the signal is dropped while one sounds.
                                return new NoOpTask(intent, i);
                            }

                            AppLogger.logWarn("PlayerService", "createTask: Setting up to play clock");
                        }

                        return createTimeSignalTask(intent, i);
                    }
                    else
                    {
                        AppLogger.logVerboseWithCallback(
                            "PlayerService",
                            () -> "ERROR: Unsupported Intent. act=" + action
                        );

                        return new NoOpTask(intent, i);
                    }
                }
                else
                {
                    // Both stop actions use this task; only PlayerStopSnooze also ends the snooze.
                    boolean stopSnooze = "PlayerStopSnooze".equals(id);
                    int[] alarmIds = intent.getIntArrayExtra("AlarmId");
                    int alarmId = -1;
                    // A missing or empty id array gives -1.
                    if (alarmIds != null && alarmIds.length != 0) {
                        alarmId = alarmIds[0];
                    }

                    return new StopAlarmTask(intent, i, alarmId, stopSnooze);
                }
            }
            else
            {
                AppLogger.logWarn("PlayerService", "createTask: Setting up to play alarm");
                int[] alarmIds = AlarmIntentReader.getAlarmIds(intent);
                // Only the first alarm id is played.
                return new PlayAlarmTask(intent, i, alarmIds[0]);
            }
        }

        /**
         * stopSelfResult stops the service only if the start id is the newest start request, so a
         * later start keeps it running.
         */
        protected boolean stopServiceSelf(int i) {
            return PlayerServiceBase.this.stopSelfResult(i);
        }

        @Override
        protected boolean waitForNextTask(AbstractTaskRunner.Task lastTask) {
            // Loops until a task is queued; returns true only after the service has agreed to
            // stop.
            while (this.queue.isEmpty()) {
                boolean playing = clockPlaying || alarmPlaying;
                // Stops only when nothing plays and at least one task has run, since stopping
                // needs that task's start id.
                if (!playing && lastTask != null) {
                    AppLogger.logWarn("PlayerService", "PST: Stopping if service is in idle state.");
                    // On true, the stopped flag is set before returning; on false, a newer start
                    // is pending and the method returns without stopping.
                    if (this.stopServiceSelf(lastTask.startId)) {
                        AppLogger.logWarn("PlayerService", "PST: Service will be stopped.");
                        this.stopped = true;
                        return true;
                    } else {
                        AppLogger.logWarn("PlayerService", "PST: Service will not be stopped.");
                        return false;
                    }
                }

                AppLogger.logWarn("PlayerService", "PST: Waiting for next task...");
                ReentrantLock reentrantLock = this.queueLock;
                reentrantLock.lock();

                try {
                    if (this.queue.isEmpty()) {
                        try {
                            // Waits at most 250 ms, so the playing flags and call state are
                            // re-checked about four times a second even without a signal.
                            this.queueCondition.await(250L, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            AppLogger.logVerboseThrowable("PlayerService", e);
                        }

                        // Stop playback while the phone is busy; the clock goes on when the
                        // during-call setting let it start. A stopped clock or alarm voice thread
                        // runs no end listener, so clockPlaying or alarmPlaying is cleared here.
                        if (!PhoneState.isIdle(context)) {
                            try {
                                ClockPlayerThread playerThreadNxt = this.clockPlayerThreadNext;
                                // Clock announcements end during a call unless the during-call
                                // setting allows them.
                                if (playerThreadNxt != null && !TimeSignalPreferences.isEnabledOnCall(context)) {
                                    playerThreadNxt.stopPlayback();
                                    this.clockPlayerThreadNext = null;
                                    this.clockPlaying = false;
                                }
                            } catch (Exception e) {
                                AppLogger.logVerboseThrowable("PlayerService", e);
                            }

                            try {
                                // The tone thread keeps its end listener, so its own end
                                // broadcasts the stop and clears alarmPlaying.
                                AlarmPlayerThread atp = this.alarmPlayerThread;
                                if (atp != null) {
                                    atp.requestStop();
                                    this.alarmPlayerThread = null;
                                }
                            } catch (Exception e) {
                                AppLogger.logVerboseThrowable("PlayerService", e);
                            }


                            try {
                                ClockPlayerThread ctp = this.clockPlayerThread;
                                if (ctp != null) {
                                    ctp.stopPlayback();
                                    this.clockPlayerThread = null;
                                    this.alarmPlaying = false;
                                }
                            } catch (Exception e) {
                                AppLogger.logVerboseThrowable("PlayerService", e);
                            }
                        }
                    }
                } finally {
                    reentrantLock.unlock();
                }
            }

            AppLogger.logWarn("PlayerService", "PST: New task found.");
            return false;
        }

        @Override
        protected void processTask(AbstractTaskRunner.Task task) {
            try {
                if (task instanceof ClockTask) {
                    AppLogger.logWarn("PlayerService", "processTask: ClockTask found.");
                    // clockPlaying is set before the thread starts, so a request arriving
                    // meanwhile already sees the clock as busy. It is cleared by the end listener
                    // below, or where the runner stops the thread during a call.
                    this.clockPlaying = true;
                    // A previous announcement is stopped first so only one speaks; once stopped it
                    // runs no end listener, so clockPlaying stays true for the new one.
                    ClockPlayerThread cptn = this.clockPlayerThreadNext;
                    if (cptn != null) {

                        try {
                            cptn.stopPlayback();
                        } catch (Exception e) {
                            AppLogger.logVerboseWithThrowable("PlayerService", "Failed to clockPlayerThread.dispose", e);
                        }
                    }

                    ClockPlayerThread player;
                    int volumePercent;
                    ClockTask ct = (ClockTask) task;
                    // Speaks the hour and minute stored in the task.
                    player = new ClockPlayerThread(context, ct.getHour(), ct.getMinute());
                    this.clockPlayerThreadNext = player;
                    // Time signals take usage and volume percent from the time-signal settings;
                    // widget clocks take them from the TimeSignalMode settings.
                    if (task instanceof TimeSignalTask) {
                        player.setUsage(TimeSignalPreferences.getAudioUsage(context));
                        volumePercent = TimeSignalPreferences.getModeOrDefault(context);
                    } else {
                        player.setUsage(TimeSignalMode.getAudioUsage(context));
                        volumePercent = TimeSignalMode.getDefaultMode(context);
                    }

                    player.setVolumePercent(volumePercent);

                    player.setFadeIn(2);
                    player.setOnEndListener(new OnEndListener() {
                      @Override
                      public void onEnd() {
                        ReentrantLock reentrantLock = queueLock;
                        reentrantLock.lock();
                        try {
                            AppLogger.logWarn("PlayerService", "CPT.onEnd");
                            TaskRunner.this.clockPlaying = false;
                            TaskRunner.this.queueCondition.signalAll();
                        } finally {
                            reentrantLock.unlock();
                        }
                      }
                    });
                    player = this.clockPlayerThreadNext;
                    player.start();
                } else {
                    if (task instanceof StopAlarmTask) {
                        AppLogger.logWarn("PlayerService", "processTask: StopAlarmTask found.");
                        AlarmPlayerThread atp = this.alarmPlayerThread;
                        if (atp != null) {
                            try {
                                atp.requestStop();
                            } catch (Exception e) {
                                AppLogger.logVerboseWithThrowable("PlayerService", "Failed to alarmPlayerThread.dispose", e);
                            }
                        }

                        ClockPlayerThread ctp = this.clockPlayerThread;
                        if (ctp != null)
                        {
                            try
                            {
                                ctp.stopPlayback();
                            }
                            catch (Exception e)
                            {
                                AppLogger.logVerboseWithThrowable(
                                    "PlayerService",
                                    "Failed to alarmClockPlayerThread.dispose",
                                    e
                                );
                            }
                        }

                        // The stop is broadcast at once with the requested id and snooze flag,
                        // which also clears alarmPlaying without waiting for the threads to end.
                        broadcastAlarmStopped(((StopAlarmTask) task).getAlarmId(), ((StopAlarmTask) task).isStopSnooze());
                    } else if (task instanceof PlayAlarmTask) {
                        AppLogger.logWarn("PlayerService", "processTask: PlayAlarmTask found.");
                        processAlarmTask((PlayAlarmTask) task);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the task is dropped, so the runner keeps taking tasks.
                AppLogger.logDebugThrowable("PlayerService", e);
            }
        }
    }

    /**
     * alarmId is -1 when the stop intent carried no id.
     */
    private static final class StopAlarmTask extends AbstractTaskRunner.Task {
        private final int alarmId;
        private final boolean stopSnooze;

        public StopAlarmTask(Intent intent, int requestId, int alarmId, boolean stopSnooze) {
            super(intent, requestId);
            this.alarmId = alarmId;
            this.stopSnooze = stopSnooze;
        }

        public final int getAlarmId() {
            return this.alarmId;
        }

        public final boolean isStopSnooze() {
            return this.stopSnooze;
        }
    }

    /**
     * Adds no data; its type alone selects the time-signal settings in processTask.
     */
    private static final class TimeSignalTask extends ClockTask {
        public TimeSignalTask(Intent intent, int requestId, int hour, int minute) {
            super(intent, requestId, hour, minute);
        }
    }
}
