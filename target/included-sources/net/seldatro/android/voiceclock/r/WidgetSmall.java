package net.seldatro.android.voiceclock.r;

import app.navigation.WidgetClassProvider;

import appwidget.SmallWidgetProvider;
import appwidget.WidgetItemSource;

/**
 * 小Widgetです。
 *
 */
public final class WidgetSmall extends SmallWidgetProvider {

    /**
     * One provider is kept per widget provider instance.
     */
    private final WidgetClassProvider widgetProvider = new WidgetClassProvider();

    /**
     * ウィジェットの項目を提供するオブジェクトを取得します。
     *
     * @return ウィジェットの項目を提供するオブジェクト
     */
    @Override
    protected WidgetItemSource getDataSource() {
        // This always returns the same widgetProvider instance.
        return widgetProvider;
    }
}
