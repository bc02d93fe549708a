/*
 * Runs a settings-import screen as a small state machine. The select button opens a file browser
 * activity, and its result marks the screen SELECTED. onResume then reads only the file's metadata
 * and moves to CONFIRM, and the restore button imports the whole file and moves to RESULT. Any
 * read or import failure also lands in RESULT, with an error message. The state, metadata, path
 * and name survive recreation through the instance bundle, and updateViews picks the visible
 * layout from the state.
 */
package activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import net.seldatro.android.voiceclock.R
import appwidget.WidgetItemSource
import app.config.ExportMetaData
import extension.visibleIf
import app.json.PreferenceFileConverter
import app.alarm.AlarmSetup
import app.alarm.AppLogger
import app.alarm.WidgetUpdater
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException

/**
 * 設定のインポート画面のベースクラス.
 */
abstract class ImportScreenBase : AppCompatActivity(), ControllerHost {

    /**
     * 画面の状態を表す enum.
     */
    private enum class State {
        /**
         * 初期表示(ファイル選択、実行停止の状態)
         */
        ENTRY,

        /**
         * ファイルを選択した状態(選択したファイルの情報準備用)
         */
        SELECTED,

        /**
         * ファイルの読み込み完了(復元実行の確認状態)
         */
        CONFIRM,

        /**
         * 復元実行中(実行中状態)
         */
        EXECUTING,

        /**
         * 復元完了状態 (結果のみ表示)
         */
        RESULT
    }

    /**
     * These keys are shared by onSaveInstanceState and onCreate, so a key must be the same in both
     * for the value to come back.
     */
    companion object {
        /**
         * ロガーのタグ文字列
         */
        private const val TAG = "Import"

        /**
         * 画面の状態を表現するインスタンス保存キー
         */
        private const val KEY_STATE = "State"

        /**
         * メタデータのインスタンス保存キー
         */
        private const val KEY_META_DATA = "MetaData"

        /**
         * 選択したファイルパスのインスタンス保存キー
         */
        private const val KEY_SELECTED_FILE_PATH = "SelectedFilePath"

        /**
         * 選択したファイル名 (タイトル) のインスタンス保存キー
         */
        private const val KEY_SELECTED_FILE_NAME = "SelectedFileName"
    }

    /**
     * 現在の画面の状態
     */
    private lateinit var state: State

    /**
     * 選択したファイルのパス
     */
    private var selectedFilePath: String? = null

    /**
     * 選択したファイルのファイル名 (タイトル)
     */
    private var selectedFileName: String? = null

    /**
     * 選択したファイルの要約情報
     */
    private lateinit var metaData: ExportMetaData

    /**
     * ファイル選択ダイアログの結果処理
     */
    private var filePicker: ActivityResultLauncher<Intent>? = null

    /**
     * 復元された設定に応じて、コントローラーとウィジット表示を更新します.
     *
     */
    private fun setupServicesAndWidgets() {
        // アラームコントローラーの更新
        try {
            // Each refresh sits in its own try, so a failing alarm setup still lets the widgets
            // update. Errors here are only logged, so startRestoration reports success either way.
            AlarmSetup.setUpAlarmController(this, classProvider)
        } catch (ex: Exception) {
            AppLogger.logDebugWithThrowable(TAG, "setupServicesAndWidgets: error", ex)
        }

        // ウィジットの表示更新
        try {
            WidgetUpdater.updateWidgets(this, restoreTarget, 0)
        } catch (ex: Exception) {
            AppLogger.logDebugWithThrowable(TAG, "setupServicesAndWidgets: error", ex)
        }
    }

    /**
     * 要約情報の作成日を文字列表現に変換します.
     *
     * @return フォーマット済みの作成日文字列
     */
    private fun formatMetaDate(): String {
        val date = Date()
        // The stored creation time is applied as milliseconds since the epoch. It is then
        // formatted with the pattern from resources, using US locale symbols rather than the
        // device language.
        date.time = metaData.timeCreated
        return SimpleDateFormat(getString(R.string.importDateFormat), Locale.US).format(date)
    }

