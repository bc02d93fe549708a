/*
 * Reads and writes the time-signal settings kept in the default SharedPreferences: a string
 * interval, a current and a default mode, the precise-timing switch, an allowed flag, on-call
 * enabled and active flags, and a sleep-mode switch. Getters other than isSupported hold
 * PreferencesStore's read lock and return a default when a key is absent or the preference read
 * throws. Setters follow TimeSignalMode's pattern: drop the caller's read holds, write under the
 * write lock, then restore the holds. getModeOrDefault first runs a one-time migration, guarded by
 * a stored flag, that copies TimeSignalMode's default mode into this class's default-mode key.
 */
package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.alarm.AppLogger;
import net.seldatro.android.voiceclock.R;
import app.res.StringIds;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.CharsKt;

public final class TimeSignalPreferences {
    public static final TimeSignalPreferences INSTANCE = new TimeSignalPreferences();

    private TimeSignalPreferences() {
    }

    /**
     * Interval (StringIds.time_signal_interval); 30 min if unset, negative or unreadable.
     */
    public static final int getIntervalMillis(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        // The result starts at 30 * 60 * 1000 = 1,800,000 and is replaced only by a parsed value
        // of 0 or more; that number is returned as stored, with no unit conversion.
        int storedValue = 30 * 60 * 1000;  // 30 min
        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);

            // The "-1" default makes an unset key parse to -1, which the check below rejects, so
            // an unset interval yields 1,800,000.
            String value = prefs.getString(
                    context.getString(StringIds.time_signal_interval),
                    "-1"
            );

            // The parse is base 10: text such as "abc" or "" throws NumberFormatException, and a
            // non-string value under the key makes getString throw ClassCastException; the catch
            // below takes both and leaves 1,800,000.
            int parsed = value != null
                    ? Integer.parseInt(value, CharsKt.checkRadix(10))
                    : storedValue;

