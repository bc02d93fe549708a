package app.dialog;

public abstract class DialogDefaults {
    public static final int dialogTheme;

    static {
        // Style resource used as the default dialog theme and as the source of the log level.
        dialogTheme = 2131886213;
    }
}