    /**
     * ファイル選択ダイアログからの結果を受け付けます.
     *
     * @param result ファイル選択ダイアログからの結果
     */
    private fun dispatchResult(result: ActivityResult) {
        // Only the result code and the returned intent are passed on; onFilePicked decides what to
        // do with them.
        onFilePicked(result.resultCode, result.data)
    }

    // region イベントリスナ

    /**
     * [R.id.buttonSelect] をタップ (クリック) された時の処理.
     *
     * @param view タップされたビュー
     */
    private fun onSelectFileClick(view: View) {
        launchFilePicker()
    }

    /**
     * [R.id.buttonRestore] をタップ (クリック) された時の処理.
     *
     * @param view タップされたビュー
     */
    private fun onRestoreClick(view: View) {
        startRestoration()
    }

    /**
     * [R.id.buttonCancel1], [R.id.buttonCancel2], [R.id.buttonOk] をタップ (クリック) された時の処理.
     *
     * @param view タップされたビュー
     */
    private fun onCancelClick(view: View) {
        finish()
    }

    /**
     * ファイル選択ダイアログ処理の戻り値を受け付けます.
     *
     * @param resultCode 戻り値コード
     * @param data 戻り値付加情報.
     */
    private fun onFilePicked(resultCode: Int, data: Intent?) {
        // A cancelled pick or a missing intent leaves the state unchanged. On success only the
        // state and the names are set here; the metadata is read by onResume, which runs when this
        // activity returns to the foreground after the picker closes.
        if (resultCode == RESULT_OK && data != null) {
            state = State.SELECTED
            // Either extra may be null; updateViews falls back to the path for the title when the
            // name is missing.
            selectedFilePath = data.getStringExtra("SelectedPath")
            selectedFileName = data.getStringExtra("FileName")
            AppLogger.logVerbose(TAG, "startRestoration: selectedFilePath = $selectedFilePath, FileName = $selectedFileName")
        }
    }
    // endregion

    // region ビュー制御

    /**
     * 現在の状態に応じてビューの表示を更新します.
     *
     */
    private fun updateViews() {
        AppLogger.logVerbose(TAG, "setupViews: start. state = ${state.name}")

        // 状態によって表示タブを切り替え
        findViewById<View>(R.id.layoutEntry).visibleIf(state == State.ENTRY)
        // SELECTED and EXECUTING match none of the three layouts, so all three are hidden in those
        // states.
        findViewById<View>(R.id.layoutConfirm).visibleIf(state == State.CONFIRM)
        findViewById<View>(R.id.layoutResult).visibleIf(state == State.RESULT)

        // 確認ビューの詳細表示
        if (state == State.CONFIRM) {
            // ファイル名を設定
            val title: String
            val fileName = selectedFileName
            // With no returned name, the title is the text after the last separator. For
            // /sdcard/backup/prefs.json the last '/' is at index 14, so substring(15) gives
            // prefs.json. A path with no separator gives index -1 and keeps the whole path.
            if (fileName != null) {
                title = fileName
            } else {
                val index = selectedFilePath!!.lastIndexOf(File.separatorChar)
                title = selectedFilePath!!.substring(index + 1)
            }
            findViewById<TextView>(R.id.textFileName).text = title

            // 作成日を設定
            findViewById<TextView>(R.id.textCreatedDate).text = formatMetaDate()

            // メモを設定
            val textViewMemo = findViewById<TextView>(R.id.textMemo)
            val memo = metaData.memo
            // Null and empty memos are treated alike: the text is cleared and both the label and
            // the text view are hidden.
            val hasMemo = !(memo.isNullOrEmpty())
            textViewMemo.text = if (hasMemo) memo else ""
            findViewById<View>(R.id.labelMemo).visibleIf(hasMemo)
            textViewMemo.visibleIf(hasMemo)
        }
    }

    // endregion

    // region 内部処理

