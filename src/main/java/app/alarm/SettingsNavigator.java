/*
 * Opens system settings screens and the app's own permission activities from a context. Each
 * method does nothing when the context is null. The three activity methods take their target class
 * from an ActivityClassSet. The two settings methods identify this app by a package: URI built
 * from the application's package name.
 */
package app.alarm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import activity.ActivityClassSet;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsNavigator {

    public static final SettingsNavigator INSTANCE = new SettingsNavigator();

    private SettingsNavigator() {
        // object
    }

    /**
     * The URI has the form package:<name>, which tells the application-details screen which app to
     * show.
     */
    public static final void openAppSettings(Context context) {
        if (context != null) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                    "package",
                    context.getApplicationInfo().packageName,
                    null
            )));
        }
    }

    /**
     * permissionClasses is checked before the context, so a null set throws even when the context
     * is null and nothing would have been started.
     */
    public static final void openNotificationPermissionScreen(Context context, ActivityClassSet permissionClasses) {
        Intrinsics.checkNotNullParameter(permissionClasses, "permissionClasses");
        if (context != null) {
            Intent intent = new Intent(context, permissionClasses.getNotificationScreenClass());
            context.startActivity(intent);
        }
    }

    public static final void openBatteryUsageScreen(Context context, ActivityClassSet permissionClasses) {
        Intrinsics.checkNotNullParameter(permissionClasses, "permissionClasses");
        if (context != null) {
            Intent intent = new Intent(context, permissionClasses.getBatteryUsageScreenClass());
            context.startActivity(intent);
        }
    }

    public static final void openExactAlarmScreen(Context context, ActivityClassSet permissionClasses) {
        Intrinsics.checkNotNullParameter(permissionClasses, "permissionClasses");
        if (context != null) {
            Intent intent = new Intent(context, permissionClasses.getExactAlarmScreenClass());
            context.startActivity(intent);
        }
    }

    public static final void openExactAlarmSettings(Context context) {
        // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists only from API 31 (S); below that, or with no
        // context, the call returns without effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context != null) {
            context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts(
                    "package",
                    context.getApplicationInfo().packageName,
                    null
            )));
        }
    }
}
