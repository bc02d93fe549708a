/*
 * Multi-selection list setting that holds string values, built the same way as the int variant.
 * Binding and intent creation always throw, and isDialogSupported is false. onDialogResult reads
 * the "listSelection" boolean array, pairs it with the state's string entry values, and has
 * PreferenceSelectionUtils save the result under key, joined by joinCheckedEntries.
 */
package app.preference.list

import android.content.Intent
import android.content.SharedPreferences
import app.dialog.bridge.DialogHost
import state.ScreenEditorState
import app.state.MultiSelectStringListState
import net.seldatro.android.preference.view.PreferenceView

/**
 * 選択肢が複数選択モードの ListPreference の設定項目
 */
open class StringListPreference(parent: DialogHost, preferences: SharedPreferences? = null) :
    MultiSelectionPreference(parent, preferences) {

    override fun isDialogSupported(view: PreferenceView): Boolean {
        return false
    }

    /**
     * The state created here must be a MultiSelectStringListState, matching getStateClass, because
     * onDialogResult casts state to that type.
     */
    override fun createState(): ScreenEditorState {
        return MultiSelectStringListState()
    }

    override fun getStateClass(): Class<*> {
        return MultiSelectStringListState::class.java
    }

    /**
     * 画面を生成する
     * @param view 対象となるView
     * @throws IllegalArgumentException 常に送出される
     */
    override fun onBindView(view: PreferenceView) {
        super.onBindView(view)

        throw IllegalArgumentException("View must be StringListPreferenceView")
    }

    /**
     * 設定画面呼び出し用の Intent は生成できない
     * @param view 対象となるView
     * @throws IllegalArgumentException 常に送出される
     */
    override fun createIntent(view: PreferenceView): Intent {
        throw IllegalArgumentException("View must be StringListPreferenceView")
    }

    /**
     * リスト型設定項目の設定画面から結果を受け取る
     * @param intent Intent
     */
    override fun onDialogResult(resultCode: Int, intent: Intent?) {
        // Both the intent and its "listSelection" extra must be present; otherwise requireNotNull
        // throws IllegalArgumentException and nothing is saved.
        PreferenceSelectionUtils.saveStringMultiSelection(
            preferences,
            key,
            (state as MultiSelectStringListState).entryValues,
            requireNotNull(requireNotNull(intent).getBooleanArrayExtra("listSelection")),
            this::joinCheckedEntries
        )
    }

    /**
     * リスト型設定項目の設定値を取得する
     * @return リスト型設定項目の設定値
     */
    open fun joinCheckedEntries(entryValues: Array<String>, checkedList: BooleanArray): String {
        // Subclasses override joinCheckedEntries to change how checked strings become the stored
        // value; onDialogResult passes it by reference.
        return PreferenceSelectionUtils.joinCheckedStrings(entryValues, checkedList)
    }

    companion object {
    }
}
