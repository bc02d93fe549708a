package app.ids;

/**
 * Resource id constant.
 */
public abstract class MainResourceIds
{
    /**
     * Fixed value compiled in, so it has to match the generated resource table.
     */
    public static final int mainResId=2130969552;
}
