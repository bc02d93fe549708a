/*
 * Exposes one animation resource id as an int constant.
 */
package app.res;

import net.seldatro.android.voiceclock.R;

public abstract class AnimIds {
    public static final int bottomBarShow;

    static {
        bottomBarShow = R.anim.bottom_bar_show;
    }
}
