/*
 * Reads and writes voice timing, notice sound and time-format settings in the store returned by
 * PreferencesStore, under the same shared ReentrantReadWriteLock that ReadingModePreferences uses.
 * Getters hold the read lock for one lookup and mostly return a fixed default on failure, though
 * getNoticeSoundType and getTimeFormat let exceptions pass to the caller. Setters release the
 * calling thread's read holds, take the write lock, store the value and retake the read holds
 * before unlocking. Notice sound types are short string keys that noticeSoundIds turns into sound
 * resource ids, with 0 for anything unknown.
 */
package app.prefs2;

import android.content.Context;

import app.alarm.AppLogger;
import app.res.StringIds;
import app.res.SoundIds;


import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;

public final class VoicePreferences {
    public static final VoicePreferences instance;
    /**
     * Maps the notice sound type keys "1" and "2" to sound resource ids; filled once in the static
     * initializer and only read afterwards.
     */
    private static final HashMap<String, Integer> noticeSoundIds;

    static {
        VoicePreferences preferences = new VoicePreferences();
        instance = preferences;
        noticeSoundIds = new HashMap();
        noticeSoundIds.put("1", SoundIds.noticeSound1);
        noticeSoundIds.put("2", SoundIds.noticeSound2);
    }

    private VoicePreferences() {
    }

    /**
     * Default for the voice delay, used both when the key is missing and when reading it throws.
     */
    public static final int getDefaultIndex() {
        return 0;
    }

    /**
     * Returns the stored delay, or getDefaultIndex() (0) if the key is absent or the read fails.
     */
    public static final int getVoiceDelayMs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        int value;
        try {
            value = PreferencesStore.getPreferences(context).getInt(context.getString(StringIds.prefVoiceDelayMs), getDefaultIndex());
        } catch (Exception e) {
            value = getDefaultIndex();
        } finally {
            lock.unlock();
        }
        return value;
    }

    /**
     * Returns 0 when the offset key is absent or the read throws.
     */
    public static final int getVoiceOffsetMs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        int value = 0;
        try {
            value = PreferencesStore.getPreferences(context).getInt(context.getString(StringIds.prefVoiceOffsetMs), 0);
        } catch (Exception e) {
            // keep the default
        } finally {
            lock.unlock();
        }
        return value;
    }

    /**
     * Defaults to "2", and a null from the store is also replaced by "2". There is no catch, so a
     * failing read propagates after the finally releases the read lock; getNoticeSoundId catches
     * it.
     */
    public static final String getNoticeSoundType(Context context) {
        String fallback = "2";
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        try {
            String value = PreferencesStore.getPreferences(context).getString(context.getString(StringIds.prefNoticeSoundType), "2");
            return value != null ? value : fallback;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Chains getNoticeSoundType into getNoticeSoundResourceId; any exception from the read is
     * logged and becomes 0, the same value an unknown type gives.
     */
    public static final int getNoticeSoundId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        int soundId;
        try {
            soundId = getNoticeSoundResourceId(getNoticeSoundType(context));
        } catch (Exception e) {
            AppLogger.logWarnThrowable("VoicePreferences", e);
            soundId = 0;
        }

        return soundId;
    }

    /**
     * Looks typeId up in noticeSoundIds: "1" and "2" give their sound ids, and any other key, such
     * as "3", gives 0.
     */
    public static final int getNoticeSoundResourceId(String typeId) {
        Intrinsics.checkNotNullParameter(typeId, "typeId");

        int soundId = 0;
        try {
            Integer stored = noticeSoundIds.get(typeId);
            Integer resolved = stored;
            if (stored == null) {
                resolved = 0;
            }

            soundId = resolved;
        } catch (Exception e) {
            AppLogger.logWarnWithThrowable("VoicePreferences", "getNoticeSoundResourceId(" + typeId + "): ERROR", e);
        }

        return soundId;
    }

    /**
     * A missing key reads as true, but an exception during the read leaves the initial false, so
     * the two fallbacks differ.
     */
    public static final boolean isNoticeEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        boolean enabled = false;
        try {
            enabled = PreferencesStore.getPreferences(context).getBoolean(context.getString(StringIds.prefNoticeEnabled), true);
        } catch (Exception e) {
            // keep the default
        } finally {
            lock.unlock();
        }
        return enabled;
    }

    /**
     * Returns 1 when the key is absent or the read throws.
     */
    public static final int getPlayerVersion(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        int value = 1;
        try {
            value = PreferencesStore.getPreferences(context).getInt(context.getString(StringIds.prefPlayerVersion), 1);
        } catch (Exception e) {
            // keep the default
        } finally {
            lock.unlock();
        }
        return value;
    }

    /**
     * Returns 0 when the key is absent; exceptions are not caught here, and getReadingMode calls
     * this without catching them either.
     */
    public static final int getTimeFormat(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock.ReadLock lock = PreferencesStore.getLock().readLock();
        lock.lock();
        try {
            return PreferencesStore.getPreferences(context).getInt(context.getString(StringIds.prefTimeFormat), 0);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Write path shared by every setter here: if the thread holds no write lock, it counts its
     * read holds and releases each one, because ReentrantReadWriteLock cannot upgrade a read hold
     * and writeLock.lock() would otherwise block forever. If the thread already owns the write
     * lock, reentrancy lets it lock again and the count is left at 0.
     */
    public static final void setVoiceDelayMs(Context context, int value) {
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
            PreferencesStore.getPreferences(context).edit().putInt(context.getString(StringIds.prefVoiceDelayMs), value).apply();
        } finally {
            // Retaking the read holds before releasing the write lock is a permitted downgrade, so
            // the caller gets back exactly the holds it had, for example three, with no writer in
            // between.
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    /**
     * Same lock-release-and-restore pattern as setVoiceDelayMs.
     */
    public static final void setNoticeEnabled(Context context, boolean enabled) {
        // Stores the flag read back by isNoticeEnabled.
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
            PreferencesStore.getPreferences(context).edit().putBoolean(context.getString(StringIds.prefNoticeEnabled), enabled).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    /**
     * Stores the offset without range checks; negative values are written as given.
     */
    public static final void setVoiceOffsetMs(Context context, int value) {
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
            PreferencesStore.getPreferences(context).edit().putInt(context.getString(StringIds.prefVoiceOffsetMs), value).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    /**
     * Stores value unchecked; a type other than "1" or "2" is saved but later resolves to sound id
     * 0 in getNoticeSoundResourceId.
     */
    public static final void setNoticeSoundType(Context context, String value) {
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
            PreferencesStore.getPreferences(context).edit().putString(context.getString(StringIds.prefNoticeSoundType), value).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    /**
     * Stores the version read by getPlayerVersion, whose fallback is 1.
     */
    public static final void setPlayerVersion(Context context, int value) {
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
            PreferencesStore.getPreferences(context).edit().putInt(context.getString(StringIds.prefPlayerVersion), value).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }

    /**
     * The stored number selects the mode name in ReadingModePreferences.getReadingMode when the
     * reading mode is "time_as_reading_mode": 0, 1 and 2 map to names, and anything else falls
     * back to "time".
     */
    public static final void setTimeFormat(Context context, int value) {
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
            PreferencesStore.getPreferences(context).edit().putInt(context.getString(StringIds.prefTimeFormat), value).apply();
        } finally {
            for(int j = 0; j < readHoldCount; ++j) {
                readLock.lock();
            }

            writeLock.unlock();
        }

    }
}
