package app.transition;

import android.view.View;

/**
 * The overlay of a view, drawn on top of it while a transition runs.
 */
class ViewOverlay {
    final android.view.ViewOverlay overlay;

    ViewOverlay(View view) {
        // getOverlay creates the overlay on first use and returns the same one after.
        this.overlay = view.getOverlay();
    }
}
