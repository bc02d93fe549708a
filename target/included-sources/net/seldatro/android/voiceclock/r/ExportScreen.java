package net.seldatro.android.voiceclock.r;

import activity.ExportActivity;

/**
 * 設定のエクスポート画面です。<br>
 *
 */
@SuppressWarnings("deprecation")
public final class ExportScreen extends ExportActivity {
}
