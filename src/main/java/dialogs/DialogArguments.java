package dialogs;

import android.os.Bundle;

/**
 * The arguments handed to an editor dialog.
 */
public class DialogArguments {
    /**
     * One bundle for the object's whole life. getBundle returns it, not a copy.
     */
    private final Bundle bundle = new Bundle();

    public final Bundle getBundle() {
        return bundle;
    }
}
