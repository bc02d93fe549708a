package appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.alarm.AppLogger;
import app.alarm.WidgetUpdater;

import s2.g_2;
import s2.k_2;

public abstract class AppWidgetBase extends AppWidgetProvider {
    public static final Companion companion = new Companion(null);

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        k_2.e(context, "context");
        k_2.e(appWidgetManager, "appWidgetManager");
        k_2.e(appWidgetIds, "appWidgetIds");
        // The superclass handles the update first; an exception from the refresh below is logged
        // and swallowed so the broadcast never fails.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.logWarn("AppWidgetBase", "onUpdate: start");
        try {
            WidgetUpdater.updateWidgets(context, getDataSource(), getLayoutId());
        } catch (Exception e) {
            AppLogger.logDebugWithThrowable("AppWidgetBase", "onUpdate: error", e);
        }
    }

    /**
     * Subclasses supply the data and layout that are passed to the updater.
     */
    protected abstract WidgetItemSource getDataSource();

    protected abstract int getLayoutId();

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(g_2 defaultConstructorMarker) {
            this();
        }
    }
}
