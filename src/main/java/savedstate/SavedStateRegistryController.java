/*
 * Manages the saved-state registry of one owner. The factory builds a controller with a new
 * registry. performAttach registers a Recreator on the owner's lifecycle and connects the registry
 * to that lifecycle. performRestore attaches on first use and then passes the saved bundle to the
 * registry, while performSave writes the registry's state into a bundle. Restore or attach has to
 * happen early in the owner's lifecycle, and saving can follow later.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * As androidx.savedstate.SavedStateRegistryController.
 *
 * Wraps one SavedStateRegistry per owner. Attach is allowed only while the owner is INITIALIZED,
 * and restore only before STARTED.
 */
public final class SavedStateRegistryController {
   public static final Companion Companion;
   private final SavedStateRegistryOwner owner;
   /**
    * Set only after a successful attach, so performRestore attaches on its own at most once.
    */
   private boolean isAttached;
   private final SavedStateRegistry savedStateRegistry;

   private SavedStateRegistryController(SavedStateRegistryOwner owner) {
      super();
      this.owner = owner;
      this.savedStateRegistry = new SavedStateRegistry();
   }

   public SavedStateRegistryController(SavedStateRegistryOwner owner, DefaultConstructorMarker marker) {
      this(owner);
   }

   public static final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
      return Companion.create(owner);
   }

   public final SavedStateRegistry getSavedStateRegistry() {
      return this.savedStateRegistry;
   }

   public final void performAttach() {
      Lifecycle lifecycle = this.owner.getLifecycle();
      // Throws unless the lifecycle is still INITIALIZED.
      if (!(lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED)) {
         throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
      } else {
         lifecycle.addObserver(new Recreator(this.owner));
         this.savedStateRegistry.performAttach$savedstate_release(lifecycle);
         this.isAttached = true;
      }
   }

   public final void performRestore(Bundle savedState) {
      if (!this.isAttached) {
         // When attach has not happened yet, restore also needs the INITIALIZED state, because the
         // implicit attach checks it.
         this.performAttach();
      }

      Lifecycle lifecycle = this.owner.getLifecycle();
      // isAtLeast(STARTED) holds for both STARTED and RESUMED, so an already attached controller
      // can still restore while CREATED.
      if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
         String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
         throw new IllegalStateException(message.toString());
      } else {
         // Unlike the argument of performSave, savedState is passed on here without a null check.
         this.savedStateRegistry.performRestore$savedstate_release(savedState);
      }
   }

   public final void performSave(Bundle outBundle) {
      Intrinsics.checkNotNullParameter(outBundle, "outBundle");
      this.savedStateRegistry.performSave(outBundle);
   }

   static {
      Companion = new Companion(null);
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Throws on a null owner before the controller is created.
       */
      public final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
         Intrinsics.checkNotNullParameter(owner, "owner");
         return new SavedStateRegistryController(owner, null);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
