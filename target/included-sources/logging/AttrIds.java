package logging;

/**
 * リソースIDの定数を提供します。
 */
public abstract class AttrIds {

    public static final int attrFirst;

    public static final int attrSecond;

    public static final int attrThird;

    public static final int attrFourth;

    static {
        // The values are fixed at build time. They must match the generated resource IDs.
        attrFirst = 2130772007;
        attrSecond = 2130772008;
        attrThird = 2130772009;
        attrFourth = 2130772010;
    }
}
