package app.logging;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Element formatter for byte arrays. Signed values print as negative, for example 0xFF prints as
 * -1.
 */
final class ByteFormatter extends Lambda implements Function1 {
    public static final ByteFormatter INSTANCE = new ByteFormatter();

    ByteFormatter() {
        super(1);
    }

    public final CharSequence format(byte b) {
        return String.valueOf((int) b);
    }

    @Override
    public Object invoke(Object obj) {
        return format(((Number) obj).byteValue());
    }
}
