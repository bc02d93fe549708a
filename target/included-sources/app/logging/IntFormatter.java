package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for int arrays. It accepts any Number and truncates it to int.
 */
final class IntFormatter extends Lambda implements Function1 {
    public static final IntFormatter INSTANCE = new IntFormatter();

    IntFormatter() {
        super(1);
    }

    public final CharSequence format(int i) {
        return String.valueOf(i);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Number) obj).intValue());
    }
}
