package random;

import java.util.Random;

public final class StorageRandomProvider extends RandomProvider {
    private final RandomStorage implStorage = new RandomStorage();

    /**
     * Each call returns whatever the storage currently holds, cast to Random, so the stored object
     * must be a Random.
     */
    @Override
    public Random getRandom() {
        Object obj = implStorage.get();
        return (Random) obj;
    }
}
