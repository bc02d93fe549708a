package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import app.dialog.bridge.DialogHost
import app.state.SingleSelectionStringListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionStringListPreferenceView
import state.ScreenEditorState

/**
 * 単一選択を許可する文字列リスト（一覧選択／ラジオボタン）を表示および編集する Preference
 */
open class SingleSelectionStringListPreference(
    parent: DialogHost,
    preferences: SharedPreferences? = null
) : SingleSelectionListPreference(parent, preferences) {
    /**
     * [PreferenceView] を受け入れ可能であるか否かを示す
     *
     * @param view View
     * @return true: 受け入れ可能／false: 受け入れ不可能
     */
    override fun accepts(view: PreferenceView): Boolean {
        // Only string-valued views are accepted, matching the string save helper used for results.
        return view is SingleSelectionStringListPreferenceView
    }

    /**
     * 設定画面のデータを含む ScreenEditorState を作成して取得する
     * @return ScreenEditorStateのインスタンス
     */
    override fun createEditorState(): ScreenEditorState {
        // Must agree with getEditorStateClass, because init and result handling cast to this state
        // type.
        return SingleSelectionStringListEditorState()
    }

    /**
     * 設定画面のデータを含む ScreenEditorState のクラスを取得する
     * @return ScreenEditorStateの派生クラス
     */
    override fun getEditorStateClass(): Class<*> {
        return SingleSelectionStringListEditorState::class.java
    }

    /**
     * [editorState]を、ライブラリ利用者が指定した設定値で初期化する。
     * @param view [PreferenceView]
     */
    override fun initEditorState(view: PreferenceView) {
        // The superclass sets entries, selection and type; string entry values are added
        // afterwards.
        super.initEditorState(view)
        if (view !is SingleSelectionStringListPreferenceView) {
            // Rejecting other views here keeps entryValues from being left unset for handleResult.
            throw IllegalArgumentException("View must be StringListPreferenceView")
        }
        (editorState as SingleSelectionStringListEditorState).entryValues = view.entryValues
    }

    /**
     * [PreferenceView] をユーザーが編集するための Activity を起動する [Intent] を作成して取得する。
     * @param view PreferenceView
     * @return [Intent]
     */
    override fun createIntent(view: PreferenceView): Intent {
        if (view !is SingleSelectionStringListPreferenceView) {
            throw IllegalArgumentException("View must be StringListPreferenceView")
        }
        // The type check runs before the shared Intent is built, so a wrong view never starts the
        // activity.
        return super.createIntent(view)
    }

    /**
     * 処理結果を処理する。
     * 選択された値を取得し、保存します。
     *
     * @param requestCode アクティビティリクエストコード
     * @param data        動作結果返却値
     */
    override fun handleResult(requestCode: Int, data: Intent?) {
        val preferences = sharedPreferences
        val key = key
        // A null result throws; a missing "listSelection" extra gives INVALID_POSITION (-1),
        // passed on unchanged.
        val selectedIndex = requireNotNull(data).getIntExtra(
            "listSelection",
            ListView.INVALID_POSITION
        )
        // The index selects a string entry value, e.g. index 1 with ["a", "b"] stores "b".
        PreferenceSelectionUtils.saveStringSelection(
            preferences,
            key,
            (editorState as SingleSelectionStringListEditorState).entryValues,
            selectedIndex
        )
    }
}
