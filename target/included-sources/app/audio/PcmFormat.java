package app.audio;

import android.media.AudioFormat;
import android.media.MediaFormat;

import app.media.AudioFormatConverter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Describes the format of raw PCM audio.
 */
public final class PcmFormat
{
    //-------------------------------------------------------------
    // PROPERTIES

    /**
     * This is the actual media format.
     */
    private final MediaFormat mediaFormat;

    /**
     * This is the actual audio format cache.
     */
    private AudioFormat cachedAudioFormat;

    //-------------------------------------------------------------
    // CONSTRUCTOR

    public PcmFormat(
            MediaFormat mediaFormat)
    {
        Intrinsics.checkNotNullParameter(mediaFormat, "mediaFormat");
        this.mediaFormat = mediaFormat;
    }

    //-------------------------------------------------------------
    // INTERFACE

    /**
     * Will lazy compile the audio format only when needed.
     *
     * @return the actual audio format.
     */
    public AudioFormat getAudioFormat()
    {
        // Converted on first use and kept; the instance is not synchronized, so concurrent first
        // calls may each convert.
        if (cachedAudioFormat == null)
        {
            cachedAudioFormat=
                AudioFormatConverter.toAudioFormat(mediaFormat);
        }
        if (cachedAudioFormat != null)
        {
            return
                cachedAudioFormat;
        }
        // Reached only when the converter returned null, so this throws and the null return is
        // never reached.
        Intrinsics.throwUninitializedPropertyAccessException("audioFormatCache");
        return null;
    }

    /**
     * Will give you the chunk sample grid.
     * @return the number of bytes per frame.
     */
    public int getBytesPerFrame()
    {
        // For example 2 channels with 16-bit samples give 4 bytes per frame.
        return getAudioFormat().getChannelCount() * getBytesPerSample();
    }

    /**
     * Will give you the sample encoding.
     * @return the encoding's sample size.
     */
    public int getBytesPerSample()
    {
        // Only 16-bit, 8-bit and float PCM are mapped, to 2, 1 and 4 bytes; any other encoding
        // throws, which also makes getBytesPerFrame throw.
        int encoding=getAudioFormat().getEncoding();
        if (encoding != AudioFormat.ENCODING_PCM_16BIT)
        {
            if (encoding != AudioFormat.ENCODING_PCM_8BIT)
            {
                if (encoding == AudioFormat.ENCODING_PCM_FLOAT)
                {
                    return 4;
                }
                throw new IllegalArgumentException("Unsupported PCM encoding: " + getAudioFormat().getEncoding());
            }
            return 1;
        }
        return 2;
    }

    /**
     * Will give you the channel count stored in the media format.
     *
     * @return the media format's channel count.
     */
    public int getMediaChannelCount()
    {
        // Read straight from the media format, not the converted audio format, and throws if the
        // key is missing.
        return mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * Will give you the sampling rate of the audio format.
     *
     * @return the audio format's sampling rate.
     */
    public int getSampleRate()
    {
        return getAudioFormat().getSampleRate();
    }

    @Override
    public String toString()
    {
        // Describes the wrapped media format with a raw audio prefix.
        return "audio/raw, " + mediaFormat;
    }
}
