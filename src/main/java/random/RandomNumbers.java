/*
 * Random-number source whose shared Default instance forwards every call to a platform
 * implementation, chosen once by PlatformSupport when the class initializes. Default is created
 * before that implementation is assigned, which works because it reads the implementation only
 * when nextInt is called.
 */
package random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import platform.PlatformSupport;

public abstract class RandomNumbers {
    public static final DefaultRandomNumbers Default;
    private static final RandomNumbers implementation;

    public static final class DefaultRandomNumbers extends RandomNumbers implements Serializable {
        private DefaultRandomNumbers() {
        }

        public DefaultRandomNumbers(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public int nextInt() {
            return getImplementation().nextInt();
        }

        @Override
        public int nextInt(final int n) {
            // The bound is passed through unchanged, so the range and any checks on n belong to
            // the implementation.
            return getImplementation().nextInt(n);
        }
    }

    static {
        final DefaultRandomNumbers defaultInstance = new DefaultRandomNumbers(null);
        Default = defaultInstance;
        implementation = PlatformSupport.instance.defaultPlatformRandom();
    }

    public static final RandomNumbers getImplementation() {
        return RandomNumbers.implementation;
    }

    public abstract int nextInt();

    public abstract int nextInt(final int n);
}
