package app.ids.extra;

/**
 * Resource id constant.
 */
public abstract class ExtraResourceIds
{
    /**
     * Fixed value compiled in, so it has to match the generated resource table.
     */
    public static final int extraResId=2131361854;
}
