package logging;

/**
 * リソースIDの定数を提供します。
 */
public abstract class ResourceIds {

    public static final int iconResource;

    static {
        // This must match the generated resource ID of the icon.
        iconResource = 2131230885;
    }
}
