package app.events;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DialogAction {
    OK_CANCEL(0),
    ITEM_CLICK(1);

    public static final Companion Companion = new Companion(null);
    /**
     * Listed in declaration order. Nothing in this enum reads this field; fromCode scans values()
     * instead.
     */
    private static final EnumEntries<DialogAction> CODE_MAP = EnumEntriesKt.enumEntries(values());
    private final int code;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Linear scan over values(). The first constant whose code equals the argument wins. An
         * unknown code throws IllegalArgumentException rather than returning null.
         */
        public final DialogAction fromCode(int code) {
            Object obj = null;
            for (Object next : DialogAction.values()) {
                if (((DialogAction) next).getCode() == code) {
                    obj = next;
                    break;
                }
            }
            if (obj != null) {
                return (DialogAction) obj;
            }
            throw new IllegalArgumentException("Illegal ID");
        }
    }

    public final int getCode() {
        return this.code;
    }

    private DialogAction(int i) {
        this.code = i;
    }
}
