package app.alarm;

import enums.EnumEntries;
import enums.EnumEntriesKt;

/**
 * Three permission outcomes.
 */
public enum PermissionState {
    GRANTED,
    NOT_GRANTED,
    REFUSED;

    private static final EnumEntries entries;

    static {
        PermissionState[] values = values();
        entries = EnumEntriesKt.enumEntries(values);
    }

}
