package arguments

import android.os.Bundle
import dialogs.DialogArguments

/** Fills the dialog's argument bundle. */
fun DialogArguments.put(block: (Bundle) -> Unit) {
    // Writes straight into the arguments' own bundle, so nothing further is needed to keep the
    // changes.
    block(bundle)
}
