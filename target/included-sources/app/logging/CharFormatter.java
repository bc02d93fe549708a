package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for char arrays. The value must be a Character, or the cast throws.
 */
final class CharFormatter extends Lambda implements Function1 {
    public static final CharFormatter INSTANCE = new CharFormatter();

    CharFormatter() {
        super(1);
    }

    public final CharSequence format(char c) {
        return String.valueOf(c);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Character) obj).charValue());
    }
}
