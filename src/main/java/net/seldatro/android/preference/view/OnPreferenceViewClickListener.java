package net.seldatro.android.preference.view;

/**
 * プリファレンスビューがクリックされたときの処理を表すインターフェース
 */
public interface OnPreferenceViewClickListener {
    /**
     * クリック時の処理
     *
     * @param preferenceView プリファレンスビュー
     */
    void onClick(PreferenceView preferenceView);
}
