package app.logging;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base class whose log calls are forwarded to a logger filtered by the current log level.
 */
public abstract class BaseLogger {
    /**
     * Replaced whole on each level change, never mutated in place. Calls always go to the most
     * recently assigned logger. Every method returns whatever LevelLogger returns.
     */
    private LevelLogger logger;

    public BaseLogger(LogLevel logLevel) {
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        this.logger = new LevelLogger(logLevel);
    }

    /**
     * msg is required here. The WithThrowable variants accept a null msg.
     */
    protected final int verbose(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return this.logger.verbose(tag, msg);
    }

    protected final int verboseWithThrowable(String tag, String msg, Throwable tr) {
        return this.logger.verboseWithThrowable(tag, msg, tr);
    }

    protected final int verboseThrowable(String tag, Throwable tr) {
        Intrinsics.checkNotNullParameter(tr, "tr");
        return this.logger.verboseThrowable(tag, tr);
    }

    /**
     * The lazy variants hand over the callback so LevelLogger can skip building the message when
     * the level filters the call out.
     */
    protected final int verboseLazy(String tag, Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.verboseLazy(tag, msgCallback);
    }

    protected final int debug(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return this.logger.debug(tag, msg);
    }

    protected final int debugWithThrowable(String tag, String msg, Throwable tr) {
        return this.logger.debugWithThrowable(tag, msg, tr);
    }

    protected final int debugThrowable(String tag, Throwable tr) {
        Intrinsics.checkNotNullParameter(tr, "tr");
        return this.logger.debugThrowable(tag, tr);
    }

    protected final int debugLazy(String tag, Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.debugLazy(tag, msgCallback);
    }

    protected final int debugLazyThrowable(String tag, Function0 msgCallback, Throwable throwable) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.debugLazyThrowable(tag, msgCallback, throwable);
    }

    /**
     * info does not check msg for null, unlike the other levels.
     */
    protected final int info(String tag, String msg) {
        return this.logger.info(tag, msg);
    }

    protected final int infoWithThrowable(String tag, String msg, Throwable throwable) {
        return this.logger.infoWithThrowable(tag, msg, throwable);
    }

    protected final int infoLazy(String tag, Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.infoLazy(tag, msgCallback);
    }

    /**
     * Reads the level name from a string resource. Any failure of LogLevel.fromString on an
     * unrecognised name propagates, and in that case the current logger is kept.
     */
    protected final void setLevelFromResource(Context context, int id) {
        Intrinsics.checkNotNullParameter(context, "context");
        setLevel(LogLevel.Companion.fromString(context.getString(id)));
    }

    protected final void setLevel(LogLevel logLevel) {
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        this.logger = new LevelLogger(logLevel);
    }

    protected final int warn(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return this.logger.warn(tag, msg);
    }

    protected final int warnWithThrowable(String tag, String msg, Throwable tr) {
        return this.logger.warnWithThrowable(tag, msg, tr);
    }

    protected final int warnThrowable(String tag, Throwable tr) {
        Intrinsics.checkNotNullParameter(tr, "tr");
        return this.logger.warnThrowable(tag, tr);
    }

    protected final int warnLazy(String tag, Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.warnLazy(tag, msgCallback);
    }

    protected final int warnLazyThrowable(String tag, Function0 msgCallback, Throwable throwable) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.warnLazyThrowable(tag, msgCallback, throwable);
    }

    protected final int error(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return this.logger.error(tag, msg);
    }

    protected final int errorWithThrowable(String tag, String msg, Throwable tr) {
        return this.logger.errorWithThrowable(tag, msg, tr);
    }

    /**
     * Unlike the other Throwable variants, tr is not checked for null here.
     */
    protected final int errorThrowable(String tag, Throwable tr) {
        return this.logger.errorThrowable(tag, tr);
    }

    protected final int errorLazy(String tag, Function0 msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return this.logger.errorLazy(tag, msgCallback);
    }
}
