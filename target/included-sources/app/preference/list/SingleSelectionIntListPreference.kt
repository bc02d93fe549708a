package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import android.widget.ListView
import app.dialog.bridge.DialogHost
import app.state.SingleSelectionIntListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView
import state.ScreenEditorState

/**
 * 単一選択を許可する整数リスト（一覧選択／ラジオボタン）を表示および編集する Preference
 */
open class SingleSelectionIntListPreference(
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
        // Only the integer-valued view is accepted, since entry values are read from it as
        // integers and saved with the integer helper.
        return view is SingleSelectionIntListPreferenceView
    }

    /**
     * 設定画面のデータを含む ScreenEditorState を作成して取得する
     * @return ScreenEditorStateのインスタンス
     */
    override fun createEditorState(): ScreenEditorState {
        // Must match the class returned by getEditorStateClass, because later code casts
        // editorState to SingleSelectionIntListEditorState.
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
     * [editorState]を、ライブラリ利用者が指定した設定値で初期化する。
     * @param view PreferenceView
     */
    override fun initEditorState(view: PreferenceView) {
        // The superclass fills entries, selection and selection type first; this step only adds
        // the integer entry values.
        super.initEditorState(view)
        if (view !is SingleSelectionIntListPreferenceView) {
            // A view of another type would leave entryValues unset, so the mismatch fails here
            // instead of at save time.
            throw IllegalArgumentException("View must be IntListPreferenceView")
        }
        (editorState as SingleSelectionIntListEditorState).apply {
            entryValues = view.entryValues
        }
    }

    /**
     * IntListをユーザーが編集するためのActivityを起動する Intent を作成して取得する。
     * @param view PreferenceView
     * @return Intent
     */
    override fun createIntent(view: PreferenceView): Intent {
        if (view !is SingleSelectionIntListPreferenceView) {
            throw IllegalArgumentException("View must be IntListPreferenceView")
        }
        // The view type is checked before the shared Intent is built, so a wrong view never starts
        // the activity.
        return super.createIntent(view)
    }

    /**
     * 指定したアクティビティの動作結果を処理する。
     * 選択された値を取得し、保存します。
     *
     * @param requestCode アクティビティリクエストコード
     * @param data        動作結果返却値
     */
    override fun handleResult(requestCode: Int, data: Intent?) {
        val preferences = sharedPreferences
        val key = key
        // A null result throws here; a missing "listSelection" extra yields
        // ListView.INVALID_POSITION (-1), which is passed on unchanged to the save helper.
        val selectedIndex = requireNotNull(data).getIntExtra(
            "listSelection",
            ListView.INVALID_POSITION
        )
        // The index is mapped through entryValues, so index 2 with entry values [10, 20, 30]
        // stores 30 under the key.
        PreferenceSelectionUtils.saveIntSelection(
            preferences,
            key,
            (editorState as SingleSelectionIntListEditorState).entryValues,
            selectedIndex
        )
    }
}
