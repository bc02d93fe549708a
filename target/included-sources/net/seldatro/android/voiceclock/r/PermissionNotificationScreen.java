package net.seldatro.android.voiceclock.r;

import activity.PermissionNotificationActivity;

/**
 * 通知権限設定要求画面です。<br>
 *
 */
public final class PermissionNotificationScreen extends PermissionNotificationActivity {
}