    /**
     * エラー発生を共通表示します.
     *
     * @param message エラーメッセージ
     */
    private fun showError(message: String) {
        // エラーメッセージを表示
        state = State.RESULT
        // updateViews runs first so the result layout is visible, then the message is placed into
        // the template at #message#.
        updateViews()
        val template = getString(R.string.importErrorTemplate)
        val text = template.replace("#message#", message)
        findViewById<TextView>(R.id.textResultMessage).text = text
    }

    /**
     * ファイルの選択ダイアログを起動します.
     *
     */
    private fun launchFilePicker() {
        // ファイルピッカーを起動
        val intent = Intent(applicationContext, classProvider.fileBrowserActivity!!)
        // The intent type and the EXTRA_MIME_TYPES array both name JSON, and the localized title
        // is passed under the Title key.
        intent.type = "application/json"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/json"))
        intent.putExtra("Title", getString(R.string.importSelectFileTitle))
        // filePicker is assigned in onCreate, so it is already registered by the time a click can
        // reach this line.
        filePicker!!.launch(intent)
    }

    /**
     * 選択したファイルから要約情報のみを読み込みます.
     *
     */
    private fun loadMetaData() {
        AppLogger.logVerbose(TAG, "startLoadMetaData: start")
        try {
            // ファイルの存在を確認
            val file = File(selectedFilePath ?: "")
            // A path that is missing, does not exist or names a directory becomes
            // FileNotFoundException, so it gets the file-not-found message below.
            if (!file.exists() || !file.isFile) {
                throw FileNotFoundException()
            }

            // 読み込み実行
            metaData = PreferenceFileConverter.loader.loadMetaData(file)

            // 読み込み完了(復元処理の確認)
            AppLogger.logWarn(TAG, "startLoadMetaData: success")
            // Leaving SELECTED here, and in showError on failure, stops onResume from reading the
            // file again.
            state = State.CONFIRM
            updateViews()
        } catch (ex: JSONException) {
            AppLogger.logVerboseThrowable(TAG, ex)
            showError(getString(R.string.importErrorJson))
        } catch (ex: FileNotFoundException) {
            // FileNotFoundException is caught before IOException because it is a subclass. In the
            // other order the file-not-found message could never appear.
            AppLogger.logVerboseThrowable(TAG, ex)
            showError(getString(R.string.importErrorFileNotFound))
        } catch (ex: IOException) {
            AppLogger.logVerboseThrowable(TAG, ex)
            showError(getString(R.string.importErrorIo))
        } catch (ex: Exception) {
            // Other failures fill the unknown-error template with the exception message, or
            // Unknown when that is null. showError then wraps this text in the general error
            // template, so two templates are applied in turn.
            val message = ex.message
            AppLogger.logErrorThrowable(TAG, ex)

            // エラーメッセージを表示
            val template = getString(R.string.importErrorUnknown)
            val text = template.replace("#message#", message ?: "Unknown")
            showError(text)
        }
    }

    /**
     * 設定の復元を実行します.
     *
     */
    private fun startRestoration() {
        AppLogger.logWarn(TAG, "startRestoration: start")

        // 実行中に変更
        state = State.EXECUTING
        try {
            // ファイルの存在を確認
            val file = File(selectedFilePath ?: "")
            // The file is checked again because the selected path can point to a file that has
            // changed or gone since its metadata was read.
            if (!file.exists() || !file.isFile) {
                throw FileNotFoundException()
            }

            // インポートを実行
            val importer = PreferenceFileConverter(applicationContext)
            // Controllers and widgets are refreshed only after importFile returns without
            // throwing; any exception skips to the catches below.
            importer.importFile(file)

            // コントローラーなどの再構成
            setupServicesAndWidgets()

            // インポート完了メッセージを表示
            AppLogger.logWarn(TAG, "startRestoration: success")
            // The success text is set after updateViews has shown the result layout that holds the
            // message view.
            state = State.RESULT
            updateViews()
            val textViewMessage = findViewById<TextView>(R.id.textResultMessage)
            textViewMessage.setText(R.string.importSuccess)
        } catch (ex: JSONException) {
            // These catches mirror loadMetaData, including catching FileNotFoundException before
            // IOException.
            AppLogger.logVerboseThrowable(TAG, ex)
            showError(getString(R.string.importErrorJson))
        } catch (ex: FileNotFoundException) {
            AppLogger.logVerboseThrowable(TAG, ex)
            showError(getString(R.string.importErrorFileNotFound))
        } catch (ex: IOException) {
            AppLogger.logVerboseThrowable(TAG, ex)
            showError(getString(R.string.importErrorIo))
        } catch (ex: Exception) {
            val message = ex.message
            AppLogger.logErrorThrowable(TAG, ex)

            // エラーメッセージを表示
            val template = getString(R.string.importErrorUnknown)
            val text = template.replace("#message#", message ?: "Unknown")
            showError(text)
        }
    }
    // endregion

