/*
 * Adds an array of entry values beside the labels of the list editor state. Its parcel holds the
 * screen editor data, then the labels Bundle, then a Bundle with the entry values. The Parcel
 * constructor and writeToParcel use that same order, and CREATOR builds instances from such a
 * parcel.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelUtils;

public class MultiSelectStringListState extends ListEditorState {
    public static final Companion Companion = new Companion();

    private String[] entryValues = new String[0];

    public MultiSelectStringListState() {
    }

    protected MultiSelectStringListState(Parcel parcel) {
        super(parcel);
        // By now super has read the parent data and the labels Bundle, so the next Bundle in the
        // parcel is the one writeToParcel adds for entry values.
        String[] arr = ParcelUtils.readBundle(parcel, "MSelStrListEditState", getClass().getClassLoader())
            .getStringArray("entryValues");

        // A missing "entryValues" entry becomes an empty array rather than null.
        this.entryValues = arr == null ? new String[0] : arr;
    }

    @Override
    public Bundle toBundle() {
        Bundle saved = super.toBundle();
        // The entry values go into the same Bundle that already holds the labels, under a separate
        // key.
        saved.putStringArray("entryValues", this.entryValues);
        return saved;
    }

    public final String[] getEntryValues() {
        return this.entryValues;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        Bundle bundle = new Bundle();
        bundle.putStringArray("entryValues", entryValues);
        parcel.writeBundle(bundle);
    }

    public static final class Companion {
        
        private Companion() {
        }
    }

    public static final Parcelable.Creator<MultiSelectStringListState> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MultiSelectStringListState createFromParcel(Parcel parcel) {
            return new MultiSelectStringListState(parcel);
        }

        @Override
        public MultiSelectStringListState[] newArray(int i) {
            return new MultiSelectStringListState[i];
        }
    };
}
