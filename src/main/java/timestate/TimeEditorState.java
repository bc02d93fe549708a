/*
 * Holds the time editor's inputs and moves them either as a Bundle (toBundle and the Bundle
 * constructor) or as a Parcel. Both paths use the same read and write helpers with the keys
 * "displayOption", "time" and "timeForNull", on top of the superclass's own data. The stored time
 * may be null. After reading, the time for null is never null, falling back to a TimeValue from
 * the no-argument constructor.
 */
package timestate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.BundleCompat;

import app.time.TimeValue;
import state.ScreenEditorState;
import util.ParcelUtils;

/**
 * State of the time editor: the stored time (null when none is stored), the time shown while none
 * is stored and whether the picker shows 24-hour time.
 */
public class TimeEditorState extends ScreenEditorState {
    public static final Parcelable.Creator<TimeEditorState> CREATOR = new Parcelable.Creator<TimeEditorState>() {
        @Override
        public TimeEditorState createFromParcel(Parcel parcel) {
            return new TimeEditorState(parcel);
        }

        @Override
        public TimeEditorState[] newArray(int size) {
            return new TimeEditorState[size];
        }
    };

    private boolean displayOption;
    private TimeValue time;
    private TimeValue timeForNull = new TimeValue();

    public TimeEditorState() {
    }

    public TimeEditorState(Bundle bundle) {
        super(bundle);
        read(bundle);
    }

    protected TimeEditorState(Parcel parcel) {
        super(parcel);
        // The Parcel carries the superclass data first and then this class's Bundle, the order in
        // which writeToParcel writes them.
        read(ParcelUtils.readBundle(parcel, "TimeEditorState", getClass().getClassLoader()));
    }

    private void read(Bundle bundle) {
        // The class loader must be set before the getParcelable calls so that the TimeValue
        // objects can be unparcelled.
        bundle.setClassLoader(TimeValue.class.getClassLoader());
        displayOption = bundle.getBoolean("displayOption");
        // A time that was written as null reads back as null, which means nothing is stored.
        time = BundleCompat.getParcelable(bundle, "time", TimeValue.class);
        TimeValue forNull = BundleCompat.getParcelable(bundle, "timeForNull", TimeValue.class);
        timeForNull = forNull == null ? new TimeValue() : forNull;
    }

    private Bundle write(Bundle bundle) {
        bundle.putBoolean("displayOption", displayOption);
        bundle.putParcelable("time", time);
        bundle.putParcelable("timeForNull", timeForNull);
        return bundle;
    }

    /** true: the picker shows 24-hour time */
    public final boolean getDisplayOption() {
        return displayOption;
    }

    public final void setDisplayOption(boolean is24hourView) {
        this.displayOption = is24hourView;
    }

    public final TimeValue getTime() {
        return time;
    }

    public final void setTime(TimeValue time) {
        this.time = time;
    }

    public final TimeValue getTimeForNull() {
        return timeForNull;
    }

    public final void setTimeForNull(TimeValue timeForNull) {
        this.timeForNull = timeForNull;
    }

    @Override
    public Bundle toBundle() {
        // Adds the keys to the superclass's bundle, so the Bundle constructor can read both parts
        // back from one object.
        return write(super.toBundle());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(write(new Bundle()));
    }
}
