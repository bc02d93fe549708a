package net.seldatro.android.voiceclock.r;

import activity.PermissionExactAlarmActivity;

/**
 * アラーム精度設定要求画面です。<br>
 *
 */
public final class PermissionExactAlarmScreen extends PermissionExactAlarmActivity {
}
