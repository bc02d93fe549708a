/*
 * Keeps the user on this screen until the notification permission is held. Each resume either
 * finishes, when it is granted, or shows a progress view and 750 ms later fills the button and
 * text according to permissionState. Denials move permissionState from INITIAL to RATIONALE or
 * SETTINGS; in SETTINGS the button opens the app's notification settings instead of the dialog.
 * The state survives recreation as an int under requestStatus.
 */
package activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.alarm.AppLogger;

import app.system.NotificationPermissionChecker;

import kotlin.enums.EnumEntries;
import enums.EnumEntriesKt;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// Asks the user for the POST_NOTIFICATIONS permission, or opens the notification settings
// of this app if the permission dialog can no longer be used.
public abstract class PermissionNotificationActivity extends AppCompatActivity {

    // region Companion object
    public static final Companion companion = new Companion(null);
    public static final class Companion {
        private Companion() {
        }
        public /*synthetic*/ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // A saved value is mapped back by fromValue. A missing key gives INITIAL's value 0,
            // and a value that matches no state throws IllegalArgumentException.
            PermissionState permissionState = PermissionState.companion.fromValue(savedInstanceState.getInt("requestStatus", PermissionState.INITIAL.getValue()));
            this.permissionState = permissionState;
        }
        setContentView(LayoutIds.permissionNotificationLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission may have been granted in the dialog or in settings meanwhile, so the
        // check runs on every resume.
        if (NotificationPermissionChecker.isNotificationPermissionGranted(this)) {
            finish();
        } else {
            // Progress shows and content hides until the delayed update fills in texts that match
            // the current state.
            findViewById(ViewIds.progressView).setVisibility(View.VISIBLE);
            findViewById(ViewIds.contentView).setVisibility(View.GONE);
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> refreshUiDelayed(this),
                    750);
        }
    }

    private static void refreshUiDelayed(PermissionNotificationActivity activity) {
        activity.updateViews();
    }

    private void updateViews () {
        Button btnAction = findViewById(ViewIds.actionButton);
        TextView tvNotification = findViewById(ViewIds.notificationText);
        // The mode is fixed when the views are filled, and the click listener below captures it,
        // so a state change only takes effect at the next update.
        final boolean canUsePermissionDialog = shouldRequestPermission();
        AppLogger.logVerboseWithCallback("PermissionNotificationScr", () -> "canUsePermissionDialog = " + canUsePermissionDialog);
        if(canUsePermissionDialog) {
            btnAction.setText(StringIds.requestPermissionButton);
            tvNotification.setText(StringIds.requestPermissionMessage);
        } else {
            btnAction.setText(StringIds.openSettingsButton);
            String msg = getString(StringIds.openSettingsMessage);
            // #app# in the settings text is replaced with the app name.
            msg = kotlin.text.StringsKt.replace(msg, "#app#", getString(StringIds.appName), false);
            tvNotification.setText(msg);
        }
        btnAction.setOnClickListener(
                view -> onActionButtonClick(this, canUsePermissionDialog, view)
        );

        findViewById(ViewIds.progressView).setVisibility(View.GONE);
        findViewById(ViewIds.contentView).setVisibility(View.VISIBLE);
    }

    private static void onActionButtonClick(PermissionNotificationActivity activity, boolean canUsePermissionDialog, View view) {
        activity.requestOrOpenSettings(canUsePermissionDialog);
    }

    /**@noinspection deprecation*/
    private void requestOrOpenSettings(boolean canUsePermissionDialog){
        // Repeats shouldRequestPermission's API check, so the launcher is only used on API 33 and
        // up.
        if(canUsePermissionDialog  && Build.VERSION.SDK_INT >= 33){
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        } else{
            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            // The extra names this app, so the settings page opens on its notification settings.
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(intent);
        }
    }

    /**
     * Registered in a field initializer, which runs during construction and so before the activity
     * starts, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    aBoolean -> onPermissionResult(this, (Boolean) aBoolean)
            );

    /**
     * A denial before SETTINGS changes the state. If Android says to show a rationale, the dialog
     * stays allowed (RATIONALE). If not, the user is sent to settings from then on (SETTINGS).
     */
    private static void onPermissionResult(PermissionNotificationActivity activity, Boolean isPermissionGranted) {
        // A grant changes nothing here; the resume check then sees the permission and finishes the
        // screen.
        if(!isPermissionGranted) {
            // A denial in SETTINGS leaves the state unchanged.
            if(activity.permissionState != PermissionState.SETTINGS) {
                // Example: a rationale of true gives RATIONALE, and the next update still offers
                // the dialog; false gives SETTINGS, and later clicks open settings.
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.POST_NOTIFICATIONS");
                activity.permissionState =
                        shouldShowRequestPermissionRationale ? PermissionState.RATIONALE : PermissionState.SETTINGS;
            }
        }
    }

    /**
     * True only on API 33 and up while the state is INITIAL or RATIONALE; this picks the button
     * mode.
     */
    private boolean shouldRequestPermission(){
        if(Build.VERSION.SDK_INT < 33)
            // The permission dialog for POST_NOTIFICATIONS exists only from API 33 on.
            return false;

        else
            switch(permissionState) {
                case INITIAL:
                case RATIONALE:
                    return true;
                default:
                    return false;
            }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Stored as the int value and read back in onCreate through fromValue.
        outState.putInt("requestStatus", permissionState.getValue());
    }

    /**
     * Starts at INITIAL, so a fresh screen offers the permission dialog where the API allows it.
     */
    private PermissionState permissionState = PermissionState.INITIAL;

    /**
     * The explicit int values, not the ordinals, are saved, so fromValue matches on getValue.
     */
    private enum PermissionState {
        INITIAL(0),
        RATIONALE(1),
        SETTINGS(2);

        public final int getValue() {
            return this.value;
        }

        PermissionState(int value){
            this.value = value;
        }
        private final int value;

        /**
         * entries wraps values() as an EnumEntries list.
         */
        private static final EnumEntries<PermissionState> entries = EnumEntriesKt.enumEntries(values());

        public static final Companion companion = new Companion(null);
        public static final class Companion {
            private Companion(){}
            public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }

            /**
             * Linear search over the states; for example, 1 returns RATIONALE, and a value that
             * matches none reaches the throw below.
             */
            public final PermissionState fromValue(int value) {
                PermissionState permissionState = null;
                PermissionState[] enumArray = PermissionState.values();
                int numEnums = enumArray.length;
                int i = 0;
                while (true) {
                    if(i< numEnums) {
                        PermissionState checkValue = enumArray[i];
                        if(checkValue.getValue() == value) {
                            permissionState = checkValue;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if(permissionState == null) throw new IllegalArgumentException("Illegal value");
                return permissionState;
            }
        }
    }
    //endregion
}
