/*
 * Backs the shared volume editor with stored values from app.prefs2.TimeSignalPreferences, always
 * reached through the host's context. The stream type goes through setStoredModeValue and
 * getStoredModeValue. Fine tuning is written with setStoredDefault and read with getModeOrDefault,
 * so changing only one of that pair would break the round trip through the editor.
 */
package app.json;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.dialog.bridge.DialogHost;
import app.prefs2.TimeSignalPreferences;
import app.res.StringIds;

/*
 * 一般のストリーム音量の設定
 */
public final class StreamVolumePreferences extends VolumeEditorPreferences {
    public StreamVolumePreferences(@NonNull DialogHost parent,
                                   SharedPreferences preferences) {
        super(parent, preferences);
    }

    @Override
    public int getTitleId() {
        return StringIds.pref_title_normal_stream;
    }

    /**
     * ストリームタイプを保存
     *
     * @param value ストリームタイプ(AudioManager.STREAM_XXX相当の値だが、よく似た独自の値)
     */
    @Override
    public void setStreamType(int value) {
        TimeSignalPreferences.setStoredModeValue(getHost().getContext(), value);
    }

    /**
     * 音量微調整値を保存
     *
     * @param value 音量微調整値
     */
    @Override
    public void setFineTuning(int value) {
        TimeSignalPreferences.setStoredDefault(getHost().getContext(), value);
    }

    /**
     * 音量微調整値を取得
     *
     * @return 音量微調整値
     */
    @Override
    public int getFineTuning() {
        return TimeSignalPreferences.getModeOrDefault(getHost().getContext());
    }

    /**
     * ストリームタイプを取得
     *
     * @return ストリームタイプ(AudioManager.STREAM_XXX相当の値だが、よく似た独自の値)
     */
    @Override
    public int getStreamType() {
        return TimeSignalPreferences.getStoredModeValue(getHost().getContext());
    }

    /**
     * デフォルトのストリームタイプを取得
     *
     * @return ストリームタイプのデフォルト値
     */
    @Override
    public int getDefaultStreamType() {
        // Sent to the editor as the DefaultStreamType extra; this subclass always reports 0.
        return 0;
    }
}
