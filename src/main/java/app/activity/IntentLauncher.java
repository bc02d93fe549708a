/*
 * Holds an intent and an activity; launching it starts that intent from the activity for a result
 * with request code 2, and does nothing when the intent is null.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;

final class IntentLauncher extends PendingAction {
   final Intent intent;
   final Activity activity;

   IntentLauncher(Intent intent, Activity activity, int dummy) {
      super();
      this.intent = intent;
      this.activity = activity;
   }

   @Override
   public final void launch() {
      Intent it = this.intent;
      if (it != null) {
         this.activity.startActivityForResult(it, 2);
      }
   }
}
