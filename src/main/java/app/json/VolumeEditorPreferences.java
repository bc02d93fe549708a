/*
 * Base for volume settings edited in a separate activity. createEditorIntent reads the current
 * stream type, default stream type, fine tuning and title resource from the subclass and sends
 * them as extras to the class from getEditorClass. applyEditorResult reads ValueStreamType and
 * ValueFineTuning back from the result and passes them to setStreamType, then setFineTuning.
 * Subclasses supply only storage, the default type and the title, and each editing session starts
 * from a new ScreenEditorState.
 */
package app.json;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.alarm.AppLogger;
import app.dialog.bridge.DialogHost;
import app.preference.AbstractParentPreference;
import net.seldatro.android.preference.view.PreferenceView;
import net.seldatro.android.voiceclock.preference.activity.VolumeEditorActivity;
import state.ScreenEditorState;

/**
 * 音量設定画面
 */
abstract public class VolumeEditorPreferences extends AbstractParentPreference {
    public VolumeEditorPreferences(@NonNull DialogHost parent, SharedPreferences preferences) {
        super(parent, preferences);

    }

    @Override
    public boolean accepts(@NonNull PreferenceView view) {

        // Accepts any view type, so matching is not narrowed here as it is in
        // TimeSignalDuringCallPreferences.
        return true;
    }

    @Override
    protected ScreenEditorState createState() {
        return new ScreenEditorState();
    }

    @NonNull
    @Override
    public Class<?> getStateClass() {
        return ScreenEditorState.class;
    }

    @Override
    protected Intent createEditorIntent(@NonNull PreferenceView view) {

        // Values are read when the intent is built, into locals the log lambda can capture.
        int streamType = getStreamType();
        int defaultType = getDefaultStreamType();
        int fineTuning = getFineTuning();
        int titleId = getTitleId();

        AppLogger.logWarnWithCallback(TAG, () ->"createEditorIntent: streamType = " + streamType + ", defaultStreamType = " + defaultType + ", fineTuning = " + fineTuning + ", titleId = " + titleId);

        Intent result = new Intent(getHost().getContext(), getEditorClass());

        // applyEditorResult reads the result back under the same ValueStreamType and
        // ValueFineTuning names; DefaultStreamType and TitleID are only sent, never read back.
        result.putExtra("ValueStreamType", streamType);
        result.putExtra("DefaultStreamType", defaultType);
        result.putExtra("ValueFineTuning", fineTuning);
        result.putExtra("TitleID", titleId);

        return result;
    }

    @Override
    protected void applyEditorResult(int requestCode, @Nullable Intent data) {
        // -1 marks a missing value: a null Intent or an absent extra throws
        // IllegalArgumentException before anything is saved, and a returned value of exactly -1 is
        // rejected the same way.
        int streamType = (data != null)
                ? data.getIntExtra("ValueStreamType", -1)
                : -1;
        if (streamType == -1) {
            throw new IllegalArgumentException("EXTRA_VALUE_STREAM_TYPE is not set");
        }
        int volume = (data != null)
                ? data.getIntExtra("ValueFineTuning", -1)
                : -1;
        if (volume == -1) {
            throw new IllegalArgumentException("EXTRA_VALUE_FINE_TUNING is not set");
        }

        AppLogger.logWarnWithCallback(TAG, ()->"saveInput: streamType = " + streamType + ",  volume = " + volume);

        // Both extras are checked before either setter runs, so a result missing its fine tuning
        // never stores the stream type alone.
        setStreamType(streamType);
        setFineTuning(volume);
    }

    /**
     * Public and non-final, so a subclass can point the editor intent at a different activity.
     */
    public Class<?> getEditorClass() {
        return VolumeEditorActivity.class;
    }
    /**
     * ストリームタイプを保存
     *
     * @param value ストリームタイプ(AudioManager.STREAM_XXX相当の値だが、よく似た独自の値)
     */
    abstract public void setStreamType(int value);

    /**
     * 音量微調整値を保存
     *
     * @param value 音量微調整値
     */
    abstract public void setFineTuning(int value);

    /**
     * ストリームタイプを取得
     *
     * @return ストリームタイプ(AudioManager.STREAM_XXX相当の値だが、よく似た独自の値)
     */
    abstract public int getStreamType();

    /**
     * 音量微調整値を取得
     *
     * @return 音量微調整値
     */
    abstract public int getFineTuning();
    /**
     * デフォルトのストリームタイプを取得
     *
     * @return ストリームタイプのデフォルト値
     */
    abstract public int getDefaultStreamType();

    /**
     * 音量エディタに表示するタイトルのID
     *
     * @return タイトルID
     */
    @StringRes
    abstract public int getTitleId();

    //region companion object
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
    //endregion

    //region constants
    // ログ出力用のタグ文字列
    final private static String TAG = "VolumeEditor";
    //endregion

}
