package resources;

public abstract class ResIds {

    /**
     * A fixed integer resource id; it must match the generated resource table.
     */
    public static final int resId = 2131886149;
}
