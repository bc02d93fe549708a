package app.coroutine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Suspension states of a coroutine call.
 */
public enum CoroutineSuspendState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    /**
     * Kept in declaration order, so reordering the constants changes the entry order.
     */
    private static final EnumEntries<CoroutineSuspendState> stateEntries= EnumEntriesKt.enumEntries(values());
}
