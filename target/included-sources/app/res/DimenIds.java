package app.res;

/**
 * Holds three fixed int constants, assigned once when the class is initialised.
 */
public abstract class DimenIds {
    public static final int dimenFirst;
    public static final int dimenSecond;
    public static final int dimenThird;

    static {
        dimenFirst = 2131166002;
        dimenSecond = 2131166003;
        dimenThird = 2131166004;
    }
}
