package activity;

import app.alarm2.AlarmController;

/**
 * Implemented by screens that hand their controller listener to AlarmSetup.
 */
public interface ControllerHost {
    AlarmController.ClassProvider getControllerListener();
}
