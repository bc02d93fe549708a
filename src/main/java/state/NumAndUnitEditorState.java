/*
 * Adds to the editor state an integer default, a min and max range, and unit and hint strings.
 * Writing first lets the parent write its bundle, then appends a second bundle with the keys def,
 * min, max, unit and hint. The parcel constructor reads in the same order, parent bundle first and
 * then this one, so the two sides must stay in step. A missing key falls back to 0 for def and to
 * the full int range for min and max, matching the field defaults.
 */
package state;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class NumAndUnitEditorState extends ScreenEditorState {
    public static final Companion companion = new Companion(null);
    /**
     * CREATOR builds through this class's parcel constructor, so a subclass needs its own CREATOR
     * to be restored as its own type.
     */
    public static final Parcelable.Creator<NumAndUnitEditorState> CREATOR = new Parcelable.Creator<NumAndUnitEditorState>() {
        @Override // android.os.Parcelable.Creator
        public NumAndUnitEditorState createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new NumAndUnitEditorState(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public NumAndUnitEditorState[] newArray(int size) {
            return new NumAndUnitEditorState[size];
        }
    };
    private String hint;
    private int defaultValue;
    /**
     * Unset bounds mean no limit. Nothing here checks that min is at most max, or that the default
     * lies between them.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private String unit;

    /**
     * Leaves the range unbounded, the default 0 and both strings null, and the parent's key and
     * title null.
     */
    public NumAndUnitEditorState() {
    }

    protected NumAndUnitEditorState(Parcel parcel) {
        // The super call must come first, because it consumes the parent's bundle and leaves the
        // parcel at this class's bundle.
        super(parcel);
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        BaseBundle bundle = ParcelUtils.readBundle(parcel, "NumAndUnitEditorState", getClass().getClassLoader());
        this.defaultValue = bundle.getInt("def", 0);
        this.minValue = bundle.getInt("min", Integer.MIN_VALUE);
        this.maxValue = bundle.getInt("max", Integer.MAX_VALUE);
        this.unit = bundle.getString("unit");
        this.hint = bundle.getString("hint");
    }

    public final int getDefaultValue() {
        return this.defaultValue;
    }

    public final String getHint() {
        return this.hint;
    }

    public final int getMaxValue() {
        return this.maxValue;
    }

    public final int getMinValue() {
        return this.minValue;
    }

    public final void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public final void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    @Override // state.ScreenEditorState, android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // The parent's bundle is written before this one, matching the read order in the parcel
        // constructor.
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putInt("def", this.defaultValue);
        bundle.putInt("min", this.minValue);
        bundle.putInt("max", this.maxValue);
        bundle.putString("unit", this.unit);
        bundle.putString("hint", this.hint);
        dest.writeBundle(bundle);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
