package app.prefs2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Renders a pending alarm id as decimal text for the stored comma-separated list.
 */
final class IdToText extends Lambda implements Function1 {
    public static final IdToText INSTANCE = new IdToText();

    IdToText() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return toText(((Number) obj).intValue());
    }

    public final CharSequence toText(int id) {
        return String.valueOf(id);
    }
}
