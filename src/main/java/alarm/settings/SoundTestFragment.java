/*
 * Lets the user pick a time and hear it spoken as a test of the voice settings. Pressing play
 * builds a new VoiceClockPlayer from the stored usage, volume and notice sound and speaks the
 * picker's hour and minute; pressing stop, or destroying the view, stops it and drops the player.
 * The play and stop buttons toggle as a pair: play enabled and stop disabled when idle, the
 * reverse once playback starts. Player callbacks arrive through PlayerListener and are posted to
 * the main looper before any button or snackbar is touched. The picker is held through a
 * WeakReference set in onViewCreated.
 */
package alarm.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import app.alarm.AppLogger;
import app.prefs2.TimeSignalMode;
import app.prefs2.TimeSignalPreferences;
import app.prefs2.VoicePreferences;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.device.DeviceChecks;
import util.TimePickerAccessor;
import voice.PlayerCallback;
import voice.VoiceClockPlayer;

/**
 * 音声を再生して音声のテストを行う画面のフラグメントです。
 */
public final class SoundTestFragment extends BaseFragment {

    /**
     * 音声のプレイヤーの状態変化を受け取るリスナー
     */
    private final class PlayerListener implements VoiceClockPlayer.Listener {

        /**
         * コンストラクタ
         */
        public PlayerListener() {}

        /**
         * 再生終了後, UIスレッドでボタンの状態を戻します。
         *
         * @param this$0 本画面
         */
        private static void onPlaybackEnd(SoundTestFragment this$0) {
            // The callback may arrive after the view is gone, so each getView result is
            // null-checked, and any exception while touching the views is only logged at debug
            // level.
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            try {
                View root = this$0.getView();
                View stopButton = null;
                View playButton = root != null ? root.findViewById(ViewIds.buttonPlayTest) : null;
                if (playButton != null) {
                    playButton.setEnabled(true);
                }
                root = this$0.getView();
                if (root != null) {
                    stopButton = root.findViewById(ViewIds.buttonStopTest);
                }
                if (stopButton != null) {
                    stopButton.setEnabled(false);
                }
            } catch (Exception ex) {
                AppLogger.logDebugWithThrowable("SoundTestFragment", "Error at player.onEnd", ex);
            }
        }

        /**
         * 再生エラー後, UIスレッドでエラーメッセージを表示し, ボタンの状態を戻します。
         *
         * @param this$0 本画面
         */
        private static void onPlaybackError(SoundTestFragment this$0) {
            // The snackbar call does nothing when the view or snackbarRoot is missing, and each
            // button is changed only if it is found.
            Intrinsics.checkNotNullParameter(this$0, "this$0");

            // エラーメッセージ表示
            SoundTestFragment.showMessage(this$0, StringIds.messagePlaybackError);
            // ボタンの状態設定
            View root = this$0.getView();
            View stopButton = null;
            View playButton = root != null ? root.findViewById(ViewIds.buttonPlayTest) : null;
            if (playButton != null) {
                playButton.setEnabled(true);
            }
            root = this$0.getView();
            if (root != null) {
                stopButton = root.findViewById(ViewIds.buttonStopTest);
            }
            if (stopButton != null) {
                stopButton.setEnabled(false);
            }
        }

        /**
         * 再生エラー時に呼び出されます。<br>
         * 画面の更新はメインスレッドのハンドラで行います。
         *
         * @param player 音声のプレイヤー
         */
        @Override
        public void onError(VoiceClockPlayer player) {
            AppLogger.logDebug("SoundTestFragment", "player.onError: start");
            // Posting to a Handler on the main looper runs the view update on the UI thread,
            // whatever thread called onError, and only after this method returns.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> onPlaybackError(SoundTestFragment.this));
            AppLogger.logDebug("SoundTestFragment", "player.onError: end");
        }

        /**
         * 再生開始時に呼び出されます。
         *
         * @param player 音声のプレイヤー
         */
        @Override
        public void onStart(VoiceClockPlayer player) {
        }

        /**
         * 再生終了時に呼び出されます。<br>
         * 画面の更新はメインスレッドのハンドラで行います。
         *
         * @param player 音声のプレイヤー
         */
        @Override
        public void onEnd(VoiceClockPlayer player) {
            AppLogger.logDebug("SoundTestFragment", "player.onEnd: start");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // As in onError, the button reset is posted to the main looper rather than run on the
            // calling thread.
            mainHandler.post(() -> onPlaybackEnd(SoundTestFragment.this));
            AppLogger.logDebug("SoundTestFragment", "player.onEnd: end");
        }

    }

