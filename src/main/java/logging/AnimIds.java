/*
 * Holds resource id constants as public static ints: four fixed numeric values set in the static
 * block and two animation ids taken from R.anim.
 */
package logging;

import net.seldatro.android.voiceclock.R;

/**
 * リソースIDの定数を提供します。
 */
public abstract class AnimIds {

    public static final int attrFirst;

    public static final int attrSecond;

    public static final int attrThird;

    public static final int attrFourth;

    public static final int volumeEditorEnter = R.anim.volume_editor_enter;

    public static final int volumeEditorExit = R.anim.volume_editor_exit;

    static {
        attrFirst = 2130772007;
        attrSecond = 2130772008;
        attrThird = 2130772009;
        attrFourth = 2130772010;
    }
}
