package net.seldatro.android.voiceclock.r;

import activity.AppDetailsSettingsActivity;

/**
 * This adds nothing to AppDetailsSettingsActivity. It exists so that this package has its own
 * concrete class.
 */
@SuppressWarnings("deprecation")
public final class PermissionBatteryUsageScreen extends AppDetailsSettingsActivity {
}
