package random;

import java.util.Random;

/**
 * One java.util.Random per thread, created on the thread's first get().
 */
final class RandomStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        // Runs once per thread, on its first get(); later get() calls on that thread return the
        // same Random.
        return new Random();
    }
}
