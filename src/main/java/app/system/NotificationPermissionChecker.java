package app.system;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications.
 */
public final class NotificationPermissionChecker {
    private NotificationPermissionChecker() {
    }

    /**
     * From Android 13 the runtime permission POST_NOTIFICATIONS; before it, whether the user left
     * the app's notifications on.
     */
    public static boolean isNotificationPermissionGranted(Activity activity) {
        // POST_NOTIFICATIONS exists from API 33. Before it there is no runtime permission, so the
        // user's notification switch decides.
        if (Build.VERSION.SDK_INT >= 33) {
            return activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return areNotificationsEnabled(activity);
    }

    /**
     * False when the user turned off the app's notifications, on any API level.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
