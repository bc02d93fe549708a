/*
 * Concrete voice playback service. It keeps a single ScreenClassProvider created together with the
 * service instance.
 */
package net.seldatro.android.voiceclock.r;

import alarm.player.PlayerServiceBase;
import app.alarm2.AlarmController;
import app.navigation.ScreenClassProvider;

/**
 * 音声再生用のサービスです。
 */
public final class PlayerService extends PlayerServiceBase {
    /**
     * Constructed once, when the service object is created.
     */
    private final ScreenClassProvider classProvider = new ScreenClassProvider();

    @Override
    protected AlarmController.ClassProvider getClassProvider() {
        // This always returns the same classProvider instance.
        return classProvider;
    }
}
