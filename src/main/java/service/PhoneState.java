package service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Whether the phone is free of calls.
 */
public final class PhoneState {
    private PhoneState() {
    }

    /**
     * The telephony call state; from Android 12 that needs READ_PHONE_STATE, so without it the
     * audio mode tells whether a call (or a ringing one) holds the audio.
     */
    public static boolean isIdle(Context context) {
        // SDK 31 is Android 12. Below it, no permission is needed for the call state.
        if (Build.VERSION.SDK_INT < 31
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any mode other than MODE_NORMAL (ringtone, in call, communication) counts as not idle.
        return audioManager.getMode() == AudioManager.MODE_NORMAL;
    }
}
