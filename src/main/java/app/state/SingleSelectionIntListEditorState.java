/*
 * Keeps the int value behind each entry of a single-selection list, next to the labels, selection
 * and type that SingleSelectionListEditorState keeps. Each save form builds on the superclass's
 * form. toBundle adds the key "entryValues" to the superclass's bundle. writeToParcel writes the
 * superclass's part first and then a bundle of its own, and the Parcel constructor reads them back
 * in that same order. A missing or null array comes back as an empty one.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelUtils;

/**
 * Single-selection list state whose entries stand for int values: the entry at index i stores
 * entryValues[i].
 */
public class SingleSelectionIntListEditorState extends SingleSelectionListEditorState {
    public static final Parcelable.Creator<SingleSelectionIntListEditorState> CREATOR = new Parcelable.Creator<SingleSelectionIntListEditorState>() {
        @Override
        public SingleSelectionIntListEditorState createFromParcel(Parcel parcel) {
            return new SingleSelectionIntListEditorState(parcel);
        }

        @Override
        public SingleSelectionIntListEditorState[] newArray(int size) {
            return new SingleSelectionIntListEditorState[size];
        }
    };

    /**
     * Starts empty rather than null, so its length can be read before any values are set.
     */
    private int[] entryValues = new int[0];

    public SingleSelectionIntListEditorState() {
    }

    public SingleSelectionIntListEditorState(Bundle bundle) {
        super(bundle);
        int[] values = bundle.getIntArray("entryValues");
        entryValues = values == null ? new int[0] : values;
    }

    protected SingleSelectionIntListEditorState(Parcel parcel) {
        super(parcel);
        int[] values = ParcelUtils.readBundle(parcel, "SSelIntListEditorState", getClass().getClassLoader())
                .getIntArray("entryValues");
        entryValues = values == null ? new int[0] : values;
    }

    /**
     * Returns the stored array itself, so writes into it change this state.
     */
    public final int[] getEntryValues() {
        return entryValues;
    }

    public final void setEntryValues(int[] entryValues) {
        this.entryValues = entryValues;
    }

    /** Sets the int values of the entries. */
    public final void setEntries(int[] entryValues) {
        // Unlike the inherited setEntries(String[]), which sets the labels, this overload only
        // replaces the values.
        setEntryValues(entryValues);
    }

    public final int[] getValues() {
        return entryValues;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putIntArray("entryValues", entryValues);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putIntArray("entryValues", entryValues);
        dest.writeBundle(bundle);
    }
}
