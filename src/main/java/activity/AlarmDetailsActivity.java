/*
 * Shows the settings of one alarm inside AlarmSettingsFragment, using the alarm id from the
 * launching intent. Each resume schedules a check one second later. Unless the screen is finishing
 * by then, the check creates the notification channels. When the app is also not background
 * restricted, it asks AlarmSetup to set up the alarm controller with the class provider a subclass
 * returns from getClassProvider.
 */
package activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.alarm.AlarmSetup;
import app.alarm.AppLogger;

import app.system.PermissionChecker;

import app.init.AppApplication;

import alarm.settings.AlarmSettingsFragment;

import app.res.LayoutIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Hosts AlarmSettingsFragment and, shortly after each resume, may set up the alarm controller.
 */
public abstract class AlarmDetailsActivity extends AppCompatActivity implements ControllerHost {

    // region Companion object
    public static final Companion companion = new Companion(null);
    /**
     * Holds no members; the public constructor that takes a DefaultConstructorMarker only forwards
     * to the private one.
     */
    public static final class Companion{
        private Companion() {
        }
        public /*synthetic*/ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.alarmDetailsLayout);

        // A missing extra gives -1, which is handed to the fragment as it is.
        int alarmId = getIntent().getIntExtra("AlarmId", -1);
        // On recreation the fragment manager restores the fragment added earlier, so a new one is
        // only created on a first start.
        if(savedInstanceState == null) {
            AlarmSettingsFragment fragment = new AlarmSettingsFragment();
            AlarmSettingsFragment.Companion.setAlarmArgument(fragment, alarmId);
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");

            try {
                transaction.add(android.R.id.content, fragment, "Fragment");
            } finally {
                // Commit sits in finally, so it runs even if add throws; that exception still
                // propagates afterwards.
                transaction.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wait for 1 second, then start the controller if needed.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> startControllerIfInactive(this),
                1000);
    }

    private static void startControllerIfInactive(AlarmDetailsActivity activity) {
        // The delayed run can come after the user has left, so a finishing screen skips the setup.
        if(activity.isFinishing()) return;

        AppApplication.createNotificationChannels(activity.getApplicationContext());

        if(!PermissionChecker.isBackgroundRestricted(activity)) {
            try {
                AlarmSetup.setUpAlarmController(activity, activity.getClassProvider());
            } catch (Exception e) {
                // A failure to start the controller is only logged, and the screen stays open.
                AppLogger.logDebugWithThrowable("AlarmDetailsScreen", "onResume: Failed to start ControllerService(ACTIVITY_IS_ACTIVE)", e);
            }
        }
    }
}
