package util;

import android.os.Bundle;
import android.os.Parcel;

import app.alarm.AppLogger;

/**
 * Reads the Bundle that a saved state appended to its parcel.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /**
     * The next Bundle of the parcel; an empty one, logged under tag, when the parcel holds none,
     * so the caller's defaults apply.
     */
    public static Bundle readBundle(Parcel parcel, String tag, ClassLoader classLoader) {
        // The class loader lets Parcelables inside the Bundle be unmarshalled; the result is null
        // when a null Bundle was written.
        Bundle bundle = parcel.readBundle(classLoader);
        if (bundle == null) {
            AppLogger.logWarn(tag, "readBundle: no bundle in parcel");
            return new Bundle();
        }
        return bundle;
    }
}
