package activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.alarm.AppLogger
import app.config.ExportMetaData
import app.json.PreferenceFileConverter
import net.seldatro.android.voiceclock.R

/**
 * Settings export screen: the user enters a memo, picks the destination file through the system's
 * document picker, and the settings are written there as JSON with their metadata (version, time
 * created, memo). The screen then shows success or the error.
 */
open class ExportActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "Export"

        /** Version of the export file format, as the import screen expects it */
        private const val FILE_VERSION = 1
    }

    /**
     * Registered as a property so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val destinationPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        result: ActivityResult -> onDestinationPicked(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.exportTitle)
        setContentView(R.layout.activity_export)

        findViewById<View>(R.id.buttonExport).setOnClickListener {
            val create = Intent(Intent.ACTION_CREATE_DOCUMENT)
            create.addCategory(Intent.CATEGORY_OPENABLE)
            create.type = "application/json"
            create.putExtra(Intent.EXTRA_TITLE, getString(R.string.exportFileName))
            destinationPicker.launch(create)
        }
        findViewById<View>(R.id.buttonClose).setOnClickListener { finish() }
    }

    private fun onDestinationPicked(result: ActivityResult) {
        val uri = result.data?.data
        // A cancelled picker or a result without a URI leaves the screen as it is and shows no
        // message.
        if (result.resultCode != RESULT_OK || uri == null) {
            return
        }
        val message = try {
            val memo = findViewById<EditText>(R.id.editMemo).text.toString()
            val metaData = ExportMetaData(FILE_VERSION, System.currentTimeMillis(), memo)
            // use closes the stream even when exportJson throws. A null stream fails here and is
            // shown like any other error.
            contentResolver.openOutputStream(uri)!!.use { stream ->
                PreferenceFileConverter(applicationContext).exportJson(stream, metaData)
            }
            AppLogger.logWarn(TAG, "export: success")
            getString(R.string.exportSuccess)
        } catch (ex: Exception) {
            AppLogger.logErrorThrowable(TAG, ex)
            // "#message#" in the template is replaced by the exception message, or by "Unknown"
            // when it has none.
            getString(R.string.exportErrorTemplate).replace("#message#", ex.message ?: "Unknown")
        }
        findViewById<TextView>(R.id.textExportResult).text = message
    }
}
