/*
 * Holds the selected index and a selection type on top of the labels of ListEditorState, and saves
 * them to a Bundle or a Parcel under the same keys. toBundle adds them to the superclass's bundle.
 * writeToParcel writes the superclass's part and then a separate bundle, and the Parcel
 * constructor reads both back in that order. Subclasses therefore append their own part after
 * calling super.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelUtils;

/**
 * State of a single-selection list editor: the entries shown (the labels), the selected index
 * (-1: none) and the selection type of the row.
 */
public class SingleSelectionListEditorState extends ListEditorState {
    public static final Parcelable.Creator<SingleSelectionListEditorState> CREATOR = new Parcelable.Creator<SingleSelectionListEditorState>() {
        @Override
        public SingleSelectionListEditorState createFromParcel(Parcel parcel) {
            return new SingleSelectionListEditorState(parcel);
        }

        @Override
        public SingleSelectionListEditorState[] newArray(int size) {
            return new SingleSelectionListEditorState[size];
        }
    };

    /**
     * -1 means nothing is selected. Nothing here ties it to the number of entries, so any int is
     * stored as given.
     */
    private int selection = -1;
    private int singleSelectionType;

    public SingleSelectionListEditorState() {
    }

    public SingleSelectionListEditorState(Bundle bundle) {
        super(bundle);
        // A bundle without "selection" restores -1, meaning no selection, rather than 0, which
        // would select the first entry. A missing type reads as 0.
        selection = bundle.getInt("selection", -1);
        singleSelectionType = bundle.getInt("singleSelectionType");
    }

    protected SingleSelectionListEditorState(Parcel parcel) {
        super(parcel);
        // Must be read right after super(parcel), because writeToParcel writes this bundle right
        // after the superclass's part.
        Bundle bundle = ParcelUtils.readBundle(parcel, "SSelListEditorState", getClass().getClassLoader());
        selection = bundle.getInt("selection", -1);
        singleSelectionType = bundle.getInt("singleSelectionType");
    }

    /** The entries shown in the editor (the labels of {@link ListEditorState}). */
    public String[] getEntries() {
        return getLabels();
    }

    public void setEntries(String[] entries) {
        setLabels(entries);
    }

    public final int getSelection() {
        return selection;
    }

    public final void setSelection(int selection) {
        this.selection = selection;
    }

    public final int getSingleSelectionType() {
        return singleSelectionType;
    }

    public final void setSingleSelectionType(int singleSelectionType) {
        this.singleSelectionType = singleSelectionType;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putInt("selection", selection);
        bundle.putInt("singleSelectionType", singleSelectionType);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putInt("selection", selection);
        bundle.putInt("singleSelectionType", singleSelectionType);
        dest.writeBundle(bundle);
    }
}
