package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import state.ScreenEditorState;
import util.ParcelUtils;

public class ListEditorState extends ScreenEditorState {
    public static final Companion Companion = new Companion();

    private String[] labels = new String[0];

    public ListEditorState() {
    }

    public ListEditorState(Bundle bundle) {
        super(bundle);

        String[] labels = bundle.getStringArray("labels");
        // A missing "labels" key gives null, which becomes an empty array, so this path never
        // leaves labels null.
        this.labels = labels == null ? new String[0] : labels;
    }
    
    /**
     * The read order must match writeToParcel: superclass data first, then one bundle holding
     * "labels". Reordering either side misreads the parcel.
     */
    protected ListEditorState(Parcel in) {
        super(in);

        String[] labels = ParcelUtils.readBundle(in, "ListEditorState", this.getClass().getClassLoader())
            .getStringArray("labels");

        this.labels = labels == null ? new String[0] : labels;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putStringArray("labels", labels);
        return bundle;
    }

    public final String[] getLabels() {
        // Returns the backing array itself, so a caller's edits change this state.
        return this.labels;
    }

    public final void setLabels(String[] labels) {
        // No null check here; a null is saved as is and comes back as an empty array after
        // restore.
        this.labels = labels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putStringArray("labels", labels);
        dest.writeBundle(bundle);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Parcelable.Creator<ListEditorState> CREATOR = new Parcelable.Creator<>() {
        @Override
        public ListEditorState createFromParcel(Parcel parcel) {
            return new ListEditorState(parcel);
        }

        @Override
        public ListEditorState[] newArray(int i) {
            return new ListEditorState[i];
        }
    };
}
