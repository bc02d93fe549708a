package app.transition;

import android.view.View;
import android.view.WindowId;

/**
 * The window a view is attached to, told apart by its WindowId.
 */
class WindowOverlay {
    final WindowId windowId;

    WindowOverlay(View view) {
        // Taken once, from the view as it is now. Read it from a view attached to a window.
        this.windowId = view.getWindowId();
    }
}
