/*
 * Exposes a process-wide logger as static methods, one per level and argument shape: plain
 * message, message with throwable, throwable only, and message built by a callback. Each method
 * forwards to the BaseLogger singleton and returns that call's int result unchanged. The singleton
 * starts at LogLevel.NONE and takes a configured level only once initialize reads it from a string
 * resource, so calls made before initialize are judged against NONE.
 */
package app.alarm;

import android.content.Context;

import app.logging.BaseLogger;
import app.logging.LogLevel;

import app.res.StringIds;

import app.dialog.contract.ValueProvider;

import kotlin.jvm.internal.Intrinsics;

public final class AppLogger extends BaseLogger {

    public static final AppLogger INSTANCE = new AppLogger();

    /**
     * Construction fixes the starting level; changing it here changes the filtering applied before
     * initialize runs.
     */
    private AppLogger() {
        super(LogLevel.NONE);
    }

    /**
     * The callback is evaluated only if the verbose level is enabled.
     */
    public static final int logVerboseWithCallback(String tag, ValueProvider msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return INSTANCE.verboseLazy(tag, msgCallback);
    }

    /**
     * Only the message is null-checked; the tag is forwarded as given, as in every wrapper in this
     * class.
     */
    public static final int logDebug(String tag, String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        return INSTANCE.debug(tag, message);
    }

    /**
     * Nothing is checked here, so a null message or throwable reaches BaseLogger as passed.
     */
    public static final int logDebugWithThrowable(String tag, String message, Throwable throwable) {
        return INSTANCE.debugWithThrowable(tag, message, throwable);
    }

    public static final int logDebugThrowable(String tag, Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "tr");
        return INSTANCE.debugThrowable(tag, throwable);
    }

    /**
     * The callback itself must be non-null even though it may never be evaluated.
     */
    public static final int logDebugWithCallback(String tag, ValueProvider msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return INSTANCE.debugLazy(tag, msgCallback);
    }

    /**
     * Unlike logDebug and logWarn, the message is not null-checked before forwarding.
     */
    public static final int logInfo(String tag, String message) {
        return INSTANCE.info(tag, message);
    }

    public static final int logInfoWithCallback(String tag, ValueProvider msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return INSTANCE.infoLazy(tag, msgCallback);
    }

    /**
     * Sets the singleton's level from the logLevel string resource of this context; a null context
     * throws before any lookup.
     */
    public static final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        INSTANCE.setLevelFromResource(context, StringIds.logLevel);
    }

    public static final int logWarn(String tag, String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        return INSTANCE.warn(tag, message);
    }

    public static final int logWarnWithThrowable(String tag, String message, Throwable throwable) {
        return INSTANCE.warnWithThrowable(tag, message, throwable);
    }

    public static final int logWarnThrowable(String tag, Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "tr");
        return INSTANCE.warnThrowable(tag, throwable);
    }

    public static final int logWarnWithCallback(String tag, ValueProvider msgCallback) {
        Intrinsics.checkNotNullParameter(msgCallback, "msgCallback");
        return INSTANCE.warnLazy(tag, msgCallback);
    }

    public static final int logError(String tag, String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        return INSTANCE.error(tag, message);
    }

    public static final int logErrorWithThrowable(String tag, String message, Throwable throwable) {
        return INSTANCE.errorWithThrowable(tag, message, throwable);
    }

    /**
     * The throwable is not null-checked here, unlike logDebugThrowable, logWarnThrowable and
     * logVerboseThrowable.
     */
    public static final int logErrorThrowable(String tag, Throwable throwable) {
        return INSTANCE.errorThrowable(tag, throwable);
    }

    public static final int logVerbose(String tag, String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        return INSTANCE.verbose(tag, message);
    }

    public static final int logVerboseWithThrowable(String tag, String message, Throwable throwable) {
        return INSTANCE.verboseWithThrowable(tag, message, throwable);
    }

    public static final int logVerboseThrowable(String tag, Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "tr");
        return INSTANCE.verboseThrowable(tag, throwable);
    }
}
