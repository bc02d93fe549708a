/*
 * Keeps a one-minute interval, 60 * 1000 = 60,000 ms, in a private static field and exposes it
 * read-only through the single shared accessor; the protected constructor passes two nulls and 0
 * to its parent.
 */
package app.json;

import app.preference.AbstractIntPreference;

/**
 * アラームと時報との動作インターバル
 */
abstract public class AlarmIntervalPreferences
        extends AbstractIntPreference
{
    // インターバル（ミリ秒単位）の値
    private static int intervalMillis = 60 * 1000;

    public static final IntervalAccessor accessor = new IntervalAccessor();

    protected AlarmIntervalPreferences() {
        super(null, null, 0);
    }

    public static final class IntervalAccessor {
        public int getInterval() {
            return intervalMillis;
        }

        private IntervalAccessor() { }
    }
}