    /**
     * 復元時に更新するウィジットのターゲット.
     */
    protected abstract val restoreTarget: WidgetItemSource?

    // region Activityの実装

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.importTitle)
        setContentView(R.layout.activityImport)

        // ファイル選択ダイアログの設定
        filePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The launcher is registered on every creation, before the activity is started, as the
            // AndroidX result API requires. Its results reach onFilePicked through dispatchResult.
            result: ActivityResult ->
            dispatchResult(result)
        }
        // A fresh start begins in ENTRY with placeholder metadata (version 1, empty memo). This
        // ensures the lateinit metaData is set before updateViews or onSaveInstanceState read it.
        if (savedInstanceState == null) {
            state = State.ENTRY
            metaData = ExportMetaData().apply {
                version = 1
                memo = ""
            }
            selectedFilePath = null
            selectedFileName = null
        } else {
            // From API 33 the typed getSerializable is used; older versions use the untyped call
            // and a cast.
            val loadedState: State? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(KEY_STATE, State::class.java)
            } else {
                val serializable = savedInstanceState.getSerializable(KEY_STATE)
                @Suppress("DEPRECATION")
                serializable as State
            }
            // A missing state falls back to ENTRY, and missing metadata falls back to a new
            // ExportMetaData.
            state = loadedState ?: State.ENTRY
            metaData = BundleCompat.getParcelable(savedInstanceState, KEY_META_DATA, ExportMetaData::class.java)
                ?: ExportMetaData()
            selectedFilePath = savedInstanceState.getString(KEY_SELECTED_FILE_PATH)
            selectedFileName = savedInstanceState.getString(KEY_SELECTED_FILE_NAME)
        }

        // ボタンのイベントを登録
        findViewById<View>(R.id.buttonSelect).setOnClickListener { view: View ->
            onSelectFileClick(
                view
            )
        }
        findViewById<View>(R.id.buttonRestore).setOnClickListener { view: View ->
            onRestoreClick(
                view
            )
        }
        // One listener is shared by both cancel buttons and OK, and each of them just finishes the
        // activity.
        val listenerCancel = View.OnClickListener { view: View ->
            onCancelClick(
                view
            )
        }
        findViewById<View>(R.id.buttonCancel1).setOnClickListener(listenerCancel)
        findViewById<View>(R.id.buttonCancel2).setOnClickListener(listenerCancel)
        findViewById<View>(R.id.buttonOk).setOnClickListener(listenerCancel)

        // ビューを初期化
        updateViews()
    }

    override fun onResume() {
        AppLogger.logVerbose(TAG, "onResume: start. state = ${state.name}")
        super.onResume()

        // 要約情報の読み取りを引き続き実行
        if (state == State.SELECTED) {
            // If the activity was recreated while SELECTED, the restored state makes this read run
            // again after recreation.
            loadMetaData()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // state and metaData are lateinit, but both branches of onCreate assign them, so these
        // writes find them set.
        outState.putSerializable(KEY_STATE, state)
        outState.putParcelable(KEY_META_DATA, metaData)
        outState.putString(KEY_SELECTED_FILE_PATH, selectedFilePath)
        outState.putString(KEY_SELECTED_FILE_NAME, selectedFileName)
    }
    // endregion
}
