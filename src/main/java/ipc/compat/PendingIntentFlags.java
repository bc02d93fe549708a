/*
 * Picks, once at class load, a mutability flag that callers are expected to OR into their
 * PendingIntent flags. It also offers a pass-through to PendingIntent.getActivity, which does not
 * add that flag itself.
 */
package ipc.compat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntentFlags {
    public static final int mutabilityFlag;

    // FLAG_MUTABLE on API 31+ and on API 30 preview builds with an S..Z codename, otherwise 0
    static {
        int sdkInt = Build.VERSION.SDK_INT;
        int flag = PendingIntent.FLAG_MUTABLE;

        if (sdkInt >= 31) {
            flag = PendingIntent.FLAG_MUTABLE;
        } else if (sdkInt >= 30) {
            String codeName = Build.VERSION.CODENAME;
            // For example, codename "S" passes the check, while a release build reports "REL",
            // whose length of 3 fails it and yields 0.
            flag = (codeName.length() == 1 && codeName.charAt(0) >= 'S' && codeName.charAt(0) <= 'Z') ? PendingIntent.FLAG_MUTABLE : 0;
        } else {
            flag = 0;
        }

        mutabilityFlag = flag;
    }

    public static PendingIntent getActivityPendingIntent(
            Context context,
            int requestCode,
            Intent intent,
            int flags
    ) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
