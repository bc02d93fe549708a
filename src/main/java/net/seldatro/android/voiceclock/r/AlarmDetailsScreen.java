/*
 * Concrete alarm-details activity. Its getClassProvider builds a fresh ScreenClassProvider on
 * every call rather than keeping one.
 */
package net.seldatro.android.voiceclock.r;

import app.alarm2.AlarmController;
import app.navigation.ScreenClassProvider;

import activity.AlarmDetailsActivity;

/**
 * アラームの詳細設定画面です。
 *
 */
@SuppressWarnings("deprecation")
public final class AlarmDetailsScreen extends AlarmDetailsActivity {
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
