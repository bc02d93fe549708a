package app.activity;

import android.content.Intent;

import app.ui.HostActivity;

/**
 * Defers starting an activity until launch() runs; a null intent makes launch() do nothing, and
 * results come back under request code 2.
 */
final class IntentLauncher extends PendingAction {
   final Intent intent;
   final HostActivity activity;

   IntentLauncher(Intent intent, HostActivity activity, int dummy) {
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
