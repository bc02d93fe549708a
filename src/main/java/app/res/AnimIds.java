package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Holds a single fixed int constant, assigned once when the class is initialised.
 */
public abstract class AttrIds {
    public static final int attrId;

    static {
        attrId = R.anim.bottom_bar_show;
    }
}
