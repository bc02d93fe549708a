package savedstate;

/**
 * Writers and readers of the owner tag must share this id.
 */
public abstract class ViewTreeOwnerKeys {
   // View tag id under which the owner is stored
   public static final int viewTreeOwnerTagId;

   static {
      viewTreeOwnerTagId = 2131296899;
   }
}
