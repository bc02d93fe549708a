/*
 * Holds a key and a title for an editor screen and carries them either as a Parcelable or as a
 * plain Bundle. writeToParcel writes a single bundle with keys key and title, which the protected
 * parcel constructor reads back. toBundle and the Bundle constructor use the same two keys without
 * going through a parcel. Subclasses append their own data after this bundle, so they must call
 * super first when both writing and reading.
 */
package state;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ScreenEditorState implements Parcelable {
    public static final Companion companion = new Companion(null);
    public static final Parcelable.Creator<ScreenEditorState> CREATOR = new Parcelable.Creator<ScreenEditorState>() {
        @Override // android.os.Parcelable.Creator
        public ScreenEditorState createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new ScreenEditorState(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ScreenEditorState[] newArray(int size) {
            return new ScreenEditorState[size];
        }
    };
    private String key;
    private String title;

    public ScreenEditorState() {
    }

    /**
     * Reads exactly one bundle, leaving the parcel positioned after it for any subclass data.
     */
    protected ScreenEditorState(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        BaseBundle bundle = ParcelUtils.readBundle(parcel, "ScreenEditorState", getClass().getClassLoader());
        this.key = bundle.getString("key");
        this.title = bundle.getString("title");
    }

    /**
     * A bundle missing either key yields null for that field.
     */
    public ScreenEditorState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        this.key = bundle.getString("key");
        this.title = bundle.getString("title");
    }

    public final String getKey() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only key and title go into the bundle; fields that a subclass adds are left out unless it
     * overrides this method.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("key", this.key);
        bundle.putString("title", this.title);
        return bundle;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        Bundle bundle = new Bundle();
        bundle.putString("key", this.key);
        bundle.putString("title", this.title);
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
