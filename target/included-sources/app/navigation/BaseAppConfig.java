package app.navigation;

import app.alarm2.AlarmController;
import alarm.ProviderFactory;

import appwidget.WidgetItemSource;

/**
 * アプリ固有の画面とウィジェットのクラスを提供する
 */
abstract public class BaseAppConfig extends ProviderFactory {

    /**
     * Each call builds a new provider, because the instances are not cached here.
     */
    @Override
    protected AlarmController.ClassProvider createScreenProvider() {
        return new ScreenClassProvider();
    }

    @Override
    protected WidgetItemSource createWidgetProvider() {
        return new WidgetClassProvider();
    }

}
