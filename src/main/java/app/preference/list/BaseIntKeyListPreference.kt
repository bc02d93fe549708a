/*
 * Base for list settings that take an int request code: binding runs the parent binding, requires
 * a ListPreferenceView, and copies its entries into the editor state as labels.
 */
package app.preference.list

import android.content.SharedPreferences
import app.dialog.DialogHost
import app.preference.AbstractIntPreference
import app.state.ListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.ListPreferenceView

/**
 * リスト型設定項目の基底クラス
 */
abstract class BaseIntKeyListPreference(
    parent: DialogHost?, preferences: SharedPreferences?, requestCode: Int
) : AbstractIntPreference(parent, preferences, requestCode) {
    override fun onBindView(view: PreferenceView) {
        super.onBindView(view)

        // This check runs after the parent binding, so a wrong view fails with that binding
        // already done.
        if (view !is ListPreferenceView) {
            throw IllegalArgumentException("View must be ListPreferenceView")
        }

        // 選択肢ラベルを処理
        (state as ListEditorState).labels = view.entries
    }
}
