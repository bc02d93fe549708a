/*
 * Answers AlarmController.ClassProvider's lookups with this app's concrete activity, fragment and
 * service classes. Each getter returns one class literal, with no state or branching, so pointing
 * a role at another class means editing only that getter's return line.
 */
package app.navigation;

import app.alarm2.AlarmController;

import alarm.settings.AlarmListFragment;

import net.seldatro.android.voiceclock.r.AlarmDetailsScreen;
import net.seldatro.android.voiceclock.r.AlarmPlayerService;
import net.seldatro.android.voiceclock.r.AlarmStopScreen;
import net.seldatro.android.voiceclock.r.FileBrowserScreen;
import net.seldatro.android.voiceclock.r.MainScreen;
import net.seldatro.android.voiceclock.r.PlayerService;
import net.seldatro.android.voiceclock.r.TimeSignalPreferenceScreen;

/**
 * 各機能の画面とサービスのクラスを提供する
 */
public final class ScreenClassProvider extends AlarmController.ClassProvider {
    @Override
    public Class getAlarmActivity() {
        return AlarmDetailsScreen.class;
    }

    @Override
    public Class getAlarmListFragment() {
        // The only mapping here that is a fragment and that comes from alarm.settings; every other
        // getter returns a class from the r package.
        return AlarmListFragment.class;
    }

    /**
     * Alarm playback uses AlarmPlayerService, a different class from the PlayerService returned by
     * getClockPlayerService.
     */
    @Override
    public Class getAlarmPlayerService() {
        return AlarmPlayerService.class;
    }

    @Override
    public Class getAlarmStopActivity() {
        return AlarmStopScreen.class;
    }

    @Override
    public Class getFileBrowserActivity() {
        return FileBrowserScreen.class;
    }

    @Override
    public Class getMainActivity() {
        return MainScreen.class;
    }

    /**
     * This method and getTimeSignalActivity are separate roles. Changing one mapping does not affect
     * the other.
     */
    @Override
    public Class getClockPlayerService() {
        return PlayerService.class;
    }

    @Override
    public Class getTimeSignalActivity() {
        return TimeSignalPreferenceScreen.class;
    }
}
