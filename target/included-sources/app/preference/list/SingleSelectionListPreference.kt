package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import app.SingleSelectionActivity
import app.dialog.bridge.DialogHost
import app.state.SingleSelectionListEditorState
import net.seldatro.android.preference.view.PreferenceView
import net.seldatro.android.preference.view.list.SingleSelectionListPreferenceView

/**
 * 任意の型の要素をリストして表示し、単一の項目を選択することをサポートする Preference の抽象クラス
 *
 * @param parent アクティビティ起動を管理するオブジェクト
 * @param preferences 設定値保存先となる SharedPreferences
 */
abstract class SingleSelectionListPreference(
    parent: DialogHost,
    preferences: SharedPreferences?
) : BaseListPreference(parent, preferences) {
    /**
     * [editorState]を、ライブラリ利用者が指定した設定値で初期化する。
     * @param view PreferenceView
     */
    override fun initEditorState(view: PreferenceView) {
        // Base state is initialised first so that the fields set below are not overwritten.
        super.initEditorState(view)
        if (view !is SingleSelectionListPreferenceView) {
            // Subclasses add their own entry values after this call, relying on entries and
            // selection already being set.
            throw IllegalArgumentException("View must be SingleSelectionListPreferenceView")
        }
        (editorState as SingleSelectionListEditorState).apply {
            entries = view.entries
            // The current selection is derived from the stored preference value, so the editor
            // opens on the saved choice.
            selection = view.getSelection(sharedPreferences)
            singleSelectionType = view.singleSelectionType
        }
    }

    /**
     * リストをユーザーが編集するための Activity を起動する Intent を作成して取得する。
     * @param view PreferenceView
     * @return Intent
     */
    override fun createIntent(view: PreferenceView): Intent {
        if (view !is SingleSelectionListPreferenceView) {
            throw IllegalArgumentException("View must be SingleSelectionListPreferenceView")
        }

        // The full editor state travels in the Intent under "editorState" for the activity to
        // rebuild the list.
        return newActivityIntent().apply {
            putExtra(
                "editorState",
                (editorState as SingleSelectionListEditorState).toBundle()
            )
        }
    }

    /**
     * [createIntent]にて、[Intent]を取得する際に、[Intent]の取得を行うメソッド。
     * 派生クラスでオーバーライドすることで、[SingleSelectionActivity]のインスタンスを作成する処理を変更できる。
     */
    protected open fun newActivityIntent(): Intent{
        // Subclasses override this to launch a different activity while keeping the same extras.
        return Intent(dialogHost.context, SingleSelectionActivity::class.java)
    }
}
