package net.seldatro.android.voiceclock.r;

import app.navigation.BaseAppConfig;

/**
 * Android OS から発行された broadcast を受信します。
 *
 */
public final class SystemBroadcastReceiver extends BaseAppConfig {
}
