package app.config;

import app.time.TimePeriod;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One suppression slot: an on/off flag and an optional period, where null means no period is set.
 */
public final class TimeSignalSuppressionPreference {
    private boolean enabled;
    private TimePeriod period;

    public TimeSignalSuppressionPreference(boolean z, TimePeriod timePeriod) {
        this.enabled = z;
        this.period = timePeriod;
    }

    /**
     * Bit 1 of mask replaces z with false and bit 2 replaces timePeriod with null, so mask 3
     * ignores both arguments.
     */
    public /* synthetic */ TimeSignalSuppressionPreference(boolean z, TimePeriod timePeriod, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : z, (mask & 2) != 0 ? null : timePeriod);
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final TimePeriod getPeriod() {
        return this.period;
    }

    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final void setPeriod(TimePeriod timePeriod) {
        this.period = timePeriod;
    }

    /**
     * Equal when both flags match and both periods are equal or both null.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimeSignalSuppressionPreference)) {
            return false;
        }
        TimeSignalSuppressionPreference timeSignalSuppressionPreference = (TimeSignalSuppressionPreference) other;
        if (this.enabled != timeSignalSuppressionPreference.enabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.period, timeSignalSuppressionPreference.period)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = this.enabled ? 1 : 0;
        int i2 = 0;
        if (i != 0) {
            i = 1;
        }
        int i3 = i * 31;
        TimePeriod timePeriod = this.period;
        if (timePeriod != null) {
            i2 = timePeriod.hashCode();
        }
        return i3 + i2;
    }

    @Override
    public String toString() {
        return "TimeSignalSuppressionPreference(enabled=" + this.enabled + ", period=" + this.period + ")";
    }
}
