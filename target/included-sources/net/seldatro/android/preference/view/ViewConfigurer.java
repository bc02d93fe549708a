package net.seldatro.android.preference.view;

/**
 * プリファレンスビューの構成設定を行う処理を表すインターフェース
 */
public interface ViewConfigurer {
    /**
     * 構成設定を行う処理
     * @param preferenceView プリファレンスビュー
     */
    void configure(PreferenceView preferenceView);
}
