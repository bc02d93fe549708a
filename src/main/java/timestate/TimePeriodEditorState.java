/*
 * Keeps the time period editor's three values and carries them through saved state. The Bundle
 * constructor and toBundle, and the Parcel constructor and writeToParcel, both go through one
 * private read/write pair that uses the keys "displayOption", "timePeriod" and "timePeriodForNull"
 * on top of the ScreenEditorState base. In a parcel the base state comes first and this class's
 * Bundle follows it, so reading must keep that order. A restored state whose fallback period is
 * absent gets a fresh period of two default TimeValues instead of null.
 */
package timestate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.BundleCompat;

import app.time.TimePeriod;
import app.time.TimeValue;
import state.ScreenEditorState;
import util.ParcelUtils;

/**
 * State of the time period editor: the stored period (null when none is stored), the period shown
 * while none is stored and whether the picker shows 24-hour time.
 */
public class TimePeriodEditorState extends ScreenEditorState {
    /**
     * Lets Android rebuild the state from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TimePeriodEditorState> CREATOR = new Parcelable.Creator<TimePeriodEditorState>() {
        @Override
        public TimePeriodEditorState createFromParcel(Parcel parcel) {
            return new TimePeriodEditorState(parcel);
        }

        @Override
        public TimePeriodEditorState[] newArray(int size) {
            return new TimePeriodEditorState[size];
        }
    };

    private boolean displayOption;
    private TimePeriod timePeriod;
    /**
     * Default fallback for a new state; read replaces it with the stored period, or with a new
     * default of the same shape when none was stored.
     */
    private TimePeriod timePeriodForNull = new TimePeriod(new TimeValue(), new TimeValue());

    public TimePeriodEditorState() {
    }

    public TimePeriodEditorState(Bundle bundle) {
        super(bundle);
        read(bundle);
    }

    protected TimePeriodEditorState(Parcel parcel) {
        super(parcel);
        // The base consumes its part of the parcel first, then this reads the Bundle that
        // writeToParcel appended; when none is there ParcelUtils returns an empty Bundle, so the
        // values become false, a null period and a default fallback.
        read(ParcelUtils.readBundle(parcel, "TimePeriodEditorState", getClass().getClassLoader()));
    }

    private void read(Bundle bundle) {
        // Sets the class loader before any getParcelable, so the stored TimePeriod values can be
        // unparcelled.
        bundle.setClassLoader(TimeValue.class.getClassLoader());
        displayOption = bundle.getBoolean("displayOption");
        timePeriod = BundleCompat.getParcelable(bundle, "timePeriod", TimePeriod.class);
        TimePeriod forNull = BundleCompat.getParcelable(bundle, "timePeriodForNull", TimePeriod.class);
        timePeriodForNull = forNull == null ? new TimePeriod(new TimeValue(), new TimeValue()) : forNull;
    }

    private Bundle write(Bundle bundle) {
        bundle.putBoolean("displayOption", displayOption);
        bundle.putParcelable("timePeriod", timePeriod);
        bundle.putParcelable("timePeriodForNull", timePeriodForNull);
        return bundle;
    }

    /** true: the picker shows 24-hour time */
    public final boolean getDisplayOption() {
        return displayOption;
    }

    public final void setDisplayOption(boolean is24hourView) {
        this.displayOption = is24hourView;
    }

    public final TimePeriod getTimePeriod() {
        return timePeriod;
    }

    public final void setTimePeriod(TimePeriod timePeriod) {
        this.timePeriod = timePeriod;
    }

    public final TimePeriod getTimePeriodForNull() {
        return timePeriodForNull;
    }

    public final void setTimePeriodForNull(TimePeriod timePeriodForNull) {
        this.timePeriodForNull = timePeriodForNull;
    }

    @Override
    public Bundle toBundle() {
        // Adds this class's keys to the Bundle built by the base, so a base key with the same name
        // would be overwritten here.
        return write(super.toBundle());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base data, in the order the Parcel constructor reads it back.
        dest.writeBundle(write(new Bundle()));
    }
}
