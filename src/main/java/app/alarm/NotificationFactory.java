/*
 * Builds Notification objects through NotificationCompat without posting them.
 * buildAlarmNotification picks a variant by API level: on Android 10 (Q) and later the pending
 * intent becomes a full-screen intent, earlier it becomes the ordinary content intent. Both alarm
 * variants use high priority, the alarm category and public lock-screen visibility.
 * buildNotification is a separate, plainer builder on the time-signal channel, whose id comes from
 * a string resource. Every builder takes the small icon, timestamp, title and text from the
 * caller.
 */
package app.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.res.StringIds;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationFactory {

    public static final NotificationFactory INSTANCE = new NotificationFactory();

    private NotificationFactory() {
        // object
    }

    /**
     * The object arguments are null-checked; smallIcon is a drawable resource id and
     * notificationTime is the epoch-millisecond value shown as the notification's when.
     */
    public static final Notification buildAlarmNotification(Context context,
                                                            String channelId,
                                                            int smallIcon,
                                                            long notificationTime,
                                                            String title,
                                                            String text,
                                                            PendingIntent contentIntent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(contentIntent, "contentIntent");

        // SDK_INT 29 or above takes the full-screen path; on API 28, for example, the legacy
        // builder is used and the intent fires only when the notification is tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return buildQNotification(context, channelId, smallIcon, notificationTime,
                    title, text, contentIntent);
        } else {
            return buildLegacyNotification(context, channelId, smallIcon, notificationTime,
                    title, text, contentIntent);
        }
    }

    /**
     * Public as well, so a caller can force the pre-Q form whatever API level is running.
     */
    public static final Notification buildLegacyNotification(Context context,
                                                             String channelId,
                                                             int smallIcon,
                                                             long notificationTime,
                                                             String title,
                                                             String text,
                                                             PendingIntent contentIntent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(contentIntent, "contentIntent");

        // PRIORITY_HIGH only matters below API 26; from API 26 on, the importance of the channel
        // named by channelId governs instead.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setWhen(notificationTime)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .build();

        // Checks the builder's platform-typed return before exposing it as a non-null result.
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * Sets no content intent: the same PendingIntent is passed only to setFullScreenIntent, with
     * the highPriority flag set to true.
     */
    public static final Notification buildQNotification(Context context,
                                                        String channelId,
                                                        int smallIcon,
                                                        long notificationTime,
                                                        String title,
                                                        String text,
                                                        PendingIntent contentIntent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(contentIntent, "contentIntent");

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setWhen(notificationTime)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(contentIntent, true)
                .build();

        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    /**
     * The notification of the voice player service (time signal, widget tap) on the time-signal
     * channel.
     */
    public static final Notification buildNotification(Context context,
                                                       String title,
                                                       int smallIcon,
                                                       long notificationTime,
                                                       String ticker,
                                                       String text,
                                                       PendingIntent contentIntent) {
        // The channel id is resolved from the thirdChannelId string on each call. No priority,
        // category or visibility is set, and no argument is null-checked, unlike the alarm
        // builders.
        return new NotificationCompat.Builder(context, context.getString(StringIds.thirdChannelId))
                .setSmallIcon(smallIcon)
                .setWhen(notificationTime)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .build();
    }
}
