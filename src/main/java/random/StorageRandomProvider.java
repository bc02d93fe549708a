/*
 * Supplies a Random to RandomProvider callers by reading it from this provider's own RandomStorage
 * instance.
 */
package random;

import java.util.Random;

public final class StorageRandomProvider extends RandomProvider {
    private final RandomStorage implStorage = new RandomStorage();

    /**
     * The calling thread's Random.
     */
    @Override
    public Random getRandom() {
        return implStorage.get();
    }
}
