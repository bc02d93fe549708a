package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import app.dialog.DialogHost
import app.state.SingleSelectionIntListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView
import state.ScreenEditorState

/**
 * 単一選択をサポートし、ダイアログによって、項目の選択と決定を行う Preference
 */
open class SingleSelectionIntListDialogPreference(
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
        // Entries and selection come from the superclass; only the integer entry values are added
        // here.
        super.initEditorState(view)
        if (view !is SingleSelectionIntListPreferenceView) {
            // Failing early keeps the later cast in handleDialogResult from meeting a state
            // without integer entry values.
            throw IllegalArgumentException("View must be SingleSelectionIntListPreferenceView")
        }
        (editorState as SingleSelectionIntListEditorState).apply {
            entryValues = view.entryValues
        }
    }

    /**
     * [PreferenceView] を受け入れ可能であるか否かを示す
     *
     * @param view View
     * @return true: 受け入れ可能／false: 受け入れ不可能
     */
    override fun accepts(view: PreferenceView): Boolean {
        return view is SingleSelectionIntListPreferenceView
    }

    /**
     * 設定画面のデータを含む ScreenEditorState を作成して取得する
     * @return ScreenEditorStateのインスタンス
     */
    override fun createEditorState(): ScreenEditorState {
        // Must agree with getEditorStateClass; both the init and result steps cast to this type.
        return SingleSelectionIntListEditorState()
    }

    /**
     * 設定画面のデータを含む ScreenEditorState のクラスを取得する
     * @return ScreenEditorStateの派生クラス
     */
    override fun getEditorStateClass(): Class<*> {
        return SingleSelectionIntListEditorState::class.java
    }

    /**
     * ダイアログ処理結果より、値を取得し、本Preferenceと関連付けるPreferenceに保存する
     *
     * @param requestCode ダイアログ処理結果を要求したときに指定したrequestCode
     * @param data Dialog ユーザーが選択した結果。
     */
    override fun handleDialogResult(requestCode: Int, data: Intent?) {
        // A null result is rejected with an exception rather than treated as no selection.
        if (data == null) {
            throw IllegalArgumentException("data is null")
        }
        val preferences = sharedPreferences
        val key = key
        // The dialog reports its choice under "DialogBase.which"; when absent, INVALID_POSITION
        // (-1) is handed to the save helper.
        PreferenceSelectionUtils.saveIntSelection(
            preferences,
            key,
            (editorState as SingleSelectionIntListEditorState).entryValues,
            data.getIntExtra("DialogBase.which", ListView.INVALID_POSITION)
        )
    }
}
