/*
 * Base for list settings that take a string key on AbstractEditorPreference: binding runs the
 * parent binding first, then requires a ListPreferenceView and copies its entries into the editor
 * state as labels.
 */
package app.preference.list

import android.content.SharedPreferences
import app.dialog.DialogFragmentHost
import app.preference.AbstractEditorPreference
import app.state.ListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.ListPreferenceView

/**
 * リスト型設定項目の基底クラス
 */
abstract class BaseStringKeyListPreference(
    parent: DialogFragmentHost?, preferences: SharedPreferences?, key: String?
) : AbstractEditorPreference(parent, preferences, key) {
    override fun onBindView(view: PreferenceView) {
        super.onBindView(view)

        // Any other view type stops binding here, so no labels are set.
        if (view !is ListPreferenceView) {
            throw IllegalArgumentException("View must be ListPreferenceView")
        }

        // 選択肢ラベルを処理
        (state as ListEditorState).labels = view.entries
    }
}
