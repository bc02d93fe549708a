package collections;

/**
 * Array sizing and search helpers for SparseObjectMap.
 */
final class ArrayHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelpers() {
    }

    // Rounds the int count up so that the backing allocation fills a power-of-two block.
    static int idealIntArraySize(int need) {
        // need must stay below 2^29 so that need * 4 fits an int. With need 5, 20 bytes fit 32 -
        // 12, giving 5. With need 6, 24 bytes go up to 64 - 12 = 52, giving 13.
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    // Binary search over the first size keys; a miss returns the bitwise complement of the
    // insertion point.
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even when lo + hi passes the int range.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // The first size keys must be sorted ascending. Every miss is negative: -1 means insert at
        // 0, and ~result gives the index.
        return ~lo;
    }
}
