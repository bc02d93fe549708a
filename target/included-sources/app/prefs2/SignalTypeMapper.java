package app.prefs2;

public final class SignalTypeMapper {
    public static final SignalTypeMapper INSTANCE = new SignalTypeMapper();

    private SignalTypeMapper() {
    }

    /**
     * Maps 1→4, 2→10, 3→6; every other value, including 0 and negatives, maps to 1.
     */
    public static final int mapSignalType(int type) {
        if (type == 1) {
            return 4;
        }
        if (type == 2) {
            return 10;
        }
        if (type != 3) {
            return 1;
        }
        return 6;
    }
}
