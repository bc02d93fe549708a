/*
 * Exposes boolean resource ids as int constants: one comes from R and one is a literal id.
 */
package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Boolean resource ids.
 */
public abstract class BoolIds {
    public static final int showAboutHost = R.bool.show_about_host;
    public static final int boolId;

    static {
        boolId = 2131034114;
    }
}
