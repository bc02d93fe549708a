/*
 * Answers the three permission lookups of ActivityClassSet with fixed screen classes, so code that
 * needs the notification, battery-usage or exact-alarm permission screen gets it without naming
 * the class itself.
 */
package app.navigation;

import activity.ActivityClassSet;

import net.seldatro.android.voiceclock.r.PermissionBatteryUsageScreen;
import net.seldatro.android.voiceclock.r.PermissionExactAlarmScreen;
import net.seldatro.android.voiceclock.r.PermissionNotificationScreen;

/**
 * パーミッション関連画面のクラスを提供する
 */
public final class PermissionScreenProvider implements ActivityClassSet {
    @Override
    public Class getNotificationScreenClass() {
        return PermissionNotificationScreen.class;
    }

    @Override
    public Class getBatteryUsageScreenClass() {
        return PermissionBatteryUsageScreen.class;
    }

    @Override
    public Class getExactAlarmScreenClass() {
        return PermissionExactAlarmScreen.class;
    }
}
