package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for float arrays. Uses Java float text such as "1.0" or "NaN".
 */
final class FloatFormatter extends Lambda implements Function1 {
    public static final FloatFormatter INSTANCE = new FloatFormatter();

    FloatFormatter() {
        super(1);
    }

    public final CharSequence format(float f) {
        return String.valueOf(f);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Number) obj).floatValue());
    }
}
