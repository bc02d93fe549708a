package app.ids;

/**
 * Resource id constants.
 */
public abstract class GroupResourceIds
{
    /**
     * The three ids are consecutive values, 2131165335 to 2131165337.
     */
    public static final int firstResId=2131165335;

    public static final int secondResId=2131165336;

    public static final int thirdResId=2131165337;
}
