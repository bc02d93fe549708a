package extension

import android.view.View

/**
 * Shows the view when [visible] is true, otherwise removes it from the layout (GONE).
 */
fun View.visibleIf(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no space in its parent.
    visibility = if (visible) View.VISIBLE else View.GONE
}
