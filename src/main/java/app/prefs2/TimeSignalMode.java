/*
 * Reads and writes two integer preferences, the current time-signal mode and a default mode, and
 * turns the current mode into an AudioAttributes usage through SignalTypeMapper. Every access runs
 * under the shared lock from PreferencesStore: reads hold its read lock, and writes hold its write
 * lock after setting aside the calling thread's read holds. Reads fall back to 0 for the current
 * mode, and to an integer resource for the default, when the key is absent or reading fails.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import net.seldatro.android.voiceclock.R;
import app.res.StringIds;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;

public final class TimeSignalMode {
    public static final TimeSignalMode INSTANCE = new TimeSignalMode();

    private TimeSignalMode() {
    }

    /**
     * Returns the stored mode mapped via toAudioUsage.
     */
    public static final int getAudioUsage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        // The read lock is reentrant, so getStoredMode's own acquisition only raises this thread's
        // hold count, and reading and mapping both happen under this one hold.
        readLock.lock();
        try {
            int stored = getStoredMode(context);
            // Stored 1, 2 and 3 become the alarm, notification event and ringtone usages; anything
            // else, including the default 0, becomes the media usage.
            return SignalTypeMapper.toAudioUsage(stored);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Current stored mode (StringIds.timesignalmode2), defaulting to 0.
     */
    public static final int getStoredMode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        int defaultMode = 0;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // getInt throws ClassCastException when a non-int value is stored under the key; the
            // empty catch then leaves 0 as the result.
            defaultMode = prefs.getInt(
                    context.getString(StringIds.timesignalmode2),
                    defaultMode
            );
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return defaultMode;
    }

    /**
     * Default mode (StringIds.default_timesignalmode2), falling back to the integer resource.
     */
    public static final int getDefaultMode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();
        try {
            Resources resources = context.getResources();

            // The resource is read before the preference, so it is the result both when the key is
            // absent and when getInt throws.
            int defaultMode = resources.getInteger(
                    R.integer.default_timesignalmode2
            );

            try {
                SharedPreferences prefs = PreferencesStore.getPreferences(context);
                defaultMode = prefs.getInt(
                        context.getString(StringIds.default_timesignalmode2),
                        defaultMode
                );
            } catch (Exception ignored) {
            }

            return defaultMode;

        } finally {
            readLock.unlock();
        }
    }

    /**
     * Store the current mode (StringIds.timesignalmode2).
     */
    public static final void setStoredMode(Context context, int mode) {
        Intrinsics.checkNotNullParameter(context, "context");

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

        // A read hold cannot be upgraded to the write lock, so this thread's read holds are
        // counted and dropped first; if the thread already owns the write lock, it re-enters
        // directly and the count is 0. Example: a thread holding two read holds gets 2, releases
        // both, writes, then takes both back.
        int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;
        for (int i = 0; i < readHoldCount; i++) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this returns sees the new mode.
            prefs.edit()
                    .putInt(context.getString(StringIds.timesignalmode2), mode)
                    .apply();

        } finally {
            // The read holds come back before the write lock is released, a downgrade the lock
            // permits, so the caller's own later unlocks still balance.
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    /**
     * Store the default mode (StringIds.default_timesignalmode2).
     */
    public static final void setDefaultMode(Context context, int mode) {
        Intrinsics.checkNotNullParameter(context, "context");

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
            prefs.edit()
                    .putInt(context.getString(StringIds.default_timesignalmode2), mode)
                    .apply();

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }
}
