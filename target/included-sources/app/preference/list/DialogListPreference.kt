package app.preference.list

import android.content.SharedPreferences
import app.dialog.DialogFragmentHost
import app.state.SingleSelectionListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionListPreferenceView

/**
 * アプリ設定値の保存先として [SharedPreferences] を指定して、項目選択用のダイアログによって、単一項目の選択と決定をサポートする Preference の基底クラス
 *
 * @param fragmentHost ダイアログの表示とその動作結果の受け取りを提供するオブジェクト
 */
abstract class DialogListPreference(
    fragmentHost: DialogFragmentHost?,
    preferences: SharedPreferences?,
    key: String?
) : BaseStringKeyListPreference(
    fragmentHost,
    preferences,
    key
) {
    /**
     * [editorState]を、ライブラリ利用者が指定した設定値で初期化する。
     * @param view PreferenceViewのインスタンス
     */
    override fun initEditorState(view: PreferenceView) {
        // Runs the base initialisation before copying list-specific fields from the view.
        super.initEditorState(view)
        if (view !is SingleSelectionListPreferenceView) {
            // Any non-list view is rejected here, before the cast to
            // SingleSelectionListEditorState.
            throw IllegalArgumentException("View must be SingleSelectionListPreferenceView")
        }
        (editorState as SingleSelectionListEditorState).apply {
            entries = view.entries
            // The view reads the saved value from sharedPreferences to find which entry starts
            // selected.
            selection = view.getSelection(sharedPreferences)
            singleSelectionType = view.singleSelectionType
        }
    }
}
