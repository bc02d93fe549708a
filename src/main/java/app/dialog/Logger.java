/*
 * Keeps one process-wide logger for the dialog package that starts at level NONE; static calls are
 * forwarded to the shared instance. Each helper passes the tag through unchecked and returns
 * whatever the BaseLogger method returns.
 */
package app.dialog;

import android.content.Context;

import app.logging.BaseLogger;
import app.logging.LogLevel;

import kotlin.jvm.internal.Intrinsics;

public final class Logger extends BaseLogger {
    private Logger() {
        super(LogLevel.NONE);
    }

    public static final Logger instance;

    static {
        instance = new Logger();
    }

    public static int logWarn(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return instance.warn(tag, msg);
    }

    /**
     * The lazy variants hand the callback to BaseLogger unevaluated instead of building a string
     * first.
     */
    public static int logWarnLazy(String tag, kotlin.jvm.functions.Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return instance.warnLazy(tag, msgCallback);
    }


    public static int logErrorLazy(String tag, kotlin.jvm.functions.Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return instance.errorLazy(tag, msgCallback);
    }

    public static int logVerboseLazy(String tag, kotlin.jvm.functions.Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return instance.verboseLazy(tag, msgCallback);
    }

    public static int logDebugWithThrowable(String tag, String message, Throwable t) {
        return instance.debugWithThrowable(tag, message, t);
    }

    /**
     * Reads the log level from its string resource; until this is called
     * the level stays NONE.
     */
    public static void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The resource id comes from DialogDefaults; call this once a Context exists, before log
        // output is expected.
        instance.setLevelFromResource(context, DialogDefaults.logLevel);
    }
}
