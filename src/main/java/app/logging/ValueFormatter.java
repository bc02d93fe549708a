/*
 * Turns any value into text for logging. format picks a renderer by runtime type, and the formatX
 * methods join primitive arrays using the singleton element formatters. formatMillis and
 * formatCalendar print a point in time as year/month/day hour:minute:second. Every method except
 * formatMillis is static; formatMillis is reached through DEFAULT, because the constructor is
 * private.
 */
package app.logging;

import kotlin.collections.ArraysKt;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

public final class ValueFormatter {
    public static final ValueFormatter DEFAULT = new ValueFormatter();

    private ValueFormatter() {
    }

    /**
     * Checks run from null, through each primitive array type, to Object[]; anything else falls
     * back to toString. So a List prints through its own toString, while a String[] goes to
     * formatObjects.
     */
    public static final String format(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof int[]) {
            return formatInts((int[]) obj);
        }
        if (obj instanceof long[]) {
            return formatLongs((long[]) obj);
        }
        if (obj instanceof short[]) {
            return formatShorts((short[]) obj);
        }
        if (obj instanceof byte[]) {
            return formatBytes((byte[]) obj);
        }
        if (obj instanceof float[]) {
            return formatFloats((float[]) obj);
        }
        if (obj instanceof double[]) {
            return formatDoubles((double[]) obj);
        }
        if (obj instanceof char[]) {
            return formatChars((char[]) obj);
        }
        if (obj instanceof boolean[]) {
            return formatBooleans((boolean[]) obj);
        }
        if (!(obj instanceof Object[])) {
            return obj.toString();
        }
        return formatObjects((Object[]) obj);
    }

    /**
     * Builds a Calendar in the JVM's default time zone with the US locale, so the same millis
     * print different wall-clock text under different zones.
     */
    public final String formatMillis(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        calendar.setTimeInMillis(millis);
        return formatCalendar(calendar);
    }

    public static final String formatCalendar(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "calendar");
        // YEAR is printed as it is, with no padding, while the other five fields are padded to two
        // digits.
        int year = calendar.get(Calendar.YEAR);
        Locale locale = Locale.US;
        // Calendar.MONTH counts from 0, so adding 1 turns field value 0 into "01" and 11 into
        // "12". Locale.US keeps the digits ASCII.
        String month = String.format(locale, "%02d", calendar.get(Calendar.MONTH) + 1);
        String day = String.format(locale, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY is the 24-hour clock, so an evening hour prints as 21 rather than 9.
        String hour = String.format(locale, "%02d", calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.format(locale, "%02d", calendar.get(Calendar.MINUTE));
        String second = String.format(locale, "%02d", calendar.get(Calendar.SECOND));
        return year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * Each primitive formatter passes brackets and an element formatter. The separator is the
     * default ", ". A null array fails the parameter check instead of printing "null".
     */
    public static final String formatBytes(byte[] array) {
        // ByteFormatter prints bytes signed, so {-1, 10} becomes "[-1, 10]", whereas
        // ArrayStrings.byteArrayToString gives "[255, 10]".
        Intrinsics.checkNotNullParameter(array, "array");
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", ByteFormatter.INSTANCE);
    }

    public static final String formatChars(char[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // Chars print bare, without quotes: {'a', 'b'} becomes "[a, b]".
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", CharFormatter.INSTANCE);
    }

    public static final String formatDoubles(double[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // {1.0, 2.5} gives "[1.0, 2.5]". A limit of -1 means no element is ever cut off in favour
        // of "...".
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", DoubleFormatter.INSTANCE);
    }

    public static final String formatFloats(float[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", FloatFormatter.INSTANCE);
    }

    public static final String formatInts(int[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", IntFormatter.INSTANCE);
    }

    public static final String formatLongs(long[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", LongFormatter.INSTANCE);
    }

    /**
     * Arrays of objects use ArraysKt.contentDeepToString rather than the per-element formatters.
     */
    public static final String formatObjects(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // Nested arrays are expanded as well, so an Object[] holding the int[] {1, 2} prints "[[1,
        // 2]]".
        return ArraysKt.contentDeepToString(array);
    }

    public static final String formatShorts(short[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", ShortFormatter.INSTANCE);
    }

    public static final String formatBooleans(boolean[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // {true, false} gives "[true, false]".
        return ArraysKt.joinToString(array, ", ", "[", "]", -1, "...", BooleanFormatter.INSTANCE);
    }
}
