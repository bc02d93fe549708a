/*
 * Holds one int, the interval in milliseconds, on top of the shared editor state, and carries it
 * in a bundle under the key "value" both in toBundle and after the superclass part of the parcel.
 */
package editorstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import state.ScreenEditorState;
import util.ParcelUtils;

/**
 * State of the time-signal interval editor: the interval in milliseconds.
 */
public class TimeSignalIntervalEditorState extends ScreenEditorState {
    public static final Parcelable.Creator<TimeSignalIntervalEditorState> CREATOR = new Parcelable.Creator<TimeSignalIntervalEditorState>() {
        @Override
        public TimeSignalIntervalEditorState createFromParcel(Parcel parcel) {
            return new TimeSignalIntervalEditorState(parcel);
        }

        @Override
        public TimeSignalIntervalEditorState[] newArray(int size) {
            return new TimeSignalIntervalEditorState[size];
        }
    };

    private int value;

    public TimeSignalIntervalEditorState() {
    }

    public TimeSignalIntervalEditorState(Bundle bundle) {
        super(bundle);
        // An absent "value" key leaves the interval at 0.
        value = bundle.getInt("value");
    }

    protected TimeSignalIntervalEditorState(Parcel parcel) {
        super(parcel);
        // Read after super(parcel) so the order matches writeToParcel: superclass part first, then
        // this class's bundle.
        value = ParcelUtils.readBundle(parcel, "TSIntervalEditorState", getClass().getClassLoader()).getInt("value");
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // Same key the Bundle constructor reads, so toBundle followed by new
        // TimeSignalIntervalEditorState(bundle) keeps the value.
        bundle.putInt("value", value);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        dest.writeBundle(bundle);
    }
}
