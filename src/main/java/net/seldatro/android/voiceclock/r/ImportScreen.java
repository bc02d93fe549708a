/*
 * Concrete import activity that supplies two collaborators to ImportScreenBase. getClassProvider
 * returns a screen-class provider, and getRestoreTarget returns a widget-class provider to receive
 * restored widget data.
 */
package net.seldatro.android.voiceclock.r;

import app.alarm2.AlarmController;
import app.navigation.ScreenClassProvider;
import app.navigation.WidgetClassProvider;

import appwidget.WidgetItemSource;

import activity.ImportScreenBase;

/**
 * 設定のインポート画面です。<br>
 *
 */
@SuppressWarnings("deprecation")
public final class ImportScreen extends ImportScreenBase {
    /**
     * This object is created once per screen instance and returned by getClassProvider.
     */
    private final ScreenClassProvider classProvider = new ScreenClassProvider();
    /**
     * Created once per screen instance. getRestoreTarget returns this same object each time,
     * exposed through its WidgetItemSource type.
     */
    private final WidgetClassProvider widgetClassProvider = new WidgetClassProvider();

    /**
     * アラームを制御するオブジェクトのクラス提供オブジェクトを取得します。
     *
     * @return 制御オブジェクトのクラス提供オブジェクト
     */
    @Override
    public AlarmController.ClassProvider getClassProvider() {
        return classProvider;
    }

    /**
     * 復元先ウィジェットを制御するオブジェクトを取得します。<br>
     *
     * @return 復元先ウィジェットを制御するオブジェクト
     */
    @Override
    protected WidgetItemSource getRestoreTarget() {
        return widgetClassProvider;
    }

}
