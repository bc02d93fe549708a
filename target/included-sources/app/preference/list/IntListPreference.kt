package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import app.dialog.bridge.DialogHost
import state.ScreenEditorState
import app.state.list.MultiSelectionIntListEditorState
import net.seldatro.android.preference.view.PreferenceView

/**
 * 選択肢が複数選択モードの ListPreference の設定項目
 */
open class IntListPreference(parent: DialogHost, preferences: SharedPreferences? = null) :
    MultiSelectionPreference(parent, preferences) {
    companion object {
    }

    /**
     * Returns false for every view, so this item never reports dialog support.
     */
    override fun isDialogSupported(view: PreferenceView): Boolean {
        return false
    }

    override fun createState(): ScreenEditorState {
        return MultiSelectionIntListEditorState()
    }

    override fun getStateClass(): Class<*> {
        return MultiSelectionIntListEditorState::class.java
    }

    /**
     * 画面を生成する
     * @param view 対象となるView
     * @throws IllegalArgumentException 常に送出される
     */
    override fun onBindView(view: PreferenceView) {
        // The parent binding still runs, including its side effects, before the unconditional
        // exception.
        super.onBindView(view)

        throw IllegalArgumentException("View must be IntListPreferenceView")
    }

    /**
     * 設定画面呼び出し用の Intent は生成できない
     * @param view 対象となるView
     * @throws IllegalArgumentException 常に送出される
     */
    override fun createIntent(view: PreferenceView): Intent {
        throw IllegalArgumentException("View must be IntListPreferenceView")
    }

    /**
     * リスト型設定項目の設定画面から結果を受け取る
     * @param intent Intent
     */
    override fun onDialogResult(resultCode: Int, intent: Intent?) {
        // A null intent or a missing "listSelection" boolean array throws IllegalArgumentException
        // before anything is saved. The selection flags pair with entryValues by index.
        PreferenceSelectionUtils.saveIntMultiSelection(
            preferences,
            key,
            (state as MultiSelectionIntListEditorState).entryValues,
            requireNotNull(requireNotNull(intent).getBooleanArrayExtra("listSelection")),
            this::joinCheckedEntries
        )
    }

    /**
     * リスト型設定項目の設定値を取得する
     * @return リスト型設定項目の設定値
     */
    open fun joinCheckedEntries(entryValues: IntArray, checkedList: BooleanArray): String {
        // This is passed to the save call as a function reference, so a subclass override changes
        // the stored string format.
        return PreferenceSelectionUtils.joinCheckedInts(entryValues, checkedList)
    }
}
