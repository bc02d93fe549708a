package res.strings;

/**
 * Holds string resource ids as plain int constants assigned once in the static initializer.
 */
public abstract class ResStringIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131952175;
        secondId = 2131952187;
        thirdId = 2131952188;
    }
}
