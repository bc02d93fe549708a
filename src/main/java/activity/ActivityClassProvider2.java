package activity;

/**
 * Exposes the two activity classes that the general settings link to.
 */
public interface ActivityClassProvider2 {
   Class getPrimaryActivityClass();

   Class getSecondaryActivityClass();
}
