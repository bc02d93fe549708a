/*
 * Combines a stored preference with the device's silent-mode state into one boolean check, and
 * shows the permission message as a long toast.
 */
package app.alarm;

import android.content.Context;
import android.widget.Toast;

import app.res.StringIds;

import app.prefs2.TimeSignalPreferences;

import kotlin.jvm.internal.Intrinsics;

import app.device.DeviceChecks;

public final class AlarmPermissions {

    public static final AlarmPermissions INSTANCE = new AlarmPermissions();

    private AlarmPermissions() {
        // object
    }

    /**
     * True only when the respect-silent-mode preference is on and the device is silent; the device
     * check is skipped when the preference is off, and a null context throws.
     */
    public static final boolean hasPermissions(Context context) {
        Intrinsics.checkNotNull(context);
        return TimeSignalPreferences.isRespectSilentMode(context) &&
                DeviceChecks.isSilentMode(context);
    }

    public static final void showPermissionToast(Context context) {
        Toast.makeText(context, StringIds.permissionMessage, Toast.LENGTH_LONG).show();
    }
}
