/*
 * Refreshes every widget of one kind when the system sends an update. onUpdate hands the
 * subclass's data source and widget type to WidgetUpdater.updateWidgets, so a subclass only has to
 * supply those two values.
 */
package appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.alarm.AppLogger;
import app.alarm.WidgetUpdater;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AppWidgetBase extends AppWidgetProvider {
    public static final Companion companion = new Companion(null);

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // After the base call the given widget ids go unused, because the updater finds its
        // widgets through the data source and the type instead.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.logWarn("AppWidgetBase", "onUpdate: start");
        try {
            WidgetUpdater.updateWidgets(context, getDataSource(), getWidgetType());
        } catch (Exception e) {
            // Any failure is logged at debug level and swallowed, so it never propagates out of
            // the update broadcast.
            AppLogger.logDebugWithThrowable("AppWidgetBase", "onUpdate: error", e);
        }
    }

    /**
     * Supplies the widget classes to refresh; it is asked again on every update.
     */
    protected abstract WidgetItemSource getDataSource();

    /**
     * Type code passed to the updater; the small and wide subclasses return 1 and 2.
     */
    protected abstract int getWidgetType();

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
