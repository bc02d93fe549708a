/*
 * Holds the int value behind each entry of a multi-selection list on top of the labels of
 * ListEditorState. It is saved like the single-selection states. toBundle adds "entryValues" to
 * the superclass's bundle, and writeToParcel appends a bundle after the superclass's part. The
 * Parcel constructor reads that bundle back in the same order, and an absent array becomes an
 * empty one.
 */
package app.state.list;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.state.ListEditorState;
import util.ParcelUtils;

/**
 * State of a multi-selection list editor whose entries stand for int values.
 */
public class MultiSelectionIntListEditorState extends ListEditorState {
    private int[] entryValues = new int[0];

    public MultiSelectionIntListEditorState() {
    }

    protected MultiSelectionIntListEditorState(Parcel parcel) {
        super(parcel);
        int[] arr = ParcelUtils.readBundle(parcel, "MSelIntListEditState", getClass().getClassLoader())
            .getIntArray("entryValues");

        this.entryValues = arr == null ? new int[0] : arr;
    }

    @Override
    public Bundle toBundle() {
        Bundle saved = super.toBundle();
        saved.putIntArray("entryValues", this.entryValues);
        return saved;
    }

    /**
     * Returns the stored array itself. The field is private and has no setter here, so it changes
     * only through this array or when restored from a Parcel.
     */
    public final int[] getEntryValues() {
        return this.entryValues;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        Bundle bundle = new Bundle();
        bundle.putIntArray("entryValues", entryValues);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<MultiSelectionIntListEditorState> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MultiSelectionIntListEditorState createFromParcel(Parcel parcel) {
            return new MultiSelectionIntListEditorState(parcel);
        }

        @Override
        public MultiSelectionIntListEditorState[] newArray(int i) {
            return new MultiSelectionIntListEditorState[i];
        }
    };
}
