package net.seldatro.android.voiceclock.r;

import activity.FileBrowserActivity;

/**
 * This adds nothing to FileBrowserActivity. It exists so that this package has its own concrete
 * class.
 */
@SuppressWarnings("deprecation")
public final class FileBrowserScreen extends FileBrowserActivity {
}
