/*
 * Concrete alarm-stop activity. As in the alarm-details screen, getClassProvider constructs a new
 * ScreenClassProvider on each call.
 */
package net.seldatro.android.voiceclock.r;

import app.alarm2.AlarmController;
import app.navigation.ScreenClassProvider;

import activity.AlarmStopActivity;

/**
 * アラーム停止画面（アラームの再生中に表示する画面）です。
 */
@SuppressWarnings("deprecation")
public final class AlarmStopScreen extends AlarmStopActivity {
    /**
     * アラームを制御するオブジェクトのクラス提供オブジェクトを取得します。
     *
     * @return 制御オブジェクトのクラス提供オブジェクト
     */
    @Override
    public AlarmController.ClassProvider getClassProvider() {
        return new ScreenClassProvider();
    }
}
