package app.alarm;

import android.content.Context;

import appwidget.WidgetController;
import appwidget.WidgetItemSource;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetUpdater {

    public static final WidgetUpdater INSTANCE = new WidgetUpdater();
    private WidgetUpdater() {
        // object
    }

    /**
     * Updates every widget class for widgetType. The first exception stops the remaining updates
     * and is only logged, never rethrown.
     */
    public static final void updateWidgets(Context context, WidgetItemSource widgetClasses, int widgetType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(widgetClasses, "widgetClasses");

        try {
            Iterator it = widgetClasses.getItems(widgetType).iterator();
            while (it.hasNext()) {
                new WidgetController(context, (Class) it.next(), widgetType).update();
            }
        } catch (Exception error) {
            AppLogger.logErrorThrowable("VCAppWidgetUtil", error);
        }
    }
}
