package values;

/**
 * Small helpers for stored int values.
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    /**
     * The value, or defaultValue when the value is 0 (not set).
     */
    public static int orDefault(int value, int defaultValue) {
        // So a stored 0 is never used as a real value.
        return value == 0 ? defaultValue : value;
    }
}
