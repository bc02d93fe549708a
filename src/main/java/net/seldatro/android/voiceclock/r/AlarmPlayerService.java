/*
 * Concrete alarm playback service. It creates one ScreenClassProvider per service instance and
 * hands that same object out from every getClassProvider call.
 */
package net.seldatro.android.voiceclock.r;

import alarm.player.AlarmPlayerServiceBase;
import app.alarm2.AlarmController;
import app.navigation.ScreenClassProvider;

/**
 * アラーム再生用のサービスです。
 */
public final class AlarmPlayerService extends AlarmPlayerServiceBase {

    /**
     * Initialised with the instance, so the provider lives exactly as long as this service object.
     */
    private final ScreenClassProvider classProvider = new ScreenClassProvider();

    /**
     * アラームを制御するオブジェクトのクラス提供オブジェクトを取得します。
     *
     * @return 制御オブジェクトのクラス提供オブジェクト
     */
    @Override
    protected AlarmController.ClassProvider getClassProvider() {
        return classProvider;
    }
}
