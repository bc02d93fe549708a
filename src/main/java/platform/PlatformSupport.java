package platform;

import exceptions.ThrowableSuppressor;

/**
 * Holds the platform implementation, chosen once when the class is loaded.
 */
public final class PlatformSupport {
    /**
     * Created once during class initialization. Final, so every caller shares this one instance.
     */
    public static final ThrowableSuppressor instance = new compat.ThrowableSuppressor() {};
}
