package random;

import java.util.Random;

/**
 * Random numbers drawn from a java.util.Random that the subclass supplies.
 */
public abstract class RandomProvider extends RandomNumbers {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextInt(final int n) {
        // n must be positive; Random.nextInt(n) throws IllegalArgumentException otherwise. The
        // result is in [0, n).
        return getRandom().nextInt(n);
    }
}
