/*
 * Wraps an array of enum constants in a read-only list view after rejecting null.
 */
package enums;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesKt {
    public static final EnumEntries enumEntries(final Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        return new EnumEntryList(entries);
    }
}
