package app.res;

/**
 * Holds a single fixed int constant, assigned once when the class is initialised.
 */
public abstract class AttrIds {
    public static final int attrId;

    static {
        attrId = 2130772003;
    }
}
