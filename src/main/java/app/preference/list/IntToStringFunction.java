/*
 * Shared one-argument function that turns a boxed number into its decimal text, so 42 becomes
 * "42"; invoke goes through Number.intValue, so a Long is narrowed to int first.
 */
package app.preference.list;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IntToStringFunction extends Lambda implements Function1 {
    public static final IntToStringFunction INSTANCE = new IntToStringFunction();

    IntToStringFunction() {
        super(1);
    }

    public final CharSequence toCharSequence(int value) {
        return String.valueOf(value);
    }

    @Override
    public Object invoke(Object obj) {
        return toCharSequence(((Number) obj).intValue());
    }
}
