package net.seldatro.android.voiceclock.r;

import app.navigation.WidgetClassProvider;

import appwidget.LargeWidgetProvider;
import appwidget.WidgetItemSource;

/**
 * 大型Widgetです。
 *
 */
public final class WidgetWide extends LargeWidgetProvider  {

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
