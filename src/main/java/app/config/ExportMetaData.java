/*
 * Carries an export's version number, creation time and memo, and passes them between Android
 * components as a Parcelable. writeToParcel writes the fields as int, long and string. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together. equals, hashCode and toString cover all three fields.
 */
package app.config;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExportMetaData implements Parcelable {

    public static final Companion Companion = new Companion(null);
    public int version;
    public long timeCreated;
    public String memo;

    public static final Creator<app.config.ExportMetaData> CREATOR = new Creator<app.config.ExportMetaData>() {
        @Override
        public app.config.ExportMetaData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new app.config.ExportMetaData(parcel, null);
        }

        @Override
        public app.config.ExportMetaData[] newArray(int i) {
            return new app.config.ExportMetaData[i];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeInt(this.version);
        parcel.writeLong(this.timeCreated);
        parcel.writeString(this.memo);
    }

    public ExportMetaData() {
        this(0, 0L, null);
    }

    public ExportMetaData(int i, long j, String str) {
        this.version = i;
        this.timeCreated = j;
        this.memo = str;
    }

    /**
     * Default-argument constructor: bit 0 of mask zeroes version, bit 1 zeroes timeCreated and bit
     * 2 makes memo null.
     */
    public ExportMetaData(int i, long j, String str, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? 0 : i, (mask & 2) != 0 ? 0 : j, (mask & 4) != 0 ? (String) null : str);
    }

    private ExportMetaData(Parcel parcel) {
        // Argument evaluation runs left to right, so the reads follow the int, long, string order
        // of writeToParcel.
        this(parcel.readInt(), parcel.readLong(), parcel.readString());
    }

    /**
     * Entry used by CREATOR; the marker argument is ignored.
     */
    public ExportMetaData(Parcel parcel, DefaultConstructorMarker defaultConstructorMarker) {
        this(parcel);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof app.config.ExportMetaData)) {
            return false;
        }
        app.config.ExportMetaData other = (app.config.ExportMetaData) obj;
        if (this.version != other.version || this.timeCreated != other.timeCreated || !Intrinsics.areEqual(this.memo, other.memo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With version 1, timeCreated 0 and a null memo this gives (1 * 31 + 0) * 31 + 0 = 961.
        int hashCode = ((Integer.hashCode(this.version) * 31) + Long.hashCode(this.timeCreated)) * 31;
        String str = this.memo;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public String toString() {
        return "ExportMetaData(version=" + this.version + ", timeCreated=" + this.timeCreated + ", memo=" + this.memo + ")";
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
