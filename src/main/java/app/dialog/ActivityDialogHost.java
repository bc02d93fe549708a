/*
 * Adapts an AppCompatActivity to DialogHost, so dialog builders take their context, fragment
 * manager, lifecycle owner and result listener from one activity. registerResultListener goes
 * through DialogHost's default implementation to DialogResultRegistry. The registry then reads
 * this host's fragment manager, lifecycle owner and listener back through the getters below.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

public class ActivityDialogHost implements DialogHost {
    public ActivityDialogHost(AppCompatActivity activity, DialogResultListener dialogListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(dialogListener, "dialogListener");

        this.activity = activity;
        this.dialogListener = dialogListener;
    }

    protected final AppCompatActivity activity;
    @Override
    public Context getContext() {
        // Returns the application context, not the activity, so it carries no activity theme.
        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return applicationContext;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return activity;
    }

    @Override
    public FragmentManager getFragmentManager() {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
        return supportFragmentManager;
    }

    /**
     * Not final. registerResultListener captures whatever this field holds at that moment, so a
     * later reassignment does not reach handlers that are already registered.
     */
    protected DialogResultListener dialogListener;

    @Override
    public void registerResultListener(int requestCode) {
        DialogHost.DefaultImpls.registerResultListener(this, requestCode);
    }

    @Override
    public DialogResultListener getDialogListener() {
        return dialogListener;
    }
}
