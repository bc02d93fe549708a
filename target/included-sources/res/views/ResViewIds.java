package res.views;

/**
 * Holds view resource ids as plain int constants assigned once in the static initializer.
 */
public abstract class ResViewIds {
    public static final int firstViewId;
    public static final int secondViewId;
    public static final int thirdViewId;

    static {
        firstViewId = 2131296501;
        secondViewId = 2131296794;
        thirdViewId = 2131296902;
    }
}
