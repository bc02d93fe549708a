package app.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Owns the single process-wide lock that every time-signal preference accessor shares.
 */
public final class PreferencesStore {
    public static final PreferencesStore INSTANCE = new PreferencesStore();

    // Shared lock guarding preference reads and writes
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private PreferencesStore() {
    }

    /**
     * Exposes the underlying read/write lock.
     */
    public static final ReentrantReadWriteLock getLock() {
        return lock;
    }

    /**
     * Shorthand for getting default SharedPreferences.
     */
    public static final SharedPreferences getPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Every accessor reads the default SharedPreferences file, so keys must not clash across
        // the classes.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkNotNullExpressionValue(sp, "getDefaultSharedPreferences(...)");
        return sp;
    }
}
