package app.viewmodel;

/**
 * Fixed resource id constant referenced by other code.
 */
public abstract class ResourceIds {
    public static final int RESOURCE_ID = 2131296900;
}
