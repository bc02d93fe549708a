package activity;

/**
 * The classes of the three permission screens: notification, battery usage and exact alarm.
 */
public interface ActivityClassSet {
    Class getNotificationScreenClass();
    Class getBatteryUsageScreenClass();
    Class getExactAlarmScreenClass();
}
