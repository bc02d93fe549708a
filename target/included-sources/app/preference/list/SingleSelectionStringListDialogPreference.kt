package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import app.dialog.DialogHost
import app.state.SingleSelectionStringListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView
import state.ScreenEditorState

/**
 * 単一選択をサポートし、ダイアログによって、項目の選択と決定を行う Preference
 */
open class SingleSelectionStringListDialogPreference(
    dialogHost: DialogHost? = null,
    prefs: SharedPreferences? = null,
    requestCode: Int = Int.MIN_VALUE
) : FragmentDialogPreference(
    dialogHost,
    prefs,
    requestCode
) {
    /**
     * 指定した[PreferenceView]のパラメータを [editorState] に反映する
     *
     * @param view View
     */
    override fun initEditorState(view: PreferenceView) {
        // String entry values are added on top of what the superclass initialises.
        super.initEditorState(view)
        if (view !is SingleSelectionStringListPreferenceView) {
            // Failing early keeps handleDialogResult from casting a state without string entry
            // values.
            throw IllegalArgumentException("View must be StringListPreferenceView")
        }
        (editorState as SingleSelectionStringListEditorState).entryValues = view.entryValues
    }

    /**
     * [PreferenceView] を受け入れ可能であるか否かを示す
     *
     * @param view PreferenceViewのインスタンス
     * @return true: 受け入れ可能／false: 受け入れ不可能
     */
    override fun accepts(view: PreferenceView): Boolean {
        return view is SingleSelectionStringListPreferenceView
    }

    /**
     * 設定画面のデータを含む [ScreenEditorState] を作成して取得する
     * @return [ScreenEditorState]のインスタンス
     */
    override fun createEditorState(): ScreenEditorState {
        // Must agree with getEditorStateClass; init and result handling cast to this type.
        return SingleSelectionStringListEditorState()
    }

    /**
     * 設定画面のデータを含む [ScreenEditorState] のクラスを取得する
     * @return [ScreenEditorState]の派生クラス
     */
    override fun getEditorStateClass(): Class<*> {
        return SingleSelectionStringListEditorState::class.java
    }

    /**
     * ダイアログ処理結果より、値を取得し、本Preferenceと関連付けるPreferenceに保存する
     *
     * @param requestCode ダイアログ処理結果を要求したときに指定したrequestCode
     * @param data Dialog ユーザーが選択した結果。
     */
    override fun handleDialogResult(requestCode: Int, data: Intent?) {
        // A null result is an error here, not an empty selection.
        if (data == null) {
            throw IllegalArgumentException("data is null")
        }
        val preferences = sharedPreferences
        val key = key
        // The chosen index comes from "DialogBase.which"; when missing, INVALID_POSITION (-1) goes
        // to the save helper.
        PreferenceSelectionUtils.saveStringSelection(
            preferences,
            key,
            (editorState as SingleSelectionStringListEditorState).entryValues,
            data.getIntExtra("DialogBase.which", ListView.INVALID_POSITION)
        )
    }
}
