/*
 * Reads the sample rate, channel count and, if present, PCM encoding from a MediaFormat and builds
 * the matching output AudioFormat.
 */
package app.media;

import android.media.AudioFormat;
import android.media.MediaFormat;

/**
 * Builds the AudioFormat that describes the PCM a MediaFormat carries.
 */
public final class AudioFormatConverter
{
    private AudioFormatConverter()
    {
    }

    public static AudioFormat toAudioFormat(MediaFormat mediaFormat)
    {
        int channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Without KEY_PCM_ENCODING the format is taken as 16-bit PCM.
        int encoding = mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                ? mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)
                : AudioFormat.ENCODING_PCM_16BIT;
        return new AudioFormat.Builder()
                .setSampleRate(mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE))
                .setChannelMask(channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO)
                .setEncoding(encoding)
                .build();
    }
}
