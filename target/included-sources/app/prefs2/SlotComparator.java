package app.prefs2;

import app.config.AlarmPref;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Orders alarms by stored list position (snoozeStart), ascending. It is used by getSortedAlarms.
 */
final class SlotComparator extends Lambda implements Function2 {
    public static final SlotComparator INSTANCE = new SlotComparator();

    SlotComparator() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return compareSlot((AlarmPref.AlarmPrefWithState) obj, (AlarmPref.AlarmPrefWithState) obj2);
    }

    public final Integer compareSlot(AlarmPref.AlarmPrefWithState a, AlarmPref.AlarmPrefWithState b) {
        // The values are compared directly instead of subtracted, so extreme ints cannot overflow
        // into the wrong sign.
        int av = a.snoozeStart;
        int bv = b.snoozeStart;
        return Integer.valueOf(av < bv ? -1 : av > bv ? 1 : 0);
    }
}
