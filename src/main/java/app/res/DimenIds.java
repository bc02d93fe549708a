/*
 * Exposes three toolbar dimension resource ids, copied from R in a static initializer: elevation
 * plus the collapsed and expanded minimum heights.
 */
package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * The toolbar's dimension resource ids.
 */
public abstract class DimenIds {
    public static final int toolbarElevation;
    public static final int toolbarMinHeightCollapsed;
    public static final int toolbarMinHeightExpanded;

    static {
        toolbarElevation = R.dimen.toolbar_elevation;
        toolbarMinHeightCollapsed = R.dimen.toolbar_min_height_collapsed;
        toolbarMinHeightExpanded = R.dimen.toolbar_min_height_expanded;
    }
}
