package app.navigation;

import activity.ActivityClassSet;

import net.seldatro.android.voiceclock.r.PermissionBatteryUsageScreen;
import net.seldatro.android.voiceclock.r.PermissionExactAlarmScreen;
import net.seldatro.android.voiceclock.r.PermissionNotificationScreen;

/**
 * パーミッション関連画面のクラスを提供する
 */
public final class PermissionScreenProvider implements ActivityClassSet {
    /**
     * The first, second and third classes are returned in a fixed order: notification, then
     * battery usage, then exact alarm.
     */
    @Override
    public Class getFirstClass() {
        return PermissionNotificationScreen.class;
    }

    @Override
    public Class getSecondClass() {
        return PermissionBatteryUsageScreen.class;
    }

    @Override
    public Class getThirdClass() {
        return PermissionExactAlarmScreen.class;
    }
}
