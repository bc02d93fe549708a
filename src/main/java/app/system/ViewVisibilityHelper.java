package app.system;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Shows or hides views, and sets the animations of an activity's transition.
 */
public final class ViewVisibilityHelper {
    private ViewVisibilityHelper() {
    }

    public static void setVisible(View view, boolean visible) {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the enter and exit animations of the activity's closing (closing == true) or opening
     * transition.
     */
    public static void apply(Activity activity, boolean closing, int enterAnim, int exitAnim) {
        // overrideActivityTransition exists from API 34. Before it, overridePendingTransition
        // affects only the next transition, so call it right after startActivity or finish.
        if (Build.VERSION.SDK_INT >= 34) {
            activity.overrideActivityTransition(
                    closing ? Activity.OVERRIDE_TRANSITION_CLOSE : Activity.OVERRIDE_TRANSITION_OPEN,
                    enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
