package arrays;

/**
 * Helpers for int arrays.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * The index of the first element equal to value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        // With duplicates the lowest index wins. An empty array gives -1.
        for (int index = 0; index < array.length; index++) {
            if (array[index] == value) {
                return index;
            }
        }
        return -1;
    }
}
