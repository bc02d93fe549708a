package app.prefs2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Renders an array index as its decimal text for formatDays; parseDays reads it back.
 */
final class IndexToText extends Lambda implements Function1 {
    public static final IndexToText INSTANCE = new IndexToText();

    IndexToText() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return toText(((Number) obj).intValue());
    }

    public final CharSequence toText(int index) {
        return String.valueOf(index);
    }
}
