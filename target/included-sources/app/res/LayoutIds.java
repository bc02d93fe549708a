package app.res;

/**
 * Holds a single fixed int constant, assigned once when the class is initialised.
 */
public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131361807;
    }
}
