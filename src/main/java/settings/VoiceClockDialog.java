/*
 * Base for option dialogs that let the user hear a choice immediately. A VoiceClockPlayer is
 * created in onResume and released in onPause, so it exists only while the dialog is resumed.
 * Subclasses read the selected row through the resolve helpers and call applySettings, which
 * configures the player and speaks the current time unless silent mode blocks it.
 */
package settings;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.widget.Toast;

import app.alarm.AppLogger;
import app.dialog.OptionDialog;
import app.prefs2.TimeSignalMode;
import app.prefs2.TimeSignalPreferences;
import app.res.StringIds;

import app.device.DeviceChecks;

import voice.PlayerCallback;
import voice.VoiceClockPlayer;

import kotlin.jvm.internal.Intrinsics;

public abstract class VoiceClockDialog extends OptionDialog {

    /**
     * Null before the first onResume and after each successful onPause; applySettings checks for
     * this.
     */
    private VoiceClockPlayer player;

    @Override
    public void onPause() {
        super.onPause();
        // Release failures are logged rather than thrown; because the field is cleared after
        // release, a failed release leaves the old player in place.
        try {
            final VoiceClockPlayer player = this.player;
            if (player != null) {
                player.release();
            }
            this.player = null;
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("SCAndPlayDialog", "onPause: Exception on releasing VoiceClockPlayer", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        final PlayerCallback callback = new PlayerCallback(context);
        final VoiceClockPlayer player = new VoiceClockPlayer(context, 3, callback);
        // The stored default is treated as a percentage, e.g. 80 becomes a volume of 0.8.
        float volume = TimeSignalMode.getDefaultMode(context) / 100.0f;
        player.setVolume(volume);
        this.player = player;
    }

    protected final int resolveIntOption(final int arrayId) {
        final Resources res = this.requireContext().getResources();
        final int[] array = res.getIntArray(arrayId);
        Intrinsics.checkNotNullExpressionValue(array, "getIntArray(...)");
        // Any selection outside the array, including a negative one, falls back to the first
        // entry, or to 0 when the array is empty.
        final int selected = this.selectedIndex;
        if (selected >= 0 && selected < array.length) {
            return array[selected];
        }
        return (array.length == 0) ? 0 : array[0];
    }

    protected final String resolveStringOption(final int arrayId) {
        final Resources res = this.requireContext().getResources();
        final String[] array = res.getStringArray(arrayId);
        Intrinsics.checkNotNullExpressionValue(array, "getStringArray(...)");
        final int selected = this.selectedIndex;
        if (selected >= 0 && selected < array.length) {
            return array[selected];
        }
        // Null comes back only for an empty array, which callers must handle.
        return (array.length == 0) ? null : array[0];
    }

    public final void applySettings(int usage, int rid, int sizeFactor) {
        final Context context = this.requireContext().getApplicationContext();
        Intrinsics.checkNotNull(context);
        // Silent mode blocks playback only when the preference to respect it is on; a toast is
        // then shown and the player is left untouched.
        if ((TimeSignalPreferences.isRespectSilentMode(context)) && DeviceChecks.isSilentMode(context)) {
            Toast.makeText(context, StringIds.playbackBlocked, Toast.LENGTH_SHORT).show();
            return;
        }
        final VoiceClockPlayer p = this.player;
        if (p != null) {
            // Settings are applied before speaking so the announcement uses the new usage, notice
            // sound and format; any failure is logged, not rethrown.
            try {
                p.setUsage(usage);
                p.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                p.setNoticeSound(rid);
                p.setTimeFormat(sizeFactor);
                // the picked choice is heard at once (the time now)
                p.speakCurrentTime();
            } catch (Exception e) {
                AppLogger.logErrorThrowable("SCAndPlayDialog", e);
            }
        } else {
            AppLogger.logWarn("SCAndPlayDialog", "player == null");
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion DEFAULTS = new Companion();
}
