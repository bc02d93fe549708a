package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web link in an app the user picks.
 */
public final class LinkOpener {
    public static final LinkOpener INSTANCE = new LinkOpener();

    private LinkOpener() {
    }

    /**
     * Shows a chooser titled title for viewing url.
     */
    public void launch(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(intent, title);
        // Needed when context is not an Activity, such as an application context; without it
        // startActivity throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
