/*
 * Holds an alarm id and a seven-slot day array for an alarm editor, on top of the shared editor
 * state. Both fields travel two ways: toBundle adds them to the superclass bundle, and
 * writeToParcel appends them as one bundle after the superclass part, which the Parcel constructor
 * reads back in that same order.
 */
package editorstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import state.ScreenEditorState;
import util.ParcelUtils;

/**
 * State of an editor of one alarm's setting: the alarm's id and, for the day-of-week editor, the
 * days checked (Sunday first).
 */
public class AlarmEditorState extends ScreenEditorState {
    public static final Parcelable.Creator<AlarmEditorState> CREATOR = new Parcelable.Creator<AlarmEditorState>() {
        @Override
        public AlarmEditorState createFromParcel(Parcel parcel) {
            return new AlarmEditorState(parcel);
        }

        @Override
        public AlarmEditorState[] newArray(int size) {
            return new AlarmEditorState[size];
        }
    };

    private int alarmId;
    /**
     * Seven slots, index 0 for Sunday, all false until a caller checks a day.
     */
    private boolean[] selectedList = new boolean[7];

    public AlarmEditorState() {
    }

    protected AlarmEditorState(Parcel parcel) {
        super(parcel);
        // Read only after super(parcel) has consumed the superclass part, matching the order
        // writeToParcel writes in.
        Bundle bundle = ParcelUtils.readBundle(parcel, "AlarmEditorState", getClass().getClassLoader());
        alarmId = bundle.getInt("alarmId");
        boolean[] selected = bundle.getBooleanArray("selectedList");
        // Without a stored array the days start all unchecked, so getSelectedList never returns
        // null; a missing alarmId reads as 0.
        selectedList = selected == null ? new boolean[7] : selected;
    }

    public final int getAlarmId() {
        return alarmId;
    }

    public final void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    /** The checked days; callers fill the array in place. */
    public final boolean[] getSelectedList() {
        return selectedList;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putInt("alarmId", alarmId);
        // Same keys as writeToParcel, so the bundle and parcel forms carry identical fields.
        bundle.putBooleanArray("selectedList", selectedList);
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        bundle.putInt("alarmId", alarmId);
        bundle.putBooleanArray("selectedList", selectedList);
        dest.writeBundle(bundle);
    }
}
