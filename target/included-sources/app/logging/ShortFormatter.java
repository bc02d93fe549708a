package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for short arrays. Widening to int prints the number rather than a char.
 */
final class ShortFormatter extends Lambda implements Function1 {
    public static final ShortFormatter INSTANCE = new ShortFormatter();

    ShortFormatter() {
        super(1);
    }

    public final CharSequence format(short s) {
        return String.valueOf((int) s);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Number) obj).shortValue());
    }
}
