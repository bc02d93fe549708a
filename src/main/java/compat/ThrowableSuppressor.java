/*
 * Marks one exception as suppressed by another. It calls Throwable.addSuppressed when the device
 * API level is 19 or higher or cannot be read, and otherwise uses the parent class's method. The
 * API level is read once, through reflection, in a nested holder class, which the JVM initializes
 * on the first access to sdkInt.
 */
package compat;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSuppressor extends exceptions.ThrowableSuppressor {
    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        public static final Integer sdkInt;

        // Reads Build.VERSION.SDK_INT reflectively; a missing or non-positive value is left unknown.
        static {
            Integer version;
            try {
                // Reflection keeps this working where the Android Build class is absent; any
                // failure, including ClassNotFoundException, leaves version null.
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                } else {
                    version = null;
                }
            } catch (Throwable e) {
                version = null;
            }
            // A value of 0 or below is treated like a missing one and stored as null.
            sdkInt = version != null && version.intValue() > 0 ? version : null;
        }
    }

    // An unknown SDK version counts as new enough.
    private final boolean isSdkAtLeast(int minSdk) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        return sdkInt == null || sdkInt >= minSdk;
    }

    @Override
    public void addSuppressedSafely(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // With sdkInt 18 this takes the parent path; with 19, 30 or null it calls addSuppressed
        // directly.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressedSafely(cause, exception);
        }
    }
}
