package app.logging;

import android.util.Log;

import kotlin.jvm.functions.Function0;

/**
 * Writes to android.util.Log the calls whose level is at or above its own; the others return 0
 * without building their message.
 */
public final class LevelLogger {
    private final LogLevel level;

    public LevelLogger(LogLevel level) {
        this.level = level;
    }

    private boolean on(LogLevel callLevel) {
        return level != LogLevel.NONE && callLevel.compareTo(level) >= 0;
    }

    private static String text(Function0 callback) {
        return String.valueOf(callback.invoke());
    }

    public int verbose(String tag, String msg) { return on(LogLevel.VERBOSE) ? Log.v(tag, msg) : 0; }
    public int verboseWithThrowable(String tag, String msg, Throwable tr) { return on(LogLevel.VERBOSE) ? Log.v(tag, msg, tr) : 0; }
    public int verboseThrowable(String tag, Throwable tr) { return on(LogLevel.VERBOSE) ? Log.v(tag, "", tr) : 0; }
    public int verboseLazy(String tag, Function0 msg) { return on(LogLevel.VERBOSE) ? Log.v(tag, text(msg)) : 0; }

    public int debug(String tag, String msg) { return on(LogLevel.DEBUG) ? Log.d(tag, msg) : 0; }
    public int debugWithThrowable(String tag, String msg, Throwable tr) { return on(LogLevel.DEBUG) ? Log.d(tag, msg, tr) : 0; }
    public int debugThrowable(String tag, Throwable tr) { return on(LogLevel.DEBUG) ? Log.d(tag, "", tr) : 0; }
    public int debugLazy(String tag, Function0 msg) { return on(LogLevel.DEBUG) ? Log.d(tag, text(msg)) : 0; }
    public int debugLazyThrowable(String tag, Function0 msg, Throwable tr) { return on(LogLevel.DEBUG) ? Log.d(tag, text(msg), tr) : 0; }

    public int info(String tag, String msg) { return on(LogLevel.INFO) ? Log.i(tag, String.valueOf(msg)) : 0; }
    public int infoWithThrowable(String tag, String msg, Throwable tr) { return on(LogLevel.INFO) ? Log.i(tag, msg, tr) : 0; }
    public int infoLazy(String tag, Function0 msg) { return on(LogLevel.INFO) ? Log.i(tag, text(msg)) : 0; }

    public int warn(String tag, String msg) { return on(LogLevel.WARN) ? Log.w(tag, msg) : 0; }
    public int warnWithThrowable(String tag, String msg, Throwable tr) { return on(LogLevel.WARN) ? Log.w(tag, msg, tr) : 0; }
    public int warnThrowable(String tag, Throwable tr) { return on(LogLevel.WARN) ? Log.w(tag, tr) : 0; }
    public int warnLazy(String tag, Function0 msg) { return on(LogLevel.WARN) ? Log.w(tag, text(msg)) : 0; }
    public int warnLazyThrowable(String tag, Function0 msg, Throwable tr) { return on(LogLevel.WARN) ? Log.w(tag, text(msg), tr) : 0; }

    public int error(String tag, String msg) { return on(LogLevel.ERROR) ? Log.e(tag, msg) : 0; }
    public int errorWithThrowable(String tag, String msg, Throwable tr) { return on(LogLevel.ERROR) ? Log.e(tag, msg, tr) : 0; }
    public int errorThrowable(String tag, Throwable tr) { return on(LogLevel.ERROR) ? Log.e(tag, "", tr) : 0; }
    public int errorLazy(String tag, Function0 msg) { return on(LogLevel.ERROR) ? Log.e(tag, text(msg)) : 0; }
}
