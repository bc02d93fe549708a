package app.res;

import net.seldatro.android.voiceclock.R;

/**
 * Holds four fixed int constants; the order of the fields does not match the order in which they
 * are assigned.
 */
public abstract class StyleIds {
    public static final int styleFirst;
    public static final int styleFourth;
    public static final int styleSecond;
    public static final int styleThird;
    public static final int noticeSound1 = R.raw.time_notice1;
    public static final int noticeSound2 = R.raw.time_notice2;
    public static final int warn_train = R.raw.warn_train;

    static {
        styleFirst = 2131820544;
        styleSecond = 2131820545;
        styleThird = 2131820615;
        styleFourth = 2131820616;
    }
}
