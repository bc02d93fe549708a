/*
 * Reads and writes the reading-mode setting and two reading flags in the store returned by
 * PreferencesStore, guarding every access with the store's shared ReentrantReadWriteLock. Getters
 * take the read lock and return a fixed default if the read throws. Setters take the write lock
 * after first releasing any read holds of the calling thread. getReadingMode builds on
 * getRawReadingMode and, for the "time_as_reading_mode" value, on VoicePreferences.getTimeFormat,
 * so the effective mode can change when only the time format is updated.
 */
package app.prefs2;

import android.content.Context;

import net.seldatro.android.voiceclock.R;
import app.res.StringIds;


import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;

public final class ReadingModePreferences {
    /**
     * Singleton created in the static initializer; every shown member is static, so it carries no
     * state of its own.
     */
    public static final ReadingModePreferences instance;

    static {
        ReadingModePreferences preferences = new ReadingModePreferences();
        instance = preferences;
    }

    private ReadingModePreferences() {
    }

    /**
     * Returns the stored mode string exactly as saved, or "none" when the key is absent or the
     * read throws; only getReadingMode translates "time_as_reading_mode".
     */
    public static final String getRawReadingMode(Context context) {
        String mode = "none";
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        try {
            mode = PreferencesStore.getPreferences(context).getString(context.getString(StringIds.prefReadingMode), "none");
        } catch (Exception e) {
            // keep the default
        } finally {
            lock.unlock();
        }
        return mode;
    }

    /**
     * Resolves the effective mode: a stored "time_as_reading_mode" is replaced by a name picked
     * from the time format, any other stored value passes through, and a null becomes "none".
     */
    public static final String getReadingMode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String mode = getRawReadingMode(context);
        if (Intrinsics.areEqual(mode, "time_as_reading_mode")) {
            // the reading mode follows the configured time format
            HashMap<Integer, String> describeMap = new HashMap<>(3);
            describeMap.put(0, "time");
            describeMap.put(2, "time24");
            describeMap.put(1, "time_am_pm");
            // Time format 0 gives "time", 1 gives "time_am_pm" and 2 gives "time24"; any other
            // number, say 5, finds no entry and drops to "time" below. getTimeFormat has no catch,
            // so a failing read there propagates out of this method.
            mode = describeMap.get(VoicePreferences.getTimeFormat(context));
            if (mode == null) {
                mode = "time";
            }
        } else if (mode == null) {
            mode = "none";
        }
        return mode;
    }

    /**
     * Defaults to true both when the key is missing and when the read throws.
     */
    public static final boolean isReadingNoticeEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        boolean enabled = true;
        try {
            enabled = PreferencesStore.getPreferences(context).getBoolean(context.getString(StringIds.prefReadingNoticeEnabled), true);
        } catch (Exception e) {
            // keep the default
        } finally {
            lock.unlock();
        }
        return enabled;
    }

    /**
     * Defaults to false both when the key is missing and when the read throws.
     */
    public static final boolean isReadingTimeEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        boolean enabled = false;
        try {
            enabled = PreferencesStore.getPreferences(context).getBoolean(context.getString(StringIds.prefReadingTimeEnabled), false);
        } catch (Exception e) {
            // keep the default
        } finally {
            lock.unlock();
        }
        return enabled;
    }

    /**
     * Validates value against R.array.readingModes before storing it, so a string such as "foo"
     * that is not in that array is saved as "none". The while loop is a linear search: index
     * advances until a match or until it equals the array length, then the write runs once and the
     * method returns.
     */
    public static final void setReadingMode(Context context, String value) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(value, "value");
        String[] modes = context.getResources().getStringArray(R.array.readingModes);
        Intrinsics.checkNotNullExpressionValue(modes, "getStringArray(...)");
        int count = modes.length;
        int index = 0;

        while(true) {
            boolean unknown;
            if (index < count) {
                if (!Intrinsics.areEqual(modes[index], value)) {
                    ++index;
                    continue;
                }

                unknown = false;
            } else {
                unknown = true;
            }

            // values outside the known list are stored as "none"
            if (unknown) {
                value = "none";
            }

            // ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so a thread still
            // holding the read lock would block forever in writeLock.lock(). If the thread already
            // owns the write lock, reentrancy lets it lock again, and the read count stays 0.
            ReentrantReadWriteLock lock = PreferencesStore.getLock();
            ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
            boolean notWriteHeld;
            if (lock.getWriteHoldCount() == 0) {
                notWriteHeld = true;
            } else {
                notWriteHeld = false;
            }

            int readHoldCount;
            if (notWriteHeld) {
                readHoldCount = lock.getReadHoldCount();
            } else {
                readHoldCount = 0;
            }

            // release held read locks so the write lock can be taken, restore them afterwards
            for(int i = 0; i < readHoldCount; ++i) {
                readLock.unlock();
            }

            ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
            writeLock.lock();

            try {
                PreferencesStore.getPreferences(context).edit().putString(context.getString(StringIds.prefReadingMode), value).apply();
            } finally {
                // Read holds are retaken while the write lock is still held, a downgrade the lock
                // permits, so no other writer slips in first; with 2 read holds the thread unlocks
                // twice, writes, then locks twice before releasing the write lock.
                for(int j = 0; j < readHoldCount; ++j) {
                    readLock.lock();
                }

                writeLock.unlock();
            }

            return;
        }
    }

    /**
     * Same write sequence as setReadingMode but without validation; the flag is stored as given.
     */
    public static final void setReadingNoticeEnabled(Context context, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        boolean notWriteHeld;
        if (lock.getWriteHoldCount() == 0) {
            notWriteHeld = true;
        } else {
            notWriteHeld = false;
        }

        int readHoldCount;
        if (notWriteHeld) {
            readHoldCount = lock.getReadHoldCount();
        } else {
            readHoldCount = 0;
        }

        // release held read locks so the write lock can be taken, restore them afterwards
        for(int i = 0; i < readHoldCount; ++i) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            PreferencesStore.getPreferences(context).edit().putBoolean(context.getString(StringIds.prefReadingNoticeEnabled), enabled).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    /**
     * Stores the flag read by isReadingTimeEnabled, using the same release, write and restore
     * sequence.
     */
    public static final void setReadingTimeEnabled(Context context, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        boolean notWriteHeld;
        if (lock.getWriteHoldCount() == 0) {
            notWriteHeld = true;
        } else {
            notWriteHeld = false;
        }

        int readHoldCount;
        if (notWriteHeld) {
            readHoldCount = lock.getReadHoldCount();
        } else {
            readHoldCount = 0;
        }

        // release held read locks so the write lock can be taken, restore them afterwards
        for(int i = 0; i < readHoldCount; ++i) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            PreferencesStore.getPreferences(context).edit().putBoolean(context.getString(StringIds.prefReadingTimeEnabled), enabled).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }
}
