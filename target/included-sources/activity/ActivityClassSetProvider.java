package activity;

/**
 * Gives access to an ActivityClassSet.
 */
public interface ActivityClassSetProvider {
    ActivityClassSet getClassSet();
}
