/*
 * Builds the RemoteViews for one widget class and pushes them to AppWidgetManager. The constructor
 * picks the layout once, from the reading-notice preference. update() then works in order: it
 * shows one of two background containers based on the reading-time preference, and it shows at
 * most one of four labels based on the reading-mode string. Next it attaches a click broadcast to
 * both containers and applies the views to every instance of the class. The other preferences are
 * read fresh on each update, but the layout choice only changes for a newly built controller.
 */
package appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import app.alarm.AppLogger;
import app.alarm2.AlarmActions;
import app.prefs2.ReadingModePreferences;
import app.res.LayoutIds;
import app.res.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetController {
    public static final Companion companion = new Companion(null);
    private final Context context;
    private final int layoutId;
    private final Class widgetClass;
    private final int widgetType;

    public WidgetController(Context context, Class cls, int widgetType) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cls, "cls");
        this.context = context;
        this.widgetClass = cls;
        this.widgetType = widgetType;
        // The layout is fixed here, so toggling the notice preference later has no effect on this
        // instance's update() calls.
        this.layoutId = ReadingModePreferences.isReadingNoticeEnabled(context) ? LayoutIds.noticeWidgetLayout : LayoutIds.defaultWidgetLayout;
    }

    /**
     * Extras do not distinguish PendingIntents, and the request code here is always 2. So every
     * controller shares one PendingIntent for this action, and FLAG_UPDATE_CURRENT overwrites its
     * WidgetClass extra with the latest type bound.
     */
    private final void bindClickIntents(RemoteViews remoteViews) {
        String action = AlarmActions.action(this.context, "WidgetIsClicked");
        Intent intent = new Intent(action);
        // setPackage limits delivery of the broadcast to receivers inside this app's package.
        intent.setPackage(this.context.getApplicationContext().getPackageName());
        // The extra named WidgetClass carries the widget type, not a class.
        intent.putExtra("WidgetClass", this.widgetType);
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Both containers get the same intent, since only one of them is visible at a time.
        remoteViews.setOnClickPendingIntent(ViewIds.bgEnabledContainer, broadcast);
        remoteViews.setOnClickPendingIntent(ViewIds.bgDisabledContainer, broadcast);
    }

    /**
     * Makes exactly one container visible, the enabled one when the flag is true and the disabled
     * one otherwise. Failures are logged, not thrown, so update() still continues to the label and
     * click steps.
     */
    private final void applyBackgroundVisibility(RemoteViews remoteViews, boolean backgroundEnabled) {
        try {
            remoteViews.setViewVisibility(ViewIds.bgEnabledContainer, backgroundEnabled ? View.VISIBLE : View.GONE);
            remoteViews.setViewVisibility(ViewIds.bgDisabledContainer, backgroundEnabled ? View.GONE : View.VISIBLE);
            AppLogger.logWarn("WidgetCtrl", "bg->" + (backgroundEnabled ? "enabled" : "disabled"));
        } catch (Exception e) {
            AppLogger.logErrorThrowable("WidgetCtrl", e);
        }
    }

    /**
     * Shows at most one of four labels, chosen by the mode string; for example "time" shows only
     * the time label. An unrecognised value or null hides all four.
     */
    private final void applyLabelStyle(RemoteViews remoteViews, String labelStyle) {
        int titleLabelId = ViewIds.titleLabel;
        int timeLabelId = ViewIds.timeLabel;
        int timeAmPmLabelId = ViewIds.timeAmPmLabel;
        int time24LabelId = ViewIds.time24Label;
        try {
            // Null is handled outside the switch because switching on a null String throws
            // NullPointerException.
            if (labelStyle != null) {
                switch (labelStyle) {
                    case "time24":
                        remoteViews.setViewVisibility(titleLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeAmPmLabelId, View.GONE);
                        remoteViews.setViewVisibility(time24LabelId, View.VISIBLE);
                        break;
                    case "time":
                        remoteViews.setViewVisibility(titleLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeLabelId, View.VISIBLE);
                        remoteViews.setViewVisibility(timeAmPmLabelId, View.GONE);
                        remoteViews.setViewVisibility(time24LabelId, View.GONE);
                        break;
                    case "title":
                        remoteViews.setViewVisibility(titleLabelId, View.VISIBLE);
                        remoteViews.setViewVisibility(timeLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeAmPmLabelId, View.GONE);
                        remoteViews.setViewVisibility(time24LabelId, View.GONE);
                        break;
                    case "time_am_pm":
                        remoteViews.setViewVisibility(titleLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeAmPmLabelId, View.VISIBLE);
                        remoteViews.setViewVisibility(time24LabelId, View.GONE);
                        break;
                    default:
                        remoteViews.setViewVisibility(titleLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeLabelId, View.GONE);
                        remoteViews.setViewVisibility(timeAmPmLabelId, View.GONE);
                        remoteViews.setViewVisibility(time24LabelId, View.GONE);
                        break;
                }
            } else {
                remoteViews.setViewVisibility(titleLabelId, View.GONE);
                remoteViews.setViewVisibility(timeLabelId, View.GONE);
                remoteViews.setViewVisibility(timeAmPmLabelId, View.GONE);
                remoteViews.setViewVisibility(time24LabelId, View.GONE);
            }
            AppLogger.logWarn("WidgetCtrl", "labelStyle->" + labelStyle);
        } catch (Exception e) {
            AppLogger.logErrorThrowable("WidgetCtrl", e);
        }
    }

    public final void update() {
        AppLogger.logWarn("WidgetCtrl", "update: start.");
        try {
            ComponentName componentName = new ComponentName(this.context, this.widgetClass);
            AppWidgetManager appWidgetManagerInstance = AppWidgetManager.getInstance(this.context);
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), this.layoutId);
            // The flag is inverted: when reading time is enabled, the disabled container is shown.
            applyBackgroundVisibility(remoteViews, !ReadingModePreferences.isReadingTimeEnabled(this.context));
            applyLabelStyle(remoteViews, ReadingModePreferences.getReadingMode(this.context));
            bindClickIntents(remoteViews);
            // Updating by ComponentName replaces the views of every placed instance of this widget
            // class at once.
            appWidgetManagerInstance.updateAppWidget(componentName, remoteViews);
        } catch (Exception e) {
            // Errors are logged, and the end log below still runs.
            AppLogger.logErrorThrowable("WidgetCtrl", e);
        }
        AppLogger.logWarn("WidgetCtrl", "update: end.");
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
