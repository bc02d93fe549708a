/*
 * Integer-list preference that shows a SingleSelectionDialogFragment through a DialogFragmentHost
 * and saves the entry value for the chosen position. DialogListPreference fills entries, selection
 * and selection type, and this class adds the view's entry values. showDialog hands the whole
 * editor state to the fragment as a Bundle. handleDialogResult receives a result Bundle rather
 * than an Intent and saves the choice through PreferenceSelectionUtils.saveIntSelection.
 */
package app.preference.list

import android.content.SharedPreferences
import android.os.Bundle
import app.dialog.DialogFragmentHost
import app.dialog.SingleSelectionDialogFragment
import app.prefs.SingleChoiceResult
import app.state.SingleSelectionIntListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionIntListPreferenceView
import state.ScreenEditorState

/**
 * 単一選択をサポートし、ダイアログによって項目の選択と決定を行う ListPreference
 */
open class SingleSelectionListDialogPreference(
    dialogFragmentHost: DialogFragmentHost? = null,
    preferences: SharedPreferences? = null,
    key: String? = null
) : DialogListPreference(dialogFragmentHost, preferences, key) {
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
        // The base requires a SingleSelectionListPreferenceView and casts editorState to
        // SingleSelectionListEditorState. So the view and the state made by createEditorState must
        // satisfy those checks as well as the integer checks below.
        super.initEditorState(view)
        if (view !is SingleSelectionIntListPreferenceView) {
            throw IllegalArgumentException("View must be IntListPreferenceView")
        }
        (editorState as SingleSelectionIntListEditorState).apply {
            entryValues = view.entryValues
        }
    }

    /**
     * リスト項目ダイアログを表示する
     * @param view PreferenceView
     */
    override fun showDialog(view: PreferenceView) {
        val dialog = SingleSelectionDialogFragment()
        // The state is sent under the "editorState" key, the same key
        // SingleSelectionListPreference uses for its Activity Intent extra.
        val args = Bundle().apply {
            this.putBundle(
                "editorState",
                (editorState as SingleSelectionIntListEditorState).toBundle()
            )
        }
        // Arguments are attached before the host shows the dialog, since fragment arguments are
        // meant to be in place before the fragment is added.
        dialog.arguments = args
        // The dialog is shown with this preference's requestCode, and handleDialogResult below
        // processes its outcome.
        fragmentHost.showDialog(requestCode, dialog)
    }

    /**
     * リスト項目ダイアログの処理結果を処理します
     * @param result ダイアログの結果
     */
    override fun handleDialogResult(result: Bundle) {
        val preferences = sharedPreferences
        val key = key
        // The selected index is read back through SingleChoiceResult from the result Bundle.
        val selectedIndex = SingleChoiceResult(result).getSelection()
        // The index is saved against the entry values held in editorState, so initEditorState must
        // have run before any result arrives.
        PreferenceSelectionUtils.saveIntSelection(
            preferences,
            key,
            (editorState as SingleSelectionIntListEditorState).entryValues,
            selectedIndex
        )
    }
}
