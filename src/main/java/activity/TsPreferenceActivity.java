/*
 * Hosts TimeSignalPrefFragment in BaseActivity through overridden hooks that give the layout, the
 * container and the fragment, and it hides the up arrow. Each resume schedules a check one second
 * later. Unless the screen is finishing, the check creates the notification channels and, when the
 * app is not background restricted, sets up the alarm controller with the subclass's class
 * provider.
 */
package activity;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.alarm.AlarmSetup;
import app.alarm.AppLogger;

import kotlin.Unit;

import app.ui.BaseActivity;
import app.ui.FragmentArguments;

import app.system.PermissionChecker;

import app.init.AppApplication;

import alarm.settings.TimeSignalPrefFragment;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** @noinspection MethodDoesntCallSuperMethod*/
public abstract class TsPreferenceActivity extends BaseActivity implements ControllerHost {

    // region Companion object
    public static final Companion companion = new Companion(null);
    public static final class Companion{
        private Companion() {
        }
        public /*synthetic*/ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.tsPreferenceLayout;
    }

    @Override
    protected int getContainerId() {
        return ViewIds.fragmentContainer;
    }

    @Override
    protected Fragment createFragment() {
        TimeSignalPrefFragment frag = new TimeSignalPrefFragment();
        // Puts hideBack true into the fragment's arguments; configure takes a function that
        // returns Unit, hence Unit.INSTANCE.
        FragmentArguments.configure(frag, bundle -> {
            bundle.putBoolean("hideBack", true);
            return Unit.INSTANCE;
        });
        return frag;
    }

    @Override
    protected void showUpNavigation(ActionBar actionBar) {
        // No up arrow in either navigation mode; the home variant also sets the app name as the
        // title.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void showHomeNavigation(ActionBar actionBar, boolean topBar) {
        Intrinsics.checkNotNullParameter(actionBar, "actionBar");
        actionBar.setDisplayHomeAsUpEnabled(false);
        this.setTitle(StringIds.appName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wait for 1 second, then start the controller if needed.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> restartServiceIfInactive(this),
                1000
        );
    }

    private static void restartServiceIfInactive(TsPreferenceActivity activity) {
        // Skips the work if the screen started finishing during the one-second delay.
        if(activity.isFinishing()) return;

        AppApplication.createNotificationChannels(activity.getApplicationContext());

        if(!PermissionChecker.isBackgroundRestricted(activity)) {
            try {
                AlarmSetup.setUpAlarmController(activity, activity.getClassProvider());
            } catch (Exception e) {
                // Failures are only logged, and the screen stays open.
                AppLogger.logDebugWithThrowable("TSPreferenceScreen", "onResume: Failed to start ControllerService(ACTIVITY_IS_ACTIVE)", e);
            }
        }
    }
    //endregion

}
