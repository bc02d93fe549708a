package app.logging;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * Log levels in rising order; a logger writes the calls at its level and above. NONE writes nothing.
 */
public enum LogLevel {
    /**
     * This order is the ranking LevelLogger compares; reordering changes what gets written.
     */
    VERBOSE, DEBUG, INFO, WARN, ERROR, NONE;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** The level of the given name, in any case; an unknown name throws IllegalArgumentException. */
        public LogLevel fromString(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            // Locale.ROOT keeps the case change independent of the device locale; " info " gives
            // INFO.
            return LogLevel.valueOf(name.trim().toUpperCase(Locale.ROOT));
        }
    }
}
