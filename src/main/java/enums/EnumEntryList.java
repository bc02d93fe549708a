/*
 * Exposes an enum-constant array as a list that answers membership and position queries without
 * scanning: each lookup uses the element's ordinal as the array index and checks that the constant
 * stored there is the same instance, so the array is expected to hold the constants in ordinal
 * order.
 */
package enums;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

final class EnumEntryList extends AbstractList implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntryList(final Enum[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    public boolean containsElement(final Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // An ordinal past the end of the array gives null from getOrNull, so the identity check
        // fails and the result is false.
        final Enum enumInstance = ArraysKt.getOrNull(this.entries, element.ordinal());
        return enumInstance == element;
    }

    @Override
    public Enum get(final int index) {
        // Negative or too-large indices fail with both index and size in the message, e.g. index 5
        // on a 3-entry array reports "index: 5, size: 3".
        if (index < 0 || index >= this.entries.length) throw new IndexOutOfBoundsException("index: " + index + ", size: " + this.entries.length);
        return this.entries[index];
    }

    @Override
    public final boolean contains(final Object element) {
        return (element instanceof Enum) ? this.containsElement((Enum)element) : false;
    }

    public int indexOfElement(final Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        final int ordinal = element.ordinal();
        final Enum enumInstance = ArraysKt.getOrNull(this.entries, ordinal);
        return (enumInstance != element) ? -1 : ordinal;
    }

    /**
     * A constant can only sit at its ordinal position, so the last index always equals the first.
     */
    public int lastIndexOfElement(final Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.indexOf(element);
    }

    @Override
    public final int indexOf(final Object element) {
        return (element instanceof Enum) ? this.indexOfElement((Enum)element) : -1;
    }

    @Override
    public final int lastIndexOf(final Object element) {
        return (element instanceof Enum) ? this.lastIndexOfElement((Enum)element) : -1;
    }
}
