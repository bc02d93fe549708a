package net.seldatro.android.voiceclock.r;

import app.alarm2.AlarmController;
import app.navigation.ScreenClassProvider;

import activity.TsPreferenceActivity;

/**
 * 時報設定画面です。
 *
 */
@SuppressWarnings("deprecation")
public final class TimeSignalPreferenceScreen extends TsPreferenceActivity {
    /**
     * One provider per screen instance: the screen's AlarmViewUpdaterFactory holds it only weakly.
     */
    private final ScreenClassProvider classProvider = new ScreenClassProvider();

    /**
     * アラームを制御するオブジェクトのクラス提供オブジェクトを取得します。
     *
     * @return 制御オブジェクトのクラス提供オブジェクト
     */
    @Override
    public AlarmController.ClassProvider getClassProvider() {
        return classProvider;
    }
}
