/*
 * Carries the time picked in a time-edit fragment alongside the request code that PreferenceResult
 * keeps. The value round-trips through a Bundle: toBundle writes it under the key selectedTime,
 * and the Bundle constructor reads it back from that same key.
 */
package app.timepicker;

import android.os.Bundle;

import androidx.core.os.BundleCompat;

import app.preference.result.PreferenceResult;

import logging.AppLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.time.TimeValue;

public final class TimeEditFragmentResult extends PreferenceResult {

    public static final Companion Companion = new Companion(null);

    private TimeValue selectedTime;

    public TimeEditFragmentResult(int requestCode, TimeValue timeValue) {
        super(requestCode);
        // The direct constructor rejects null, so only the Bundle path can leave selectedTime
        // null.
        Intrinsics.checkNotNullParameter(timeValue, "selectedTime");
        this.selectedTime = timeValue;
    }

    public TimeEditFragmentResult(Bundle bundle) {
        super(bundle);

        Intrinsics.checkNotNullParameter(bundle, "bundle");

        TimeValue timeValue;
        // A missing key yields null, and a read that throws is logged and also yields null, so
        // getSelectedTime may return null for results rebuilt from a Bundle.
        try {
            timeValue = BundleCompat.getParcelable(
                    bundle,
                    "selectedTime",
                    TimeValue.class
            );
        } catch (Exception error) {
            AppLogger.logThrowable("TimeEditFragmentResult", error);
            timeValue = null;
        }

        this.selectedTime = timeValue;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // The key has to stay identical to the one the Bundle constructor reads, or restored
        // results come back with a null time.
        bundle.putParcelable("selectedTime", this.selectedTime);
        return bundle;
    }

    public final TimeValue getSelectedTime() {
        return this.selectedTime;
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
