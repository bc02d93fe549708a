/*
 * Holds the time period picked in a period-edit fragment together with the request code from
 * PreferenceResult. The period round-trips through a Bundle under the key selectedTimePeriod:
 * toBundle writes it there and the Bundle constructor reads it back.
 */
package app.timepicker;

import android.os.Bundle;

import androidx.core.os.BundleCompat;

import app.preference.result.PreferenceResult;

import logging.AppLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.time.TimePeriod;

public final class TimePeriodEditFragmentResult extends PreferenceResult {

    public static final Companion Companion = new Companion(null);

    private TimePeriod selectedTimePeriod;

    public TimePeriodEditFragmentResult(int requestCode, TimePeriod timePeriod) {
        super(requestCode);
        // The direct constructor rejects a null period, so selectedTimePeriod can be null only
        // after restoring from a Bundle.
        Intrinsics.checkNotNullParameter(timePeriod, "selectedTimePeriod");
        this.selectedTimePeriod = timePeriod;
    }

    public TimePeriodEditFragmentResult(Bundle bundle) {
        super(bundle);

        Intrinsics.checkNotNullParameter(bundle, "bundle");

        TimePeriod timePeriod;
        // An absent key gives null, and a read that throws is logged under TPEditFragmentResult
        // and also gives null, so getSelectedTimePeriod may return null.
        try {
            timePeriod = BundleCompat.getParcelable(
                    bundle,
                    "selectedTimePeriod",
                    TimePeriod.class
            );
        } catch (Exception error) {
            AppLogger.logThrowable("TPEditFragmentResult", error);
            timePeriod = null;
        }

        this.selectedTimePeriod = timePeriod;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // Uses the same key the Bundle constructor reads; renaming one without the other drops the
        // period on restore.
        bundle.putParcelable("selectedTimePeriod", this.selectedTimePeriod);
        return bundle;
    }

    public final TimePeriod getSelectedTimePeriod() {
        return this.selectedTimePeriod;
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
