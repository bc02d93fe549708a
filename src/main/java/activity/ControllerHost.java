package activity;

import app.alarm2.AlarmController;

/**
 * Implemented by screens that hand their class provider to AlarmSetup.
 */
public interface ControllerHost {
    AlarmController.ClassProvider getClassProvider();
}
