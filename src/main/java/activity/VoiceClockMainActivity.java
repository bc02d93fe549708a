/*
 * Main settings screen that sets up its toolbar and bottom bar, switches between up and home
 * navigation, and sets up alarm services and widgets after each resume. onCreate must run before
 * either navigation method, because both read the toolbar field and throw while it is still unset.
 * On every resume a task is posted to the main looper; one second later it sets up the alarm
 * controller if the throttle allows and refreshes widgets. The time of the last successful setup
 * is kept in the saved instance state, so the one-minute throttle still holds after the activity
 * is recreated.
 */
package activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import alarm.settings.MainFragment;

import app.alarm.AlarmSetup;
import app.alarm.AppLogger;
import app.alarm.WidgetUpdater;
import app.prefs2.AlarmPreferences;
import app.prefs2.TimeSignalPreferences;
import app.res.AnimIds;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.system.PermissionChecker;
import app.ui.BaseActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class VoiceClockMainActivity extends BaseActivity implements ControllerHost, ImportExportScreenProvider, ActivityClassProvider, SettingsHolder, ActivityClassSetProvider {
   public static final Companion Companion = new Companion(null);
   private Toolbar toolbar;
   private View bottomBarView;
   private int toolbarMinHeightCollapsed;
   private int toolbarMinHeightExpanded;
   /**
    * Wall-clock milliseconds of the last alarm controller setup that did not throw; it stays 0
    * until the first one, so the first check sees a very large elapsed time and allows a restart.
    */
   private long lastServiceStartTime;

   /**
    * True only when the throttle window is open and a service is needed. Example: last start at
    * 1,000,000 and now 1,030,000 gives 30,000 ms elapsed, so false whatever the preferences say;
    * at 1,070,000 the 70,000 ms pass the limit and the preferences decide.
    */
   private final boolean shouldRestartServices() {
      long elapsedTime = System.currentTimeMillis() - this.lastServiceStartTime;
      // Restart when more than a minute has passed or the clock went backwards
      boolean restartServices = elapsedTime < 0L || elapsedTime > 60000L;
      // A service is needed when the time signal is on or any alarm is enabled; because of the
      // short-circuit && below, these preferences are read only when the time check already
      // passed.
      final class ServiceCheck extends Lambda implements Function0 {
         ServiceCheck() {
            super(0);
         }

         @Override
         public final Boolean invoke() {
            return TimeSignalPreferences.isTimeSignalEnabled(VoiceClockMainActivity.this) || AlarmPreferences.hasEnabledAlarm(VoiceClockMainActivity.this);
         }
      }

      Function0 serviceRequired = new ServiceCheck();
      return restartServices && (Boolean)serviceRequired.invoke();
   }

   private final void scheduleServiceSetup() {
      // Both conditions are evaluated now, when the task is scheduled, not when it runs a second
      // later; under background restriction only the alarm controller setup is skipped, and
      // widgets still refresh.
      boolean shouldSetup = this.shouldRestartServices() && !PermissionChecker.isBackgroundRestricted(this);
      // Runs on the main looper after a 1000 ms delay, so the work happens after resume returns
      // and only if the activity has not begun finishing by then.
      Runnable setupTask = () -> {
         setupServicesAndWidgets(this, shouldSetup);
      };
      (new Handler(Looper.getMainLooper())).postDelayed(setupTask, 1000L);
   }

   /**
    * The two steps sit in separate try blocks, so a failed alarm setup still lets the widget
    * refresh run; exceptions from either are only logged, never rethrown.
    */
   private static final void setupServicesAndWidgets(VoiceClockMainActivity this$0, boolean shouldSetup) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (!this$0.isFinishing()) {
         if (shouldSetup) {
            try {
               AlarmSetup.setUpAlarmController(this$0, this$0.getClassProvider());
               // Set only after the setup returns without an exception, so a failed setup leaves
               // the throttle open and the next resume tries again.
               this$0.lastServiceStartTime = System.currentTimeMillis();
            } catch (Exception e) {
               AppLogger.logDebugWithThrowable("VoiceClockMainScreen", "setupServicesAndWidgets: error", e);
            }
         }

         try {
            // Widgets are refreshed on every delayed run, whether or not the alarm controller was
            // set up.
            WidgetUpdater.updateWidgets(this$0, this$0.getWidgetClasses(), 0);
         } catch (Exception e) {
            AppLogger.logDebugWithThrowable("VoiceClockMainScreen", "setupServicesAndWidgets: error", e);
         }

      }
   }

   /**
    * These three overrides give the base class the layout resource, a new MainFragment and a view
    * id.
    */
   @Override
   protected int getLayoutId() {
      return LayoutIds.mainScreenLayout;
   }

   @Override
   protected Fragment createFragment() {
      return new MainFragment();
   }

   @Override
   protected int getContainerId() {
      return ViewIds.viewIdLu;
   }

   @Override
   protected void showUpNavigation(ActionBar actionBar) {
      Intrinsics.checkNotNullParameter(actionBar, "actionBar");
      actionBar.setDisplayHomeAsUpEnabled(true);
      // Up navigation hides the bottom bar and collapses the toolbar.
      View bottomBar = this.bottomBarView;
      if (bottomBar != null) {
         bottomBar.setVisibility(View.GONE);
      }

      Toolbar toolbarView = this.toolbar;
      // throwUninitializedPropertyAccessException always throws, so the null assignment after it
      // never runs; the toolbar must already be set by onCreate.
      if (toolbarView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
         toolbarView = null;
      }

      toolbarView.setMinimumHeight(this.toolbarMinHeightCollapsed);
      actionBar.show();
   }

   @Override
   protected void showHomeNavigation(ActionBar actionBar, boolean appAnimation) {
      Intrinsics.checkNotNullParameter(actionBar, "actionBar");
      actionBar.setDisplayHomeAsUpEnabled(false);
      View bottomBar = this.bottomBarView;
      // Home navigation shows the bottom bar and uses the expanded toolbar height.
      if (bottomBar != null) {
         bottomBar.setVisibility(View.VISIBLE);
      }

      // The bottom bar slides in with its own animation only when appAnimation is false.
      if (!appAnimation) {
         View animatedView = this.bottomBarView;
         if (animatedView != null) {
            animatedView.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.bottomBarShow));
         }
      }

      Toolbar toolbarView = this.toolbar;
      if (toolbarView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
         toolbarView = null;
      }

      toolbarView.setMinimumHeight(this.toolbarMinHeightExpanded);
      // Landscape and portrait take different action bar calls.
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         AppLogger.logVerbose("VoiceClockMainScreen", "updateActionBar: Landscape");
         // In landscape the action bar is hidden, even though the expanded minimum height was just
         // applied to the toolbar.
         actionBar.hide();
      } else {
         AppLogger.logVerbose("VoiceClockMainScreen", "updateActionBar: Portrait");
         actionBar.show();
      }

   }

   /**
    * This starts whatever class getLicenseScreenClass returns, with no extras.
    */
   public final void openLicenseScreen() {
      Intent intent = new Intent(this, this.getLicenseScreenClass());
      this.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Resources resources = this.getResources();
      View foundView = this.findViewById(ViewIds.viewIdLg1);
      // Throws if the layout has no view with this id; the cast then requires that view to be a
      // Toolbar.
      Intrinsics.checkNotNullExpressionValue(foundView, "findViewById(...)");
      Toolbar toolbarView = (Toolbar)foundView;
      this.toolbar = toolbarView;
      if (toolbarView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
         toolbarView = null;
      }

      // getDimensionPixelOffset truncates the dimension to whole pixels.
      toolbarView.setElevation(resources.getDimensionPixelOffset(DimenIds.toolbarElevation));
      View hiddenView = this.findViewById(ViewIds.viewIdLh1);
      if (hiddenView != null) {
         hiddenView.setVisibility(View.GONE);
      }

      toolbarView = this.toolbar;
      if (toolbarView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
         toolbarView = null;
      }

      this.setSupportActionBar(toolbarView);
      View toolbarParent = this.toolbar;
      if (toolbarParent == null) {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
         toolbarParent = null;
      }

      // The bottom bar is looked up only inside the toolbar's subtree and may be null; both
      // navigation methods check for that.
      this.bottomBarView = toolbarParent.findViewById(ViewIds.viewIdLj1);
      // Both heights are read once here and later applied by showUpNavigation and
      // showHomeNavigation.
      this.toolbarMinHeightCollapsed = resources.getDimensionPixelSize(DimenIds.toolbarMinHeightCollapsed);
      this.toolbarMinHeightExpanded = resources.getDimensionPixelSize(DimenIds.toolbarMinHeightExpanded);
      // On a fresh launch there is no bundle, so the timestamp stays 0 and the first resume may
      // set up services.
      if (savedInstanceState != null) {
         this.lastServiceStartTime = savedInstanceState.getLong("lastTimeOfStartService", 0L);
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      // Each resume posts a new delayed task; the throttle in shouldRestartServices limits how
      // often the alarm controller is set up, not how often widgets refresh.
      this.scheduleServiceSetup();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      Intrinsics.checkNotNullParameter(outState, "outState");
      super.onSaveInstanceState(outState);
      // Must use the same key that onCreate reads back, or the throttle resets after every
      // recreation.
      outState.putLong("lastTimeOfStartService", this.lastServiceStartTime);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
