/*
 * Maps the volume editor's stream-type and fine-tuning values onto time-signal mode settings, each
 * read and written through the parent host's context. getStreamType and setStreamType read and
 * write the stored mode, and getFineTuning and setFineTuning read and write the default mode. The
 * title is the clock preference string and the default stream type is 0.
 */
package app.json;

import android.content.SharedPreferences;

import app.dialog.bridge.DialogHost;
import app.prefs2.TimeSignalMode;
import app.res.StringIds;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClockIntPreference extends VolumeEditorPreferences {
    public ClockIntPreference(DialogHost parent, SharedPreferences prefs) {
        super(parent, prefs);
        Intrinsics.checkNotNullParameter(parent, "parent");
    }

    /**
     * Bit 2 of mask drops the preferences argument and passes null instead.
     */
    public ClockIntPreference(DialogHost dialogHost, SharedPreferences sharedPreferences, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(dialogHost, (mask & 2) != 0 ? null : sharedPreferences);
    }

    @Override
    public int getTitleId() {
        return StringIds.titleClockPreference;
    }

    @Override
    public int getDefaultStreamType() {
        return 0;
    }

    @Override
    public int getStreamType() {
        return TimeSignalMode.getStoredMode(getParent().getContext());
    }

    @Override
    public void setStreamType(int streamType) {
        TimeSignalMode.setStoredMode(getParent().getContext(), streamType);
    }

    @Override
    public void setFineTuning(int fineTuning) {
        TimeSignalMode.setDefaultMode(getParent().getContext(), fineTuning);
    }

    @Override
    public int getFineTuning() {
        return TimeSignalMode.getDefaultMode(getParent().getContext());
    }
}
