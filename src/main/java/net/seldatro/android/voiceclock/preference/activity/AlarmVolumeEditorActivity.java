/*
 * Previews an alarm at an adjustable volume. createPlayer reads the alarm ID from the launching
 * intent and loads its settings. It then lets the parent build the voice player, configures that
 * player, and prepares a separate MediaPlayer for the alarm sound, both at the stored fine-tuning
 * percentage. playAtCurrentTime reloads the alarm and either speaks the alarm time through the
 * voice player (modes 2 and 3) or starts the MediaPlayer (all other modes). isPlayerActive and
 * releasePlayer cover both players, so the parent's controls treat them as one. MediaPlayer
 * completion and error callbacks are posted to the main thread, where they stop playback or reset
 * the buttons.
 */
package net.seldatro.android.voiceclock.preference.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;

import app.config.AlarmPref;
import voice.VoiceClockPlayer;
import app.prefs2.AlarmPreferences;
import app.prefs2.VoicePreferences;
import app.res.StringIds;
import app.res.SoundIds;
import app.res.ViewIds;
import app.alarm.AppLogger;

/**
 * [画面]アラームの音量微調整画面
 */
public final class AlarmVolumeEditorActivity extends VolumeEditorActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    public static final Companion Companion = new Companion();

    private static final String TAG = "AlarmVolFineTuningEditAct";

    /**
     * コンストラクタ
     */
    public AlarmVolumeEditorActivity(){
    }

    /**
     * アラーム再生用
     */
    private MediaPlayer alarmPlayer;

    /**
     * [インテント]アラームIDを読み取り、返す
     * @return アラームID、未設定の場合は -1
     */
    private int readAlarmId(){
        // A missing intent and a missing "AlarmID" extra both yield -1, the sentinel that
        // createPlayer checks.
        Intent i = getIntent();
        if (i != null){
            return i.getIntExtra("AlarmID", -1);
        } else {
            return -1;
        }
    }

    @Override
    protected void createPlayer(){
        final int alarmId = readAlarmId();
        if (alarmId == -1){
            AppLogger.logDebug(TAG, "alarmID is not set");
            finish();
        }
        final Context context = getApplicationContext();
        AlarmPref alarm = AlarmPreferences.getAlarm(context, alarmId);
        // The volume is read before super.createPlayer() so that the previous value is what
        // gets applied to both players.
        int previousVolume = getFineTuning();
        super.createPlayer();

        // 音量を適用
        applyVolumeSettings(alarm, previousVolume);
        // アラームのプレビュー用プレイヤーを準備
        startAlarmPreview(alarm, previousVolume);

    }

    /**
     * アラーム音量設定を適用
     * @param alarm 情報を取得するアラーム設定（アラームモード、アラーム音種別など）
     * @param volumePercent  適用する音量（%）
     */
    private void applyVolumeSettings(@NonNull AlarmPref alarm, int volumePercent){
        // 音量を設定（再生は開始しない）
        final Context context = getApplicationContext();

        // 音声再生モードなどの設定
        VoiceClockPlayer clockPlayer = getPlayer();
        // getPlayer may return null; in that case only the MediaPlayer preview is configured.
        if (clockPlayer != null) {
            clockPlayer.setUsage(AudioAttributes.USAGE_ALARM);
            clockPlayer.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            // The stored percentage is scaled down for the player, e.g. 80 becomes 0.8f.
            clockPlayer.setVolume(volumePercent / 100.0f);
            final int styleId;
            // Mode 3 announces with the fixed alarm notice sound; every other mode uses the user's
            // chosen notice sound from VoicePreferences.
            if (alarm.alarmMode == 3){
                styleId = SoundIds.alarmNoticeSound;
            } else {
                styleId = VoicePreferences.getNoticeSoundId(context);
            }
            clockPlayer.setNoticeSound(styleId);
        }
    }

    /**
     * アラームのプレビュー用プレイヤーを準備する
     * @param alarm 情報を取得するアラーム設定（アラームモード、アラーム音種別など）
     * @param volumePercent 適用する音量（%）
     */
    private void startAlarmPreview(@NonNull AlarmPref alarm, int volumePercent){
        MediaPlayer alarmPlayer = null;
        try {
            final Context context = getApplicationContext();
            // USAGE_ALARM plays the preview as alarm audio, matching the usage set on the voice
            // player above.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            alarmPlayer = new MediaPlayer();
            alarmPlayer.setAudioAttributes(audioAttributes);
            float volume = volumePercent / 100.0f;
            // The same factor goes to both channels, e.g. 50% gives 0.5f left and right.
            alarmPlayer.setVolume(volume, volume);
            // Mode 1 plays the ringtone URI stored in the alarm. Every other mode, including the
            // spoken modes 2 and 3, prepares the packaged default alarm sound.
            if (alarm.alarmMode == 1){
                alarmPlayer.setDataSource(alarm.ringtoneUri);
            } else {
                alarmPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + SoundIds.alarmDefaultSound));
            }
            // prepare() is synchronous, so when this returns the player can be started at once
            // from playAtCurrentTime.
            alarmPlayer.prepare();
            // Listeners are attached only after prepare returns, so they are never registered on
            // an unprepared player.
            alarmPlayer.setOnCompletionListener(this);
            alarmPlayer.setOnErrorListener(this);
            // The field is set only after prepare succeeds, so a failed setup leaves alarmPlayer
            // null and playAtCurrentTime skips it.
            this.alarmPlayer = alarmPlayer;
        } catch (Throwable e){
            // Any failure, checked exceptions included, releases the half-built player and leaves
            // the method unchanged and not wrapped.
            if (alarmPlayer != null) alarmPlayer.release();
            // Writing throw here tells the compiler the catch block ends; rethrow itself never
            // returns normally.
            throw rethrow(e);
        }

    }

    /**
     * 検査例外も含め、受け取った例外をそのまま送出する
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so a checked
        // exception escapes without being declared or wrapped.
        throw (T) thrown;
    }

    /**
     * プレビューを再生する
     */
    @Override
    protected void playAtCurrentTime(){
        final Context context = getApplicationContext();
        // The alarm is read again on every play, so the mode and time come from the stored
        // settings at that moment, not from those seen in createPlayer.
        AlarmPref alarm = AlarmPreferences.getAlarm(context, readAlarmId());
        final int alarmMode = alarm.alarmMode;
        // Modes 2 and 3 speak the stored hour and minute. Any other mode starts the prepared
        // MediaPlayer, which is skipped if its setup failed and left the field null.
        if (alarmMode == 2 ||
            alarmMode == 3){
            // 音声再生
            VoiceClockPlayer clockPlayer = getPlayer();
            if (clockPlayer != null) {
                clockPlayer.speakTime(alarm.hour, alarm.minute);
            }
        } else {
            // アラーム音の再生
            if (alarmPlayer != null) {
                alarmPlayer.start();
            }
        }
    }

    /**
     * 再生中かどうかを返す
     *
     * @return 再生中の場合は true / 再生していない場合は false
     */
    @Override
    protected boolean isPlayerActive() {
        // Either player counts as active: the parent's player is checked first, then the alarm
        // MediaPlayer.
        if (super.isPlayerActive()){
            return true;
        } else if (alarmPlayer != null) {
            return alarmPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        // The field is cleared after release so later isPlayerActive and playAtCurrentTime calls
        // skip the released player.
        if (alarmPlayer != null){
            alarmPlayer.release();
        }
        alarmPlayer = null;
    }

    protected void resetVolumeSlider() {
        // 100 is the neutral setting; passed to applyVolumeSettings as a percentage, it would give
        // 1.0f.
        getSeekBarBinder().setValue(100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // この画面で使用しない項目を非表示
        findViewById(ViewIds.voiceVolumeArea).setVisibility(View.GONE);
        findViewById(ViewIds.showDialogSwitch).setVisibility(View.GONE);
        findViewById(ViewIds.volumeOptionArea).setVisibility(View.GONE);
    }

    /**
     * 再生完了（アラーム音再生用）
     * @param mp MediaPlayer
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLogger.logWarn(TAG, "alarmPlayer.onEnd: start");
        // Posting to the main looper runs stopPlaying on the UI thread, whichever thread delivers
        // the callback. Any exception it throws is logged instead of propagating.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                stopPlaying();
            } catch (Exception e){
                AppLogger.logDebugWithThrowable(TAG,"Error at alarmPlayer.onEnd", e);
            }

        });
        AppLogger.logWarn(TAG, "alarmPlayer.onEnd: end");
    }

    /**
     * 再生エラー（アラーム再生用）
     * @param mp MediaPlayer
     * @param what エラーの種別
     * @param extra エラーの詳細コード
     * @return true固定
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLogger.logWarn(TAG, "alarmPlayer.onError: start");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // The error is shown as a snackbar, and the buttons return to the stopped state: play
            // enabled, stop disabled.
            View view = findViewById(ViewIds.coordinatorLayout);
            if (view != null) {
                Snackbar.make(view, StringIds.alarmPlayError, Snackbar.LENGTH_LONG).show();
            }
            view = findViewById(ViewIds.playButton);
            if (view != null){
                view.setEnabled(true);
            }
            view = findViewById(ViewIds.stopButton);
            if (view != null) {
                view.setEnabled(false);
            }
        });
        AppLogger.logWarn(TAG, "alarmPlayer.onError: end");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
