package app.util;

/**
 * Helpers for boolean arrays.
 */
public final class BooleanArrays {
    private BooleanArrays() {
    }

    /**
     * How many elements are true.
     */
    public static int countTrue(boolean[] values) {
        int count = 0;
        // An empty array gives 0.
        for (boolean value : values) {
            if (value) {
                count++;
            }
        }
        return count;
    }
}
