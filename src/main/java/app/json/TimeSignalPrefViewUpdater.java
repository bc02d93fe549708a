/*
 * Reacts to shared preference changes by rescheduling. After the base class handles a change, a
 * change to the enable, hour or sub grade key reschedules the next time signal through
 * TimeSignalController. Every change, whatever its key, then calls AlarmScheduler.scheduleAlarms.
 * The three keys are resolved once from string resources when the updater is built.
 */
package app.json;

import android.content.Context;
import android.content.SharedPreferences;

import app.alarm.AlarmScheduler;
import app.alarm.AppLogger;
import app.alarm2.AlarmController;
import app.alarm2.TimeSignalController;
import app.dialog.bridge.PreferenceViewUpdater;
import app.res.StringIds;

/**
 * アラーム設定変更時の画面更新処理
 * <p>
 *     アラームの有効/無効を切り替えるなど、アラーム設定を変更した後、次に動作させるアラームのスケジューリングを指示をする
 * </p>
 */
public final class TimeSignalPrefViewUpdater extends PreferenceViewUpdater {
    public static final class Companion {
        private Companion() {}
    }
    public static final Companion companion = new Companion();

    private static final String TAG = "AlarmPrefViewUpdater";

    private final Context context ;
    private final AlarmController.ClassProvider provider ;
    /**
     * The keys come from context.getString, so the context must be able to resolve resources when
     * this is constructed.
     */
    public TimeSignalPrefViewUpdater(Context context, AlarmController.ClassProvider provider) {
        this.context = context;
        this.provider = provider;
        // キーを初期化しておく
        enableKey = context.getString(StringIds.key_alarm_enable);
        intervalKey = context.getString(StringIds.key_alarm_hour);
        subGradeKey = context.getString(StringIds.key_alarm_sub_grade);

        AppLogger.logVerboseWithCallback(TAG, () ->"__construct: enableKey = " + enableKey);
    }

    // 概要や次のアラーム設定に影響するキー
    private final String enableKey ;
    private final String intervalKey ;
    private final String subGradeKey ;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

        AppLogger.logWarnWithCallback(TAG, () ->"onSharedPreferenceChanged: key = " + key);
        super.onSharedPreferenceChanged(pref, key);

        // アラームの設定が変更され、次にセットされて動作するアラームの時刻に変更がある可能性がある場合は、
        // アラームを再設定する
        if (enableKey.equals(key)
                || intervalKey.equals(key)
                || subGradeKey.equals(key)
        ){
            AppLogger.logVerboseWithCallback(TAG, () -> "onSharedPreferenceChanged: setupNext");
            // The provider's time signal activity is fetched again on each matching change, not
            // cached.
            TimeSignalController.scheduleNext(context, provider.getTimeSignalActivity());
        }

        if (subGradeKey.equals(key)) {
            // 特に処理なし
        }

        // Not gated by key, so a change to one of the three keys leads to both scheduleNext and
        // scheduleAlarms.
        AlarmScheduler.scheduleAlarms(context);

    }
}
