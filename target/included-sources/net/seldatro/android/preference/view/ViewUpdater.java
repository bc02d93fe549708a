package net.seldatro.android.preference.view;

/**
 * プリファレンスビューの更新処理を表すインターフェース
 */
public interface ViewUpdater {
    /**
     * 更新処理
     *
     * @param preferenceView プリファレンスビュー
     */
    void update(PreferenceView preferenceView);
}
