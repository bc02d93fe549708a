package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for double arrays. Uses Java double text such as "1.0E10".
 */
final class DoubleFormatter extends Lambda implements Function1 {
    public static final DoubleFormatter INSTANCE = new DoubleFormatter();

    DoubleFormatter() {
        super(1);
    }

    public final CharSequence format(double d) {
        return String.valueOf(d);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Number) obj).doubleValue());
    }
}
