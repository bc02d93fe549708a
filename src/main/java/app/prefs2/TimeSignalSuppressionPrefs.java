/*
 * Keeps numbered suppression slots in the default SharedPreferences, each an enabled flag plus a
 * TimePeriod saved as text, under keys made by formatting a string-resource template with the slot
 * index. isInSuppressionTime scans only slots 0 to 2 and asks SuppressionWindow.isInPeriod about
 * each enabled slot's value key, passing the caller's from and to minutes. Reads hold
 * PreferencesStore's read lock; writes take its write lock after dropping the caller's read holds
 * and restore them afterwards, as TimeSignalMode does.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import app.alarm.AppLogger;
import app.res.StringIds;

import timing.SuppressionWindow;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;

import app.time.TimePeriod;

public final class TimeSignalSuppressionPrefs {
    public static final TimeSignalSuppressionPrefs INSTANCE = new TimeSignalSuppressionPrefs();

    private TimeSignalSuppressionPrefs() {
    }

    /**
     * Build enabled-key from the string template.
     */
    public static final String getEnabledKey(Context context, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        String template = context.getString(StringIds.time_signal_suppression_is_enabled);
        Intrinsics.checkNotNullExpressionValue(template, "getString(...)");

        // The index is the single format argument and is formatted with the default locale;
        // getSuppressionValueKey builds value keys the same way from another template.
        String result = String.format(template, Arrays.copyOf(new Object[]{Integer.valueOf(index)}, 1));
        Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");

        return result;
    }

    /**
     * Read suppression time for index as TimePeriod, or null if not stored.
     */
    public static final TimePeriod getSuppressionValue(Context context, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        TimePeriod period = null;
        try {
            try {
                String key = getSuppressionValueKey(context, index);
                SharedPreferences prefs = PreferencesStore.getPreferences(context);

                // An unset slot returns null without parsing; only stored text goes to
                // TimePeriod.Companion.parse.
                String value = prefs.getString(key, null);

                if (value != null) {
                    period = TimePeriod.Companion.parse(value);
                }

            } catch (Exception e) {
                // A parse failure or a non-string value is logged, and the method returns null,
                // the same as for an unset slot.
                AppLogger.logErrorThrowable(
                        "TimeSignalSuppressPref",
                        e
                );
            }
        } finally {
            readLock.unlock();
        }

        return period;
    }

    /**
     * Build suppression value key from template.
     */
    public static final String getSuppressionValueKey(Context context, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        String template = context.getString(StringIds.time_signal_suppression_from);
        Intrinsics.checkNotNullExpressionValue(template, "getString(...)");

        String result = String.format(template, Arrays.copyOf(new Object[]{Integer.valueOf(index)}, 1));
        Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");

        return result;
    }

    /**
     * Per-index enabled flag (default false).
     */
    public static final boolean isSuppressionEnabled(Context context, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // An exception at any step, including building the key, ends in the outer catch and
            // returns false.
            String key = getEnabledKey(context, index);

            ReentrantReadWriteLock lock = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
            readLock.lock();

            try {
                SharedPreferences prefs = PreferencesStore.getPreferences(context);
                return prefs.getBoolean(key, false);
            } finally {
                readLock.unlock();
            }

        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * True if any of the three enabled suppression slots matches the given values.
     */
    public static final boolean isInSuppressionTime(Context context, int fromMinute, int toMinute) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppLogger.logVerbose(
                "TimeSignalSuppressPref",
                "isInTimeSignalSuppressionTime: start"
        );

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        // There is no catch here: an exception from key building, the preferences or
        // SuppressionWindow reaches the caller once the read lock is released.
        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);

            // Slots are tried in order, and the first enabled match returns true; disabled slots
            // never reach SuppressionWindow. Example: with slot 0 off and slot 1 on and matching,
            // the result is true without reading slot 2; with all three off, the result is false.
            for (int i = 0; i < 3; i++) {
                String enabledKey = getEnabledKey(context, i);
                boolean isEnabled = prefs.getBoolean(enabledKey, false);

                if (isEnabled) {
                    String valueKey = getSuppressionValueKey(context, i);

                    // All slots are examined under one read hold, so no writer using this lock can
                    // change a slot mid-scan.
                    boolean inWindow = SuppressionWindow.isInPeriod(
                            prefs,
                            valueKey,
                            fromMinute,
                            toMinute
                    );

                    if (inWindow) {
                        return true;
                    }
                }
            }

            return false;

        } finally {
            readLock.unlock();
        }
    }

    public static final void clearSuppression(Context context, int index) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the value key is removed and the enabled flag stays, so if the slot is enabled,
        // isInSuppressionTime still passes its now absent key to SuppressionWindow.
        String key = getSuppressionValueKey(context, index);

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        // This is the same release, write, restore sequence as TimeSignalMode.setStoredMode; the
        // key is built first, before any lock state changes.
        int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;

        for (int i = 0; i < readHoldCount; i++) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            prefs.edit()
                    .remove(key)
                    .apply();

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    public static final void setSuppressionEnabled(Context context, int index, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "context");
        String key = getEnabledKey(context, index);

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;

        for (int i = 0; i < readHoldCount; i++) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // Writing false makes isInSuppressionTime and isSuppressionEnabled skip the slot
            // without removing its stored period.
            prefs.edit()
                    .putBoolean(key, enabled)
                    .apply();

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    public static final void setSuppressionValue(Context context, int index, TimePeriod value) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null value fails here, before any key or lock work.
        Intrinsics.checkNotNullParameter(value, "value");
        String key = getSuppressionValueKey(context, index);

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

        int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;
        for (int i = 0; i < readHoldCount; i++) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // The period is saved through TimePeriod.toString and read back by
            // TimePeriod.Companion.parse in getSuppressionValue, so the two forms must match for
            // the slot to load.
            prefs.edit()
                    .putString(key, value.toString())
                    .apply();

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }
}
