/*
 * Stores the owner as a view tag under the shared tag id, so any lookup of that tag on the view
 * returns it.
 */
package savedstate;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeSavedStateRegistryOwner {
   public static final void set(View view, SavedStateRegistryOwner owner) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setTag(ViewTreeOwnerKeys.viewTreeOwnerTagId, owner);
   }
}
