package net.seldatro.android.voiceclock.r;

import app.navigation.BaseAppConfig;

/**
 * アプリのブロードキャストを受信するレシーバです。
 */
public final class VoiceClockBroadcastReceiver extends BaseAppConfig {
}
