package app.preference.list

import android.content.SharedPreferences
import app.dialog.bridge.DialogHost
import app.preference.AbstractParentPreference
import app.state.ListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.ListPreferenceView

/**
 * リスト型設定項目の基底クラス
 */
abstract class BaseListPreference(
    parent: DialogHost, preferences: SharedPreferences?
) : AbstractParentPreference(parent, preferences) {
    override fun onBindView(view: PreferenceView) {
        super.onBindView(view)

        // super.onBindView runs first, so the base binding is done before the view type is
        // checked. Only a ListPreferenceView supplies the entries copied into the state labels.
        if (view !is ListPreferenceView) {
            throw IllegalArgumentException("View must be ListPreferenceView")
        }

        // 選択肢ラベルを処理
        (state as ListEditorState).labels = view.entries
    }
}
