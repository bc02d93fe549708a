package app.util

import android.content.Context
import android.media.AudioManager

object PlayerSettings
{
    /**
     * The alarm sound service is started only when the alarm stream can be heard.
     */
    @JvmStatic
    fun isPlayerEnabled(context: Context): Boolean
    {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume 0 on the alarm stream means silent; any higher step counts, whatever the ringer
        // mode.
        return audioManager.getStreamVolume(AudioManager.STREAM_ALARM) > 0
    }
}
