/*
 * Keeps the string value behind each entry of a single-selection list. Saving follows the
 * superclass's layout. toBundle adds "entryValues" to its bundle. writeToParcel appends a bundle
 * after the superclass's part, which the Parcel constructor reads back in the same order.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelUtils;

/**
 * Single-selection list state whose entries stand for string values: the entry at index i stores
 * entryValues[i].
 */
public class SingleSelectionStringListEditorState extends SingleSelectionListEditorState {
    public static final Parcelable.Creator<SingleSelectionStringListEditorState> CREATOR = new Parcelable.Creator<SingleSelectionStringListEditorState>() {
        @Override
        public SingleSelectionStringListEditorState createFromParcel(Parcel parcel) {
            return new SingleSelectionStringListEditorState(parcel);
        }

        @Override
        public SingleSelectionStringListEditorState[] newArray(int size) {
            return new SingleSelectionStringListEditorState[size];
        }
    };

    private String[] entryValues = new String[0];

    public SingleSelectionStringListEditorState() {
    }

    public SingleSelectionStringListEditorState(Bundle bundle) {
        super(bundle);
        String[] values = bundle.getStringArray("entryValues");
        // A bundle saved without the key, or with a null array, gives an empty array, so the field
        // is not null after restoring.
        entryValues = values == null ? new String[0] : values;
    }

    protected SingleSelectionStringListEditorState(Parcel parcel) {
        super(parcel);
        String[] values = ParcelUtils.readBundle(parcel, "SSelStrListEditorState", getClass().getClassLoader())
                .getStringArray("entryValues");
        entryValues = values == null ? new String[0] : values;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final String[] getEntryValues() {
        return entryValues;
    }

    public final void setEntryValues(String[] entryValues) {
        // Stores the reference as given. A null set here is saved as null and restored as an empty
        // array.
        this.entryValues = entryValues;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putStringArray("entryValues", entryValues);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putStringArray("entryValues", entryValues);
        dest.writeBundle(bundle);
    }
}
