/*
 * Robolectric tests that start PlayerService and AlarmPlayerService with their intents and check
 * only what can be seen from outside. A ShadowAudioTrack data listener records which AudioTracks
 * received data and their usage, and the shadow MediaPlayers show their source and state. The
 * foreground notification id and the start id passed to stopSelfResult show how each service
 * behaves. Playback runs on the services' own threads, so most checks poll through await instead
 * of asserting at once.
 */
package alarm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.telephony.TelephonyManager;

import app.alarm2.AlarmActions;
import app.config.AlarmPref;
import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalPreferences;
import net.seldatro.android.voiceclock.r.AlarmPlayerService;
import net.seldatro.android.voiceclock.r.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The player services from their start intents: the time signal and a widget tap
 * speak through the voice player and the service stops itself when idle; an alarm rings in
 * the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, because the listener adds to them from playback threads while the test
     * thread reads them.
     */
    private final List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
    private final List<Integer> usages = new CopyOnWriteArrayList<>();
    /**
     * Records a track only on its first written data, so later chunks and repeat passes of the
     * same track are not counted; tracks.size() is the number of distinct tracks, and
     * usages.get(i) belongs to tracks.get(i).
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener dataListener = (track, data, format) -> {
        if (!tracks.contains(track)) {
            tracks.add(track);
            usages.add(track.getAudioAttributes().getUsage());
        }
    };

    @Before
    public void listen() {
        // The ShadowAudioTrack listener is registered statically, so it is removed after each test
        // and does not collect tracks from later tests.
        ShadowAudioTrack.addAudioDataListener(dataListener);
    }

    @After
    public void unlisten() {
        ShadowAudioTrack.removeAudioDataListener(dataListener);
    }

    /** Polls a condition set by the service's threads; the lock makes each poll read afresh. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 seconds; if the condition is still false, the last
        // assertTrue fails the test.
        for (int i = 0; i < 200; i++) {
            synchronized (condition) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ServiceController<PlayerService> startPlayer(ServiceController<PlayerService> controller, String actionId, int startId) {
        // Action built from the id by AlarmActions, with an explicit class so the intent reaches
        // PlayerService; the start id is the value later compared with getStopSelfResultId.
        Intent intent = new Intent(AlarmActions.action(context, actionId)).setClass(context, PlayerService.class);
        return controller.withIntent(intent).startCommand(0, startId);
    }

    @Test
    public void timeSignalIsSpokenInTheForegroundAndTheServiceStopsItself() throws Exception {
        TimeSignalPreferences.setStoredModeValue(context, 1);
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        startPlayer(controller, "TimeSignal", 1);
        ShadowService service = shadowOf(controller.get());

        // Checked right after startCommand, with no waiting, so the service must go into the
        // foreground with id 1 while handling the command.
        assertEquals(1, service.getLastForegroundNotificationId());
        await(() -> tracks.size() == 1);
        // The time signal is expected on USAGE_ALARM, not the player's default USAGE_MEDIA.
        assertEquals(AudioAttributes.USAGE_ALARM, usages.get(0).intValue());
        // stopSelfResult with start id 1 shows that the service stopped itself once playback
        // ended.
        await(() -> service.getStopSelfResultId() == 1);
    }

    @Test
    public void timeSignalDuringACallIsSkipped() throws Exception {
        // In-call audio mode with the on-call setting left off: the service is expected to stop
        // without any track receiving data.
        context.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        startPlayer(controller, "TimeSignal", 1);
        ShadowService service = shadowOf(controller.get());

        await(() -> service.getStopSelfResultId() == 1);
        assertTrue(tracks.isEmpty());
    }

    @Test
    public void timeSignalDuringACallWithTheSettingOnPlaysToItsEnd() throws Exception {
        // Turns the on-call setting on, grants READ_PHONE_STATE and sets the call state to
        // off-hook, while the audio mode stays normal.
        TimeSignalPreferences.setEnabledOnCall(context, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        startPlayer(controller, "TimeSignal", 1);
        ShadowService service = shadowOf(controller.get());

        await(() -> tracks.size() == 1);
        await(() -> service.getStopSelfResultId() == 1);
        // "CPT.onEnd" logged under the PlayerService tag marks a run heard to its end, since a
        // stopped run reports no onEnd.
        assertTrue("spoken to its end", ShadowLog.getLogsForTag("PlayerService").stream()
                .anyMatch(log -> "CPT.onEnd".equals(log.msg)));
    }

    @Test
    public void widgetTapSpeaksOnceWhileTheClockIsSpeaking() throws Exception {
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class).create();
        startPlayer(controller, "PlayerWidgetIsClicked", 1);
        await(() -> tracks.size() == 1);
        // A second tap while the first is still speaking: the service must stop with start id 2
        // without writing a second track.
        startPlayer(controller, "PlayerWidgetIsClicked", 2);
        ShadowService service = shadowOf(controller.get());

        await(() -> service.getStopSelfResultId() == 2);
        assertEquals(1, tracks.size());
    }

    @Test
    public void alarmRingsInTheForeground() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every source reports 1000 ms and no preparation delay, so created MediaPlayers can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(AlarmActions.action(context, "PlayerAlarm"))
                .setClass(context, AlarmPlayerService.class)
                .putExtra("AlarmId", new int[]{0});

        // Built with the intent so that create and startCommand(0, 1) both see the alarm id 0
        // extra.
        ServiceController<AlarmPlayerService> controller =
                Robolectric.buildService(AlarmPlayerService.class, intent).create().startCommand(0, 1);

        // The alarm service's foreground notification is id 2; the voice service above uses id 1.
        assertEquals(2, shadowOf(controller.get()).getLastForegroundNotificationId());
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /**
     * Same PlayerAlarm intent for either service class, so both services can be rung the same way.
     */
    private <T extends Service> ServiceController<T> ring(Class<T> service, int startId) {
        Intent intent = new Intent(AlarmActions.action(context, "PlayerAlarm"))
                .setClass(context, service)
                .putExtra("AlarmId", new int[]{0});
        return Robolectric.buildService(service, intent).create().startCommand(0, startId);
    }

    private void saveAlarmMode(int mode, String ringtoneUri) {
        // Reads alarm 0, changes its mode and ringtone, and saves it back, so the next ring uses
        // them.
        AlarmPref alarm = AlarmPreferences.getAlarm(context, 0);
        alarm.alarmMode = mode;
        alarm.ringtoneUri = ringtoneUri;
        AlarmPreferences.saveAlarm(context, 0, alarm);
    }

    @Test
    public void aRingtoneFromThePickerRingsAndANewAlarmKeepsTheServiceRunning() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Uri ringtone = Uri.parse("content://media/internal/audio/media/5");
        saveAlarmMode(1, ringtone.toString());

        ServiceController<AlarmPlayerService> controller = ring(AlarmPlayerService.class, 1);
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The player plays the saved URI itself.
        assertEquals(ringtone, players.get(0).getSourceUri());

        // a second alarm replaces the first; the first one's end stops neither the service nor the alarm
        controller.startCommand(0, 2);
        await(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        await(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
        // Gives a delayed stop time to happen after the first player ends; the stop id must stay 0
        // and no AlarmStopped broadcast may have been sent.
        Thread.sleep(600);
        assertEquals(0, shadowOf(controller.get()).getStopSelfResultId());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> AlarmActions.action(context, "AlarmStopped").equals(sent.getAction())));
    }

    @Test
    public void aVoiceErrorOrACallEndsTheVoiceAndTheServiceStopsItself() throws Exception {
        // Makes AudioTrack.play throw IllegalStateException, so VoiceClockPlayer's run falls into
        // its catch and reports onError; both the widget voice and a mode-2 alarm must still stop
        // their service.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        ServiceController<PlayerService> clock = Robolectric.buildService(PlayerService.class).create();
        startPlayer(clock, "PlayerWidgetIsClicked", 1);
        await(() -> shadowOf(clock.get()).getStopSelfResultId() == 1);
        saveAlarmMode(2, null);
        ServiceController<AlarmPlayerService> failed = ring(AlarmPlayerService.class, 1);
        await(() -> shadowOf(failed.get()).getStopSelfResultId() == 1);
        // Turned off again before the looping part, because this shadow setting is static and
        // would otherwise fail the later plays.
        ShadowAudioTrack.enableIllegalStateOnPlay(false);

        // a spoken alarm that loops until a call comes in, in either service
        ServiceController<AlarmPlayerService> alarm = ring(AlarmPlayerService.class, 1);
        // PlayerService is also started with the PlayerAlarm intent, so one track is expected from
        // each service.
        ServiceController<PlayerService> player = ring(PlayerService.class, 1);
        await(() -> tracks.size() == 2);
        // Switching to in-call mode while both loop: each service must end its voice and stop
        // itself.
        context.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        await(() -> shadowOf(alarm.get()).getStopSelfResultId() == 1);
        await(() -> shadowOf(player.get()).getStopSelfResultId() == 1);
    }

    @Test
    public void aRestartWithoutAnIntentStopsTheService() throws Exception {
        ServiceController<AlarmPlayerService> alarm = Robolectric.buildService(AlarmPlayerService.class).create();
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class).create();
        // Called directly with a null intent, as happens when the system restarts a service; each
        // service must stop with the given start id.
        alarm.get().onStartCommand(null, 0, 1);
        player.get().onStartCommand(null, 0, 1);
        await(() -> shadowOf(alarm.get()).getStopSelfResultId() == 1);
        await(() -> shadowOf(player.get()).getStopSelfResultId() == 1);
    }
}