            // Zero passes this check, so a stored "0" returns 0, while a stored "-5" leaves
            // 1,800,000.
            if (parsed >= 0) {
                storedValue = parsed;
            }
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return storedValue;
    }

    /**
     * Raw stored mode (StringIds.time_signal_mode), default 0.
     */
    public static final int getStoredModeValue(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        int defaultMode = 0;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // The key comes from StringIds.time_signal_mode, not the timesignalmode2 id that
            // TimeSignalMode uses; a non-int value throws, the catch ignores it, and 0 comes back.
            defaultMode = prefs.getInt(
                    context.getString(StringIds.time_signal_mode),
                    defaultMode
            );
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return defaultMode;
    }

    /**
     * Audio usage of the stored mode, mapped by SignalTypeMapper.toAudioUsage.
     */
    public static final int getAudioUsage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The stored mode 0 maps to the media usage, as in TimeSignalMode.getAudioUsage.
        int stored = getStoredModeValue(context);
        // getStoredModeValue releases its read hold before returning, so this mapping runs outside
        // the lock, unlike TimeSignalMode.getAudioUsage.
        return SignalTypeMapper.toAudioUsage(stored);
    }

    /**
     * Default mode (StringIds.time_signal_default_mode), with migration logic.
     */
    public static final int getModeOrDefault(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();
        // The migration runs while this thread holds the read lock; its write step drops that
        // hold, writes, and restores it, so the read below is again under the read lock.
        try {
            // First: migrate if needed
            INSTANCE.migrateDefaultMode(context);

            // getInteger is outside the inner try, so an exception from the resource lookup
            // reaches the caller after the finally releases the read lock.
            Resources resources = context.getResources();

            // This is the same R.integer.default_timesignalmode2 fallback that
            // TimeSignalMode.getDefaultMode uses; it is returned only when the key is absent or
            // getInt throws.
            int defaultMode = resources.getInteger(
                    R.integer.default_timesignalmode2
            );

            try {
                SharedPreferences prefs = PreferencesStore.getPreferences(context);
                // After a successful migration this key already holds TimeSignalMode's default,
                // because apply updated the in-memory values before returning.
                defaultMode = prefs.getInt(
                        context.getString(StringIds.time_signal_default_mode),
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
     * The "precise timing" switch (StringIds.key_alarm_sub_grade, default false): the next signal
     * is set as an alarm clock; without it short intervals may come late (interval row warning).
     */
    public static final boolean isSupported(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // There is no lock and no catch here, so a non-boolean value under the key lets
        // getBoolean's ClassCastException reach the caller.
        return PreferencesStore.getPreferences(context)
                .getBoolean(context.getString(StringIds.key_alarm_sub_grade), false);
    }

    /**
     * StringIds.preference_timesignal_allowed, default true.
     */
    public static final boolean isRespectSilentMode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        boolean defaultAllowed = true;
        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // Returns true when the key is absent or holds a non-boolean value, since the catch
            // keeps the initial true.
            defaultAllowed = prefs.getBoolean(
                    context.getString(StringIds.preference_timesignal_allowed),
                    defaultAllowed
            );
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return defaultAllowed;
    }

    /**
     * preference_switch_time_signal_on_call_is_enabled, default false.
     */
    public static final boolean isEnabledOnCall(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean defaultValue = false;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            String key = context.getString(StringIds.preference_switch_time_signal_on_call_is_enabled);
            Intrinsics.checkNotNullExpressionValue(key, "getString(...)");
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // Returns false both for an absent key and for a failed read; hasOnCallSetting tells
            // an unset key apart from a stored false.
            defaultValue = prefs.getBoolean(key, defaultValue);
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return defaultValue;
    }

    /**
     * StringIds.preference_timesignal_is_enabled, default false.
     */
    public static final boolean isTimeSignalEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        boolean mDefaultIsEnabled = false;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // Reads as off unless true is stored: absent keys and wrong-typed values both give
            // false.
            mDefaultIsEnabled = prefs.getBoolean(
                    context.getString(StringIds.preference_timesignal_is_enabled),
                    mDefaultIsEnabled
            );
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return mDefaultIsEnabled;
    }

    /**
     * StringIds.preference_switch_time_signal_on_call_is_active, default false.
     */
    public static final boolean isCallModeActive(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        boolean defaultActiveOnCall = false;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // hasCallSettingStored reports whether this key exists, which a false result here
            // cannot show.
            defaultActiveOnCall = prefs.getBoolean(
                    context.getString(StringIds.preference_switch_time_signal_on_call_is_active),
                    defaultActiveOnCall
            );
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return defaultActiveOnCall;
    }

    /**
     * True if preference_switch_time_signal_on_call_is_enabled is stored.
     */
    public static final boolean hasOnCallSetting(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        boolean hasKey = false;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            String key = context.getString(StringIds.preference_switch_time_signal_on_call_is_enabled);
            Intrinsics.checkNotNullExpressionValue(key, "getString(...)");
            // contains checks only presence, so a value of any type under the key gives true;
            // false means the key is absent or the lookup threw.
            hasKey = prefs.contains(key);
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return hasKey;
    }

    /**
     * StringIds.preference_switch_time_signal_on_sleep_mode_is_disabled, default false.
     */
    public static final boolean isSleepModeDisabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        boolean defaultValue = false;
        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // Absent and unreadable values give false here, as in the other boolean getters.
            defaultValue = prefs.getBoolean(
                    context.getString(StringIds.preference_switch_time_signal_on_sleep_mode_is_disabled),
                    defaultValue
            );
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return defaultValue;
    }

    /**
     * True if preference_switch_time_signal_on_call_is_active is stored.
     */
    public final boolean hasCallSettingStored(Context context) {
        // This is an instance method, unlike its static neighbours, so callers reach it through
        // INSTANCE.
        Intrinsics.checkNotNullParameter(context, "context");

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        readLock.lock();

        boolean hasOnCallKey = false;
        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);

            String key = context.getString(StringIds.preference_switch_time_signal_on_call_is_active);
            Intrinsics.checkNotNullExpressionValue(key, "getString(...)");
            hasOnCallKey = prefs.contains(key);
        } catch (Exception ignored) {

        } finally {
            readLock.unlock();
        }

        return hasOnCallKey;
    }

    // ----- Setters -----

    public static final void setSignalAllowed(Context context, boolean allowed) {
        Intrinsics.checkNotNullParameter(context, "context");

        ReentrantReadWriteLock lock = PreferencesStore.getLock();
        ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
        // This is the same write sequence as TimeSignalMode.setStoredMode: this thread's read
        // holds are counted and released because a read hold cannot be upgraded, and none are
        // released if the thread already owns the write lock.
        int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;

        for (int i = 0; i < readHoldCount; i++) {
            readLock.unlock();
        }

        ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            // Writes the key that isRespectSilentMode reads with its true default; this setter has
            // no catch, so an edit failure reaches the caller after the finally runs.
            prefs.edit()
                    .putBoolean(
                            context.getString(StringIds.preference_timesignal_allowed),
                            allowed
                    )
                    .apply();

        } finally {
            // The holds are retaken before the write lock is released, giving the caller back
            // exactly the read holds it had.
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    public static final void setEnabledOnCall(Context context, boolean enabled) {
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
            // After a successful call, hasOnCallSetting returns true whether enabled is true or
            // false.
            prefs.edit()
                    .putBoolean(
                            context.getString(StringIds.preference_switch_time_signal_on_call_is_enabled),
                            enabled
                    )
                    .apply();

        } catch (Exception e) {
            // Editing failures are logged at verbose level and swallowed; the finally still
            // restores the read holds and frees the write lock.
            AppLogger.logVerboseWithThrowable(
                    "TimeSignalPreferences",
                    "setTimeSignalIsEnabledOnCall: Exception",
                    e
            );

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    public static final void setTimeSignalEnabled(Context context, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Unlike the neighbouring setters, the lock handling itself sits inside this try, so
        // failures while counting, releasing or acquiring locks are also logged and swallowed.
        try {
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
                        .putBoolean(
                                context.getString(StringIds.preference_timesignal_is_enabled),
                                enabled
                        )
                        .apply();

            } finally {
                for (int i = 0; i < readHoldCount; i++) {
                    readLock.lock();
                }
                writeLock.unlock();
            }

        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable(
                    "TimeSignalPreferences",
                    "setTimeSignalIsEnabled: Exception",
                    e
            );
        }
    }

    public static final void setCallModeActive(Context context, boolean active) {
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
            // Writes the key that isCallModeActive reads; after a successful call,
            // hasCallSettingStored returns true even when active is false.
            prefs.edit()
                    .putBoolean(
                            context.getString(StringIds.preference_switch_time_signal_on_call_is_active),
                            active
                    )
                    .apply();

        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable(
                    "TimeSignalPreferences",
                    "setTimeSignalIsEnabledOnCall: Exception",
                    e
            );

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    /**
     * Interval value (StringIds.time_signal_interval).
     */
    public static final void setIntervalMillis(Context context, String value) {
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
            // The value is stored unchecked as text, and getIntervalMillis parses it in base 10
            // later. Example: "900000" reads back as 900000, while "abc" or "-1" reads back as
            // 1,800,000. Passing null removes the key, which also reads back as 1,800,000.
            prefs.edit()
                    .putString(
                            context.getString(StringIds.time_signal_interval),
                            value
                    )
                    .apply();

        } catch (Exception e) {
            // Failures here are logged at error level, not with the verbose logger the boolean
            // setters use.
            AppLogger.logErrorThrowable(
                    "TimeSignalPreferences",
                    e
            );

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    public static final void setSleepModeDisabled(Context context, boolean disabled) {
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

            // Stores the switch that isSleepModeDisabled reads with a false default.
            prefs.edit()
                    .putBoolean(
                            context.getString(StringIds.preference_switch_time_signal_on_sleep_mode_is_disabled),
                            disabled
                    )
                    .apply();

        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable(
                    "TimeSignalPreferences",
                    "setTimeSignalIsDisabledOnSleepMode: Exception",
                    e
            );

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    /**
     * Stored current mode (StringIds.time_signal_mode).
     */
    public static final void setStoredModeValue(Context context, int mode) {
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

            // This setter has no catch: an exception from building the key or editing reaches the
            // caller once the finally has restored the lock state.
            prefs.edit()
                    .putInt(
                            context.getString(StringIds.time_signal_mode),
                            mode
                    )
                    .apply();

        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    /**
     * Stored default mode (StringIds.time_signal_default_mode).
     */
    public static final void setStoredDefault(Context context, int mode) {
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
            // Writing this key does not set the migration flag, so while that flag is unset the
            // next getModeOrDefault overwrites this value with TimeSignalMode's default.
            prefs.edit()
                    .putInt(
                            context.getString(StringIds.time_signal_default_mode),
                            mode
                    )
                    .apply();
        } finally {
            for (int i = 0; i < readHoldCount; i++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    /**
     * Migration: unless the ctivity_onCreate_executed flag is set, copies the default mode
     * from TimeSignalMode into time_signal_default_mode and sets the flag.
     */
    private void migrateDefaultMode(Context context) {
        try {
            // The only caller, getModeOrDefault, holds the read lock, which covers this flag
            // check.
            SharedPreferences prefs = PreferencesStore.getPreferences(context);
            boolean alreadyMigrated = prefs.getBoolean(
                    context.getString(StringIds.ctivity_onCreate_executed),
                    false
            );

            if (!alreadyMigrated) {
                // getDefaultMode takes the read lock again, reentrantly, and returns the stored
                // default_timesignalmode2 value or its integer resource.
                int resetDefault = TimeSignalMode.getDefaultMode(context);

                ReentrantReadWriteLock lock = PreferencesStore.getLock();
                ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
                // Unless the thread owns the write lock, this count is at least 1 when reached
                // from getModeOrDefault, because that method's read hold is counted; the hold must
                // be dropped before the write lock can be taken.
                int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;

                for (int i = 0; i < readHoldCount; i++) {
                    readLock.unlock();
                }

                ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
                writeLock.lock();

                try {
                    SharedPreferences updatePrefs = PreferencesStore.getPreferences(context);

                    // Both keys go into one editor, so the copied default and the flag are applied
                    // together; if anything throws before apply, neither is written and the next
                    // getModeOrDefault tries again.
                    updatePrefs.edit()
                            .putInt(
                                    context.getString(StringIds.time_signal_default_mode),
                                    resetDefault
                            )
                            .putBoolean(
                                    context.getString(StringIds.ctivity_onCreate_executed),
                                    true
                            )
                            .apply();

                } finally {
                    for (int i = 0; i < readHoldCount; i++) {
                        readLock.lock();
                    }
                    writeLock.unlock();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
