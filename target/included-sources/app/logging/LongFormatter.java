package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for long arrays. It accepts any Number and converts it with longValue().
 */
final class LongFormatter extends Lambda implements Function1 {
    public static final LongFormatter INSTANCE = new LongFormatter();

    LongFormatter() {
        super(1);
    }

    public final CharSequence format(long j) {
        return String.valueOf(j);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Number) obj).longValue());
    }
}
