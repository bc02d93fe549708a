package app.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Static checks of the app's standing with the system: background restriction, overlay
 * permission and screen state.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /**
     * True while the user has restricted the app's background work (battery usage "Restricted"),
     * which keeps alarms and the time signal from running; the screens that help the user lift
     * the restriction close themselves once this turns false.
     */
    public static boolean isBackgroundRestricted(Context context) {
        // isBackgroundRestricted exists from API 28. Older levels report false.
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service counts as not restricted.
        return activityManager != null && activityManager.isBackgroundRestricted();
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 the overlay permission is granted at install, so it counts as held.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Interactive means the screen is on and taking input. It is false while the screen is
        // off.
        return powerManager.isInteractive();
    }
}
