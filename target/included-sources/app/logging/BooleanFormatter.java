package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for boolean arrays. The value passed in must be a Boolean, or the cast throws.
 */
final class BooleanFormatter extends Lambda implements Function1 {
    public static final BooleanFormatter INSTANCE = new BooleanFormatter();

    BooleanFormatter() {
        super(1);
    }

    public final CharSequence format(boolean z) {
        return z ? "true" : "false";
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Boolean) obj).booleanValue());
    }
}
