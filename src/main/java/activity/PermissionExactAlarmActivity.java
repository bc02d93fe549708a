package activity;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.SettingsNavigator;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.system.AlarmPermissionChecker;

/**
 * Base screen that explains why exact alarms are needed and opens the system page where this app
 * may be allowed to set them. It closes itself once exact alarms may be scheduled.
 */
public abstract class PermissionExactAlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.permissionExactAlarmLayout);
        // The button may be pressed again after returning without granting the permission.
        findViewById(ViewIds.actionButton).setOnClickListener(
                view -> SettingsNavigator.openExactAlarmSettings(this)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Checked on every resume, so coming back from the settings page after granting closes the
        // screen. If exact alarms are already allowed, the screen closes at once.
        if (AlarmPermissionChecker.canScheduleExactAlarms(alarmManager)) finish();
    }
}