    /**
     * Holds no state; only constructors are defined.
     */
    public static final Companion companion = new Companion(null);

    /** 再生テストに使用するプレイヤー */
    private VoiceClockPlayer player;

    /** 時刻を指定するビュー */
    private WeakReference timePicker;

    /**
     * Public static entry that PlayerListener uses to reach the private showSnackbarMessage.
     */
    public static final void showMessage(SoundTestFragment this$0, int stringId) {
        this$0.showSnackbarMessage(stringId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        return inflater.inflate(LayoutIds.soundTest, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(v, "view");

        super.onViewCreated(v, savedInstanceState);

        // ビューを取得
        this.timePicker = new WeakReference(v.findViewById(ViewIds.timePickerTest));
        // The reference was filled from findViewById just above, so null here means the layout
        // lacks timePickerTest, and setup stops with a RuntimeException.
        Object obj = this.timePicker.get();
        if (obj == null) {
            throw new RuntimeException("ERROR: layout is broken?");
        }
        TimePicker picker = (TimePicker) obj;

        // 時刻の形式を設定
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // A stored format of 2 selects the 24-hour picker; any other value gives 12-hour mode.
        picker.setIs24HourView(VoicePreferences.getTimeFormat(context) == 2);

        // 現在時刻を設定するボタンのクリック時の処理を設定
        View timeSetButton = v.findViewById(ViewIds.timeSetButton);
        // The set-to-now button is optional, so no listener is set when it is absent; the play and
        // stop buttons are looked up without a null check.
        if (timeSetButton != null) {
            timeSetButton.setOnClickListener(view -> setTimeFromClock(picker, view));
        }
        // '再生'のクリック時の処理を設定
        v.findViewById(ViewIds.buttonPlayTest).setOnClickListener(view -> onPlayClicked(this, view));
        // '停止'のクリック時の処理を設定
        v.findViewById(ViewIds.buttonStopTest).setOnClickListener(view -> onStopClicked(this, view));
        // タイトル文字列を設定
        setTitle(StringIds.titleSoundTest);
    }

    /**
     * ボタンの状態を再生前の状態に戻します。
     */
    @Override
    public void onResume() {
        // Buttons are set to idle on each resume without checking player; a play click while the
        // old player is still playing is ignored in startPlayback.
        super.onResume();

        // ボタンの状態設定をする
        View root = getView();
        View stopButton = null;
        View playButton = root != null ? root.findViewById(ViewIds.buttonPlayTest) : null;
        if (playButton != null) {
            playButton.setEnabled(true);
        }
        root = getView();
        if (root != null) {
            stopButton = root.findViewById(ViewIds.buttonStopTest);
        }
        if (stopButton != null) {
            stopButton.setEnabled(false);
        }
    }

    /**
     * 再生を停止します。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stopping here ends playback and releases the player whenever the view is torn down.
        stopPlayback();
    }

    private static final void onPlayClicked(SoundTestFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        AppLogger.logDebug("SoundTestFragment", "play time");
        this$0.startPlayback();
    }

    private static final void onStopClicked(SoundTestFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        AppLogger.logDebug("SoundTestFragment", "stop");
        this$0.stopPlayback();
    }

    /**
     * 現在時刻を{@link #timePicker}に設定します。
     */
    private static final void setTimeFromClock(TimePicker picker, final View view) {
        // Copies the current clock time into the picker captured in onViewCreated; for example
        // 14:05 sets hour 14 and minute 5.
        Intrinsics.checkNotNullParameter(picker, "$picker");

        // 現在時刻を取得
        Calendar c = Calendar.getInstance();
        // getInstance already holds the current time; setting it again from currentTimeMillis
        // gives the same instant in the default time zone.
        c.setTimeInMillis(System.currentTimeMillis());
        AppLogger.logDebug("SoundTestFragment", "time = " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));

        // TimePicker に設定する
        TimePickerAccessor accessor = new TimePickerAccessor(picker);
        // HOUR_OF_DAY is always 0–23, whatever the picker's 12- or 24-hour mode.
        accessor.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private final void startPlayback() {
        try {
            // すでに再生中のときは何もしない
            VoiceClockPlayer voiceClockPlayer = this.player;
            // A new player is built only when none exists or the last one has stopped playing; a
            // click during playback skips to the end and does nothing.
            if (voiceClockPlayer == null || !voiceClockPlayer.isPlaying()) {
                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
                // The silent-mode check is skipped when the respect-silent-mode preference is off;
                // when it is on and the device is silent, the snackbar is shown and the buttons
                // stay unchanged.
                if (TimeSignalPreferences.isRespectSilentMode(context)) {
                    Context context2 = requireContext();
                    Intrinsics.checkNotNullExpressionValue(
                            context2, "requireContext(...)"
                    );
                    if (DeviceChecks.isSilentMode(context2)) {
                        // 再生できないことをユーザーに通知する
                        showSnackbarMessage(StringIds.messagePlaybackUnavailable);
                        return;
                    }
                }
                // ボタンの状態設定
                View root = getView();
                // Buttons switch to the playing state before the player is built, so any exception
                // below reaches the catch block, which switches them back.
                View playButton = root != null ? root.findViewById(ViewIds.buttonPlayTest) : null;
                if (playButton != null) {
                    playButton.setEnabled(false);
                }
                root = getView();
                View stopButton = root != null ? root.findViewById(ViewIds.buttonStopTest) : null;
                if (stopButton != null) {
                    stopButton.setEnabled(true);
                }
                // 再生を開始
                Context context3 = requireContext().getApplicationContext();
                // The callback and player get the application context, not the activity.
                Intrinsics.checkNotNull(context3);

                PlayerCallback callback = new PlayerCallback(context3);
                // The chosen stream is the usage; 2 is the content type.
                VoiceClockPlayer player = new VoiceClockPlayer(context3, 3, callback);
                player.setUsage(TimeSignalMode.getAudioUsage(context3));
                player.setContentType(2);
                // The stored value is divided by 100 to give the volume; for example 80 becomes
                // 0.8F.
                player.setVolume(TimeSignalMode.getDefaultMode(context3) / 100.0F);
                // The notice sound is set only when notices are enabled; otherwise no notice sound
                // is set on the player.
                if (VoicePreferences.isNoticeEnabled(context3)) {
                    player.setNoticeSound(VoicePreferences.getNoticeSoundId(context3));
                }

                // The listener is an inner-class instance, so it holds a reference to this
                // fragment for as long as the player keeps it.
                player.setListener(this.new PlayerListener());
                // Any previous player has already stopped playing, as tested above, so it is
                // replaced without a stop call.
                this.player = player;

                WeakReference timePicker = this.timePicker;
                // timePicker is set in onViewCreated; before that,
                // throwUninitializedPropertyAccessException throws, and the catch block logs it
                // and resets the buttons.
                if (timePicker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timePicker");
                    timePicker = null;
                }
                Object obj = timePicker.get();
                TimePicker picker = (TimePicker) obj;
                // speakTime receives the picker's current hour and minute, and is skipped when the
                // weak reference has been cleared.
                if (picker != null) {
                    TimePickerAccessor accessor = new TimePickerAccessor(picker);
                    player.speakTime(accessor.getHour(), accessor.getMinute());
                }
            }
        } catch (Exception ex) {
            // Any failure from the context lookups through speakTime is logged and the buttons
            // return to idle; player may already hold the new instance.
            AppLogger.logErrorThrowable("SoundTestFragment", ex);
            // ボタンの状態設定
            View root = getView();
            View playButton = root != null ? root.findViewById(ViewIds.buttonPlayTest) : null;
            if (playButton != null) {
                playButton.setEnabled(true);
            }
            View stopButton = null;
            root = getView();
            if (root != null) {
                stopButton = root.findViewById(ViewIds.buttonStopTest);
            }
            if (stopButton != null) {
                stopButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows nothing when the view is gone or lacks snackbarRoot, so messages arriving after the
     * view is destroyed are dropped.
     */
    private void showSnackbarMessage(int stringId) {
        View root = getView();
        View snackbarRoot = root != null ? root.findViewById(ViewIds.snackbarRoot) : null;
        if (snackbarRoot != null) {
            Snackbar.make(snackbarRoot, stringId, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * A null player skips stop. player is cleared only when stop returns normally; if stop throws,
     * the old instance stays. The buttons are reset to idle in both cases.
     */
    private final void stopPlayback() {
        View stopButton = null;
        try {
            VoiceClockPlayer voiceClockPlayer = this.player;
            if (voiceClockPlayer != null) {
                voiceClockPlayer.stop();
            }
            this.player = null;
        } catch (Exception ex) {
            AppLogger.logErrorThrowable("SoundTestFragment", ex);
        }
        // ボタンの状態設定
        View root = getView();
        View playButton = root != null ? root.findViewById(ViewIds.buttonPlayTest) : null;
        if (playButton != null) {
            playButton.setEnabled(true);
        }
        root = getView();
        if (root != null) {
            stopButton = root.findViewById(ViewIds.buttonStopTest);
        }
        if (stopButton != null) {
            stopButton.setEnabled(false);
        }
    }

    /**
     * Holds no state; only constructors are defined.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
