package activity;

/**
 * Supplies an activity class to callers that need one without naming it directly.
 */
public interface ActivityClassProvider {
    Class getActivityClass();
}
