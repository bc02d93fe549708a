package app.dialog;

public abstract class DialogDefaults {
    public static final int logLevel;

    static {
        // The string resource that names the loggers' level.
        logLevel = 2131886213;
    }
}
