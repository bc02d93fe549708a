/*
 * Adapts a Fragment into a DialogHost. Every accessor resolves the fragment through a weak
 * reference and returns the matching Fragment service. Once the fragment or listener has been
 * collected, accessors throw IllegalStateException instead of returning null.
 */
package app.dialog.bridge;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

import app.dialog.DialogResultListener;
import kotlin.jvm.internal.Intrinsics;

public class FragmentDialogHost implements DialogHost {
  /**
   * Weak, so this host does not keep the fragment reachable; read it only through getFragment.
   */
  protected final WeakReference fragmentRef;

  /**
   * Weak as well, so a listener referenced nowhere else can be collected, after which
   * requireListener throws.
   */
  protected final WeakReference listenerRef;

  public FragmentDialogHost(Fragment fragment, DialogResultListener listener) {
    super();
    Intrinsics.checkNotNullParameter(fragment, "fragment");
    Intrinsics.checkNotNullParameter(listener, "listener");
    fragmentRef = new WeakReference<>(fragment);
    listenerRef = new WeakReference<>(listener);
  }

  @Override
  public Context getContext() {
    // Hands out the application context rather than the fragment's own; requireContext throws if
    // the fragment is not attached.
    Context applicationContext = getFragment().requireContext().getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
    return applicationContext;
  }

  @Override
  public LifecycleOwner getLifecycleOwner() {
    // Callers observe the fragment's view lifecycle, not the fragment's; getViewLifecycleOwner
    // throws while no view exists.
    LifecycleOwner viewLifecycleOwner = getFragment().getViewLifecycleOwner();
    Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
    return viewLifecycleOwner;
  }

  @Override
  public Activity getActivity() {
    FragmentActivity requireActivity = getFragment().requireActivity();
    Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity(...)");
    return requireActivity;
  }

  @Override
  public FragmentManager getFragmentManager() {
    // The child manager nests dialogs shown through this host under the fragment.
    FragmentManager childFragmentManager = getFragment().getChildFragmentManager();
    Intrinsics.checkNotNullExpressionValue(childFragmentManager, "getChildFragmentManager(...)");
    return childFragmentManager;
  }

  @Override
  public void registerResultListener(int requestCode) {
    DialogHost.Helper.dispatchRequest(this, requestCode);
  }

  @Override
  public androidx.activity.result.ActivityResultLauncher registerLauncher(androidx.activity.result.contract.ActivityResultContract contract, androidx.activity.result.ActivityResultCallback callback) {
    Intrinsics.checkNotNullParameter(contract, "contract");
    Intrinsics.checkNotNullParameter(callback, "callback");
    // AndroidX rejects registration once the fragment is past its CREATED state, so this must be
    // called early in the fragment's lifecycle.
    androidx.activity.result.ActivityResultLauncher registerForActivityResult = getFragment().registerForActivityResult(contract, callback);
    Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResult(...)");
    return registerForActivityResult;
  }

  @Override
  public DialogResultListener getDialogListener() {
    return requireListener();
  }

  public final Fragment getFragment() {
    // Fails fast so that every accessor above throws consistently once the fragment has been
    // collected.
    Fragment fragment = (Fragment) fragmentRef.get();
    if (fragment != null) {
      return fragment;
    }
    throw new IllegalStateException("Fragment is not set");
  }

  public final DialogResultListener requireListener() {
    DialogResultListener dialogResultListener = (DialogResultListener) listenerRef.get();
    if (dialogResultListener != null) {
      return dialogResultListener;
    }
    throw new IllegalStateException("DialogListener is not set");
  }
}
