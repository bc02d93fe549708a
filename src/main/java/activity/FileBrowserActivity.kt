package activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.alarm.AppLogger
import java.io.File

/**
 * File picker screen. Takes the MIME type (intent type and [Intent.EXTRA_MIME_TYPES]) and a
 * "Title", lets the user pick a document through the system's document picker, copies it into
 * the app's cache directory and returns RESULT_OK with "SelectedPath" (the copy, which the caller
 * may read or rename) and "FileName" (the document's display name). Anything else returns
 * RESULT_CANCELED.
 */
open class FileBrowserActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "FileBrowser"
    }

    /**
     * Registered as a property so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val documentPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        result: ActivityResult -> onDocumentPicked(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("Title")?.let { title = it }

        // After a recreation the picker is already open; its result still arrives here.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT)
            pick.addCategory(Intent.CATEGORY_OPENABLE)
            // With no intent type any document may be picked. EXTRA_MIME_TYPES, when given,
            // narrows the choice.
            pick.type = intent.type ?: "*/*"
            intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.let { pick.putExtra(Intent.EXTRA_MIME_TYPES, it) }
            documentPicker.launch(pick)
        }
    }

    private fun onDocumentPicked(result: ActivityResult) {
        val uri = result.data?.data
        if (result.resultCode == RESULT_OK && uri != null) {
            try {
                // Each pick gets a new, uniquely named file in the cache directory. Nothing here
                // deletes it.
                val copy = File.createTempFile("picked", ".tmp", cacheDir)
                // A null stream throws here, and the catch below then returns RESULT_CANCELED.
                contentResolver.openInputStream(uri)!!.use { input ->
                    copy.outputStream().use { output -> input.copyTo(output) }
                }
                val data = Intent()
                data.putExtra("SelectedPath", copy.absolutePath)
                data.putExtra("FileName", displayName(uri))
                setResult(RESULT_OK, data)
            } catch (ex: Exception) {
                AppLogger.logErrorThrowable(TAG, ex)
                setResult(RESULT_CANCELED)
            }
        } else {
            setResult(RESULT_CANCELED)
        }
        // Every path ends here, so the screen never stays open once the picker returns.
        finish()
    }

    /**
     * The document's display name, or the last segment of its URI when the provider has none.
     */
    private fun displayName(uri: Uri): String? {
        try {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0)
                }
            }
        } catch (ex: Exception) {
            AppLogger.logWarnThrowable(TAG, ex)
        }
        // lastPathSegment can be null, so "FileName" may carry null.
        return uri.lastPathSegment
    }
}
