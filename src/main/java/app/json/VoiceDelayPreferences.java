/*
 * Edits one voice timing value in a NumberInputDialog and stores what the user enters.
 * VoicePreferences.getPlayerVersion decides which value: version 1 edits the voice offset within
 * -200 to 200, and any other version edits the voice delay within 0 to 1000. showDialog opens the
 * dialog with this instance's request code. onActivityResult claims results with that code and
 * saves the inputValue extra to the field picked by the same version test.
 */
package app.json;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.DialogHost;
import app.dialog.NumberInputDialog;
import app.alarm.AppLogger;
import app.prefs2.VoicePreferences;
import app.preference.AbstractIntPreference;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.preference.view.VoiceDelayPreferenceView;

/*
 * 間隔設定
 */
public final class VoiceDelayPreferences extends AbstractIntPreference {

    public static final Companion companion = new Companion();

    public VoiceDelayPreferences(@Nullable DialogHost parent, @Nullable SharedPreferences preferences, int requestCode) {
        super(parent, preferences, requestCode);
    }

    @Override
    public boolean accepts(@NonNull PreferenceView view) {

        return view instanceof VoiceDelayPreferenceView;

    }

    /**
     * ダイアログの入力結果を保存する
     *
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        結果データ
     * @return このクラスのリクエストコードの場合は true
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False means the result belongs to another request code. A matching code returns true
        // even when the dialog was cancelled or returned no data, in which case nothing is saved.
        if (requestCode != getRequestCode()) {
            return false;
        }

        if ((Activity.RESULT_OK == resultCode) && (null != data)) {
            AppLogger.logVerbose(Companion.TAG, "onActivityResult: tag = " + data.getStringExtra("DialogBase.tag") + " requestCode = " + requestCode);

            // The application context is used both to read the player version and to store the
            // value.
            Context context = getParent().getContext().getApplicationContext();

            // A missing extra reads as 0; the value is stored as received, with no range check
            // here.
            int value = data.getIntExtra("inputValue", 0);

            // The same dialog edits one of two values, chosen by whether getPlayerVersion is 1;
            // showDialog must use the same test.
            if(VoicePreferences.getPlayerVersion(context) == 1) {
                VoicePreferences.setVoiceOffsetMs(context, value);
            }else {
                VoicePreferences.setVoiceDelayMs(context, value);
            }
        }

        return true;
    }


    @Override
    protected void showDialog(@NonNull PreferenceView view) {

        DialogHost parent = getParent();
        getPreferences();

        Context context = parent.getContext().getApplicationContext();

        int value;
        int minValue;
        int maxValue;

        // For example, with version 1 and a stored offset of 50, the dialog opens at 50, bounded
        // by -200 and 200. With any other version, it opens at the stored delay, bounded by 0 and
        // 1000.
        if(VoicePreferences.getPlayerVersion(context) == 1) {
            value = VoicePreferences.getVoiceOffsetMs(context);
            minValue = -200;
            maxValue = 200;
        }else {
            value = VoicePreferences.getVoiceDelayMs(context);
            minValue = 0;
            maxValue = 1000;
        }
        // A view without a title gets an empty string as the dialog title.
        new NumberInputDialog.Builder(parent , getRequestCode())
                .setTitle((view.getTitle() == null) ? "" : view.getTitle())
                .setMinValue(minValue)
                .setMaxValue(maxValue)
                .setValue(value)
                .show();
    }

    /**
     * クラス共有情報
     */
    public static final class Companion {

        // region constants
        // ログ出力用のタグ名
        private static final String TAG = "VoiceDelayEditor";

        // endregion

        private Companion() {
        }
    }
}
