/*
 * Stores the settings of 20 alarm slots in shared preferences, with one key per field per slot,
 * each key built by putting the slot id into a resource template. Every read holds the read side
 * of the shared lock from PreferencesStore. Every write takes the write side, first releasing any
 * read holds of the calling thread and taking them back afterwards, because a reentrant read-write
 * lock cannot be upgraded. Besides the per-slot fields, it keeps a display position per slot, used
 * to sort and reorder the list, and a comma-joined set of pending ids under one fixed key.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import net.seldatro.android.voiceclock.R;
import app.alarm.AppLogger;
import app.config.AlarmPref;
import app.time.TimeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import app.dialog.contract.ValueProvider;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * The class that manages shared preferences related
 * to all alarms.
 */
public final class AlarmPreferences {
    /**
     * Every public method is static; within this class the instance serves only to reach the two
     * private pending-list helpers.
     */
    public static final AlarmPreferences INSTANCE = new AlarmPreferences();

    private AlarmPreferences() {}

    /**
     * Joins the ids with commas and no prefix, postfix or limit, so {3, 7} becomes "3,7" in the
     * set's iteration order, and an empty set stores an empty string. The caller must hold the
     * write lock.
     */
    private void writePendingIds(SharedPreferences sp, Set<Integer> ids) {
        String joined = CollectionsKt.joinToString(
                ids,
                ",",
                "",
                "",
                -1,
                "",
                IdToText.INSTANCE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new list.
        sp.edit().putString("PendingAlarmList", joined).apply();
    }

    /**
     * Inverse of writePendingIds: "3,x,,7" yields {3, 7}, and a missing or empty value yields an
     * empty set. The caller must hold at least the read lock.
     */
    private Set<Integer> readPendingIds(SharedPreferences sp) {
        String str = sp.getString("PendingAlarmList", "");
        String[] parts = StringsKt.split(
                str != null ? str : "",
                new String[]{","},
                false,
                0).toArray(new String[0]);
        Set<Integer> result = new HashSet<>(parts.length);
        for (String p : parts) {
            try {
                // Splitting an empty string gives one empty part, and doubled commas give more, so
                // empty parts are skipped rather than parsed.
                if (!p.isEmpty()) {
                    result.add(Integer.valueOf(p));
                }
            } catch (Exception e) {
                AppLogger.logErrorThrowable("AlarmPreferences", e);
            }
        }
        return result;
    }

    /**
     * Stores the volume for one slot. Any failure, including one from building the key, is logged
     * and swallowed, so callers get no error signal.
     */
    public static void setVolume(Context context, int id, int value) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String key = buildKey(context, R.string.pref_key_alarm_volume, id);
            ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
            // If this thread holds read locks but not the write lock, it must drop them all first,
            // since asking for the write lock while holding a read lock would block forever. If it
            // already holds the write lock, readHolds is 0 and the write lock is simply
            // re-entered.
            int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
            for (int i = 0; i < readHolds; i++) readLock.unlock();
            ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
            writeLock.lock();
            try {
                PreferencesStore.getPreferences(context).edit().putInt(key, value).apply();
            } finally {
                // Read holds are taken back before the write lock is released (a downgrade), so
                // the caller returns holding exactly the read count it came in with.
                for (int i = 0; i < readHolds; i++) readLock.lock();
                writeLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
    }

    /**
     * Swaps the display position of slot id with the slot one position above or below it.
     * Positions run from 0 to 19, and a slot with no stored position counts as being at its own
     * id.
     */
    public static void moveAlarm(Context context, int id, boolean moveUp) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
            int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
            for (int i = 0; i < readHolds; i++) readLock.unlock();
            ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
            writeLock.lock();
            try {
                SharedPreferences sp = PreferencesStore.getPreferences(context);
                int order = sp.getInt(buildKey(context, R.string.pref_key_snooze_start, id), id);
                // Moving the top entry up or the bottom entry down is a no-op. The finally block
                // still restores the lock state on these early returns.
                if (order == 0 && moveUp) return;
                if (order == 19 && !moveUp) return;
                int nextOrder = moveUp ? order - 1 : order + 1;
                // findPosition takes the read lock while this thread holds the write lock, which a
                // reentrant read-write lock allows for the writer.
                int nextId = findPosition(context, nextOrder);
                // Both positions go in one editor and one apply, so readers never see two slots
                // sharing a position. Example: slot 4 at position 2 moving up gives nextOrder 1;
                // if slot 9 sits at 1, slot 4 gets 1 and slot 9 gets 2.
                sp.edit()
                        .putInt(buildKey(context, R.string.pref_key_snooze_start, id), nextOrder)
                        .putInt(buildKey(context, R.string.pref_key_snooze_start, nextId), order)
                        .apply();
            } finally {
                for (int i = 0; i < readHolds; i++) readLock.lock();
                writeLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
    }

    /**
     * Adds ids to the pending set under the write lock, so the read-modify-write cannot interleave
     * with another writer. Duplicates collapse. Unlike the setters, exceptions here are not
     * caught.
     */
    public static void addToPendingList(Context context, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(ids, "ids");
        ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
        int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
        for (int i = 0; i < readHolds; i++) readLock.unlock();
        ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
        writeLock.lock();
        try {
            SharedPreferences sp = PreferencesStore.getPreferences(context);
            // The set is copied into a mutable one before adding, so the parsed set is not changed
            // in place.
            Set<Integer> pending = CollectionsKt.toMutableSet(INSTANCE.readPendingIds(sp));
            for (int id : ids) pending.add(id);
            INSTANCE.writePendingIds(sp, pending);
        } finally {
            for (int i = 0; i < readHolds; i++) readLock.lock();
            writeLock.unlock();
        }
    }

    /**
     * Empties the pending set by storing an empty string, which readPendingIds turns into an empty
     * set.
     */
    public static void clearPendingList(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
        int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
        for (int i = 0; i < readHolds; i++) readLock.unlock();
        ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
        writeLock.lock();
        try {
            PreferencesStore.getPreferences(context).edit()
                    .putString("PendingAlarmList", "")
                    .apply();
        } finally {
            for (int i = 0; i < readHolds; i++) readLock.lock();
            writeLock.unlock();
        }
    }

    /**
     * Returns, in ascending id order, the slots whose group equals group. Slots with no stored
     * group default to 0, so they match group 0. On failure it logs and returns an empty array.
     */
    public static int[] findIdsByGroup(Context context, int group) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            List<Integer> buffer = new ArrayList<>(20);
            ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
            readLock.lock();
            try {
                SharedPreferences sp = PreferencesStore.getPreferences(context);
                for (int id = 0; id < 20; id++) {
                    String key = buildKey(context, R.string.pref_key_group, id);
                    int alarmGroup = sp.getInt(key, 0);
                    if (alarmGroup == group) {
                        buffer.add(id);
                    }
                }
            } finally {
                readLock.unlock();
            }
            return CollectionsKt.toIntArray(buffer);
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
            return new int[0];
        }
    }

    /**
     * Returns the stored group of one slot: 0 when unset, and also 0 after a logged failure, so
     * the two cases cannot be told apart.
     */
    public static int getGroup(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String key = buildKey(context, R.string.pref_key_group, id);
            ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
            readLock.lock();
            try {
                SharedPreferences sp = PreferencesStore.getPreferences(context);
                return sp.getInt(key, 0);
            } finally {
                readLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
            return 0;
        }
    }

    /**
     * Reads all 20 slots, optionally keeps only enabled ones, and returns them sorted by display
     * position. Each getAlarm call locks on its own, so the result is not one atomic snapshot if a
     * writer runs in between.
     */
    public static AlarmPref.AlarmPrefWithState[] getSortedAlarms(Context context, boolean enabledOnly) {
        Intrinsics.checkNotNullParameter(context, "context");
        List<AlarmPref.AlarmPrefWithState> all = new ArrayList<>();
        for (int id = 0; id < 20; id++) {
            AlarmPref.AlarmPrefWithState a = getAlarm(context, id);
            if (!enabledOnly || a.enabled) {
                all.add(a);
            }
        }
        List<AlarmPref.AlarmPrefWithState> sorted = new ArrayList<>(all);
        final Function2 comparator = SlotComparator.INSTANCE;
        // The Kotlin comparator returns a boxed Integer, so compareWith unboxes it to the int that
        // sortWith needs.
        CollectionsKt.sortWith(sorted, (o1, o2) -> compareWith(comparator, o1, o2));
        return sorted.toArray(new AlarmPref.AlarmPrefWithState[0]);
    }

    private static int compareWith(Function2 comparator, Object o1, Object o2) {
        return ((Number) comparator.invoke(o1, o2)).intValue();
    }

    /**
     * Returns the first slot whose stored position equals position, or -1 when none matches or the
     * lookup fails.
     */
    private static int findPosition(Context context, int position) {
        try {
            ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
            readLock.lock();
            try {
                SharedPreferences sp = PreferencesStore.getPreferences(context);
                for (int id = 0; id < 20; id++) {
                    String key = buildKey(context, R.string.pref_key_snooze_start, id);
                    // The default here is -1, not the slot id as in getAlarm and moveAlarm, so a
                    // slot without a stored position never matches.
                    int order = sp.getInt(key, -1);
                    if (order == position) {
                        return id;
                    }
                }
            } finally {
                readLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
        return -1;
    }

    /**
     * Fills every "#ID#" in the resource string with the slot id, case-sensitively. For a template
     * "x_#ID#_y" and id 7, the key is "x_7_y".
     */
    public static String buildKey(Context context, int keyId, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        String pre = context.getString(keyId);
        Intrinsics.checkNotNullExpressionValue(pre, "getString(...)");
        return StringsKt.replace(pre, "#ID#", String.valueOf(id), false);
    }

    /**
     * Builds a full snapshot of one slot, using a default for each field that has no stored value.
     * On any failure, a freshly constructed object is returned with none of the stored values or
     * the id applied.
     */
    public static AlarmPref.AlarmPrefWithState getAlarm(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The message is built only when the logger invokes the provider, so no string is built
        // when verbose logging does not use it.
        AppLogger.logVerboseWithCallback("AlarmPreferences", new ValueProvider<String>() {
            @Override
            public final String invoke() {
                return getMessage();
            }

            private String getMessage() {
                return "getOne: start. id = " + id;
            }
        });
        AlarmPref.AlarmPrefWithState a = new AlarmPref.AlarmPrefWithState();
        try {
            ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
            readLock.lock();
            try {
                SharedPreferences sp = PreferencesStore.getPreferences(context);
                a.enabled = sp.getBoolean(buildKey(context, R.string.pref_key_enabled, id), false);
                a.ringtone = sp.getString(buildKey(context, R.string.pref_key_ringtone, id), null);
                String timeStr = sp.getString(buildKey(context, R.string.pref_key_time, id), null);
                try {
                    // A missing time is parsed as an empty string. Any exception from parsing
                    // leaves the alarm at 00:00 instead of failing the whole read.
                    TimeValue time = TimeValue.Companion.parse(timeStr != null ? timeStr : "");
                    int hour = time.getHour();
                    int minute = time.getMinute();
                    a.hour = hour;
                    a.minute = minute;
                } catch (Exception e) {
                    a.hour = 0;
                    a.minute = 0;
                }
                a.weekDay = sp.getInt(buildKey(context, R.string.pref_key_week_day, id), 0);
                boolean[] days = getRepeatDays(context, sp, id);
                // Copies the parsed days into the object's existing array instead of replacing it,
                // taking as many entries as daysOfWeek holds.
                System.arraycopy(days, 0, a.daysOfWeek, 0, a.daysOfWeek.length);
                a.repeatType = sp.getInt(buildKey(context, R.string.pref_key_repeat_type, id), 0);
                a.snoozeEnabled = sp.getBoolean(buildKey(context, R.string.pref_key_snooze_enabled, id), false);
                // Defaults when unset: snooze interval 3, snooze count 5, ring type 1, ring
                // duration 30 and volume 100, the same volume default as getVolume.
                a.setSnoozeInterval(sp.getInt(buildKey(context, R.string.pref_key_snooze_interval, id), 3));
                a.setSnoozeCount(sp.getInt(buildKey(context, R.string.pref_key_snooze_count, id), 5));
                a.ringType = sp.getInt(buildKey(context, R.string.pref_key_ring_type, id), 1);
                a.ringDuration = sp.getInt(buildKey(context, R.string.pref_key_ring_duration, id), 30);
                a.alarmMode = sp.getInt(buildKey(context, R.string.pref_key_mode, id), 0);
                a.ringtoneUri = sp.getString(buildKey(context, R.string.pref_key_uri, id), null);
                a.setLabel(sp.getString(buildKey(context, R.string.pref_key_label, id), null));
                a.volume = sp.getInt(buildKey(context, R.string.pref_key_alarm_volume, id), 100);
                // Display position; an unset slot defaults to its own id, matching the fallback in
                // moveAlarm and the values initOrder writes.
                a.snoozeStart = sp.getInt(buildKey(context, R.string.pref_key_snooze_start, id), id);
                // The stored group is copied into state, the same value getGroup and
                // findIdsByGroup read.
                a.state = sp.getInt(buildKey(context, R.string.pref_key_group, id), 0);
                a.id = id;
            } finally {
                readLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
            // The partly filled object is discarded, so callers never see a mix of stored values
            // and defaults.
            a = new AlarmPref.AlarmPrefWithState();
        }
        return a;
    }

    /**
     * Returns the pending ids as a primitive array in the set's iteration order, which is not
     * sorted. Exceptions are not caught.
     */
    public static int[] getPendingIds(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
        readLock.lock();
        try {
            SharedPreferences sp = PreferencesStore.getPreferences(context);
            Set<Integer> s = INSTANCE.readPendingIds(sp);
            Integer[] arr = s.toArray(new Integer[0]);
            int[] prim = new int[arr.length];
            for (int i = 0; i < arr.length; i++) prim[i] = arr[i];
            return prim;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Reads the comma-separated day indices of one slot; a missing value is an empty string and
     * gives seven false entries.
     */
    public static boolean[] getRepeatDays(Context context, SharedPreferences sp, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sp, "sp");
        String key = buildKey(context, R.string.pref_key_repeat_day, id);
        String value = sp.getString(key, "");
        return parseDays(value);
    }

    /**
     * Parses day indices such as "0,2,6" into seven flags: true at 0, 2 and 6, false elsewhere. A
     * null or empty value gives all false.
     */
    public static boolean[] parseDays(String value) {
        boolean[] d = new boolean[7];
        if (value != null) {
            for (String part : StringsKt.split(value, new String[]{","}, false, 0).toArray(new String[0])) {
                if (part.length() > 0) {
                    try {
                        // A non-numeric part or an index outside 0..6 throws; it is logged and
                        // skipped, and the other days are kept.
                        d[Integer.parseInt(part, CharsKt.checkRadix(10))] = true;
                    } catch (Exception e) {
                        AppLogger.logErrorThrowable("AlarmPreferences", e);
                    }
                }
            }
        }
        return d;
    }

    /**
     * Inverse of parseDays: it writes the indices of true entries, so flags true at 0 and 2 become
     * "0,2", and all false becomes "".
     */
    public static String formatDays(boolean[] value) {
        Intrinsics.checkNotNullParameter(value, "value");
        Iterable iter = ArraysKt.getIndices(value);
        Collection dest = new ArrayList();
        for (Object element : iter) {
            Number it = (Number) element;
            if (value[it.intValue()]) {
                dest.add(element);
            }
        }
        return CollectionsKt.joinToString(
                dest,
                ",",
                "",
                "",
                -1,
                "",
                IndexToText.INSTANCE);
    }

    /**
     * Returns one slot's volume, defaulting to 100; exceptions are not caught here, unlike in
     * setVolume.
     */
    public static int getVolume(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        String key = buildKey(context, R.string.pref_key_alarm_volume, id);
        ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
        readLock.lock();
        try {
            SharedPreferences sp = PreferencesStore.getPreferences(context);
            return sp.getInt(key, 100);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Runs at most once per preferences store: it gives every slot without a stored position its
     * own id as position. Slots that already have one keep it.
     */
    public static void initOrder(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
            int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
            for (int i = 0; i < readHolds; i++) readLock.unlock();
            ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
            writeLock.lock();
            try {
                SharedPreferences sp = PreferencesStore.getPreferences(context);
                // Once the flag is set, later calls return at once, so the order that moveAlarm
                // sets is never reset.
                if (sp.getBoolean("AlarmListOrderIsInitialized", false)) {
                    return;
                }
                SharedPreferences.Editor e = sp.edit();
                for (int id = 0; id < 20; id++) {
                    String key = buildKey(context, R.string.pref_key_snooze_start, id);
                    int order = sp.getInt(key, -1);
                    // -1 marks an unset position; any stored value, even one out of range, is left
                    // alone.
                    if (order == -1) {
                        e.putInt(key, id);
                    }
                }
                // The flag goes into the same batch as the positions, so the positions and the
                // flag are applied together.
                e.putBoolean("AlarmListOrderIsInitialized", true);
                e.apply();
            } finally {
                for (int i = 0; i < readHolds; i++) readLock.lock();
                writeLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
    }

    /**
     * Returns whether one slot is enabled, false when unset.
     */
    public static boolean isEnabled(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        String key = buildKey(context, R.string.pref_key_enabled, id);
        ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
        readLock.lock();
        try {
            SharedPreferences sp = PreferencesStore.getPreferences(context);
            return sp.getBoolean(key, false);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Stops at the first enabled slot; returns false when none of the 20 is enabled. The read lock
     * is released on both paths.
     */
    public static boolean hasEnabledAlarm(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock readLock = PreferencesStore.getLock().readLock();
        readLock.lock();
        try {
            SharedPreferences sp = PreferencesStore.getPreferences(context);
            for (int id = 0; id < 20; id++) {
                String key = buildKey(context, R.string.pref_key_enabled, id);
                if (sp.getBoolean(key, false)) return true;
            }
        } finally {
            readLock.unlock();
        }
        return false;
    }

    /**
     * Removes ids from the pending set under the write lock; ids that are not pending are ignored.
     */
    public static void removeFromPendingList(Context context, int[] ids) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(ids, "ids");
        ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
        int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
        for (int i = 0; i < readHolds; i++) readLock.unlock();
        ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
        writeLock.lock();
        try {
            SharedPreferences sp = PreferencesStore.getPreferences(context);
            Set<Integer> pending = CollectionsKt.toMutableSet(INSTANCE.readPendingIds(sp));
            for (int id : ids) pending.remove(id);
            INSTANCE.writePendingIds(sp, pending);
        } finally {
            for (int i = 0; i < readHolds; i++) readLock.lock();
            writeLock.unlock();
        }
    }

    /**
     * Stores a slot's group, which getGroup, findIdsByGroup and the state field read back.
     * Failures are logged and swallowed.
     */
    public static void setGroup(Context context, int id, int value) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String key = buildKey(context, R.string.pref_key_group, id);
            ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
            int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
            for (int i = 0; i < readHolds; i++) readLock.unlock();
            ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
            writeLock.lock();
            try {
                PreferencesStore.getPreferences(context).edit().putInt(key, value).apply();
            } finally {
                for (int i = 0; i < readHolds; i++) readLock.lock();
                writeLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
    }

    /**
     * Stores a slot's enabled flag; failures are logged and swallowed.
     */
    public static void setEnabled(Context context, int id, boolean value) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            String key = buildKey(context, R.string.pref_key_enabled, id);
            ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
            int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
            for (int i = 0; i < readHolds; i++) readLock.unlock();
            ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
            writeLock.lock();
            try {
                PreferencesStore.getPreferences(context).edit()
                        .putBoolean(key, value)
                        .apply();
            } finally {
                for (int i = 0; i < readHolds; i++) readLock.lock();
                writeLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
    }

    /**
     * Writes every editable field of value under slot id in one batch. The display position and
     * group are not written, so saving keeps a slot's place in the list and its group.
     */
    public static void saveAlarm(Context context, int id, AlarmPref value) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            ReentrantReadWriteLock lockObj = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lockObj.readLock();
            int readHolds = lockObj.getWriteHoldCount() == 0 ? lockObj.getReadHoldCount() : 0;
            for (int i = 0; i < readHolds; i++) readLock.unlock();
            ReentrantReadWriteLock.WriteLock writeLock = lockObj.writeLock();
            writeLock.lock();
            try {
                SharedPreferences.Editor e = PreferencesStore.getPreferences(context).edit();
                e.putBoolean(buildKey(context, R.string.pref_key_enabled, id), value.enabled);
                e.putString(buildKey(context, R.string.pref_key_ringtone, id), value.ringtone);
                // The time is stored as TimeValue's text form, which getAlarm reads back with
                // TimeValue.Companion.parse.
                TimeValue tm = new TimeValue();
                tm.setHour(value.hour);
                tm.setMinute(value.minute);
                e.putString(buildKey(context, R.string.pref_key_time, id), tm.toString());
                e.putInt(buildKey(context, R.string.pref_key_week_day, id), value.weekDay);
                // Repeat days go into the same editor, so they are applied with the other fields
                // in the single apply below.
                putRepeatDays(context, e, id, value.daysOfWeek);
                e.putInt(buildKey(context, R.string.pref_key_repeat_type, id), value.repeatType);
                e.putBoolean(buildKey(context, R.string.pref_key_snooze_enabled, id), value.snoozeEnabled);
                e.putInt(buildKey(context, R.string.pref_key_snooze_interval, id), value.getSnoozeInterval());
                e.putInt(buildKey(context, R.string.pref_key_snooze_count, id), value.getSnoozeCount());
                e.putInt(buildKey(context, R.string.pref_key_ring_type, id), value.ringType);
                e.putInt(buildKey(context, R.string.pref_key_ring_duration, id), value.ringDuration);
                e.putInt(buildKey(context, R.string.pref_key_mode, id), value.alarmMode);
                e.putString(buildKey(context, R.string.pref_key_uri, id), value.ringtoneUri);
                e.putString(buildKey(context, R.string.pref_key_label, id), value.getLabel());
                e.putInt(buildKey(context, R.string.pref_key_alarm_volume, id), value.volume);
                e.apply();
            } finally {
                for (int i = 0; i < readHolds; i++) readLock.lock();
                writeLock.unlock();
            }
        } catch (Exception e) {
            AppLogger.logErrorThrowable("AlarmPreferences", e);
        }
    }

    /**
     * Saves value under the slot given by its own id field instead of a separate id argument.
     */
    public static void saveAlarmWithOwnId(Context context, AlarmPref.AlarmPrefState value) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(value, "value");
        saveAlarm(context, value.id, value);
    }

    /**
     * Adds the repeat days to a caller's editor without applying it; the caller must call apply or
     * commit.
     */
    public static void putRepeatDays(Context context, SharedPreferences.Editor e, int id, boolean[] value) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(e, "e");
        Intrinsics.checkNotNullParameter(value, "value");
        e.putString(buildKey(context, R.string.pref_key_repeat_day, id), formatDays(value));
    }
}
