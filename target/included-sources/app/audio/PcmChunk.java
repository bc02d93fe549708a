package app.audio;

import android.media.MediaFormat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Contains a container for raw audio
 * together with its respective format
 * descriptor, specifying encoding and
 * sample scaling but not the buffer
 * size, which is simply what you get by
 * calling the getSize() function below.
 */
public final class PcmChunk
{
    //-------------------------------------------------------------
    // PROPERTIES

    /**
     * This is the actual raw audio.
     */
    private final byte[] data;

    /**
     * This is the audio stream format.
     */
    private final PcmFormat format;

    //-------------------------------------------------------------
    // CONSTRUCTOR

    public PcmChunk(
            byte[] data,
            MediaFormat mediaFormat)
    {
        // The second name check reports "format" although the parameter is the media format,
        // keeping the same name as the other constructor.
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(mediaFormat, "format");
        this.data = data;
        // A fresh PcmFormat is made per chunk, so its cached AudioFormat is not shared with other
        // chunks.
        this.format = new PcmFormat(mediaFormat);
    }

    public PcmChunk(
            byte[] data,
            PcmFormat format)
    {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(format, "format");
        this.data = data;
        this.format = format;
    }

    //-------------------------------------------------------------
    // INTERFACE

    /**
     * Gives you the raw audio bytes.
     * @return the raw audio data.
     */
    public byte[] getData()
    {
        // The array is stored and returned as given, so changes made by the caller or by readers
        // show up in this chunk.
        return data;
    }

    /**
     * Allows you to access the data format.
     * @return the actual data format.
     */
    public PcmFormat getFormat()
    {
        return format;
    }

    /**
     * Provides you with the chunk size.
     * @return the number of bytes.
     */
    public int getSize()
    {
        // Size is in bytes, not frames; dividing by getBytesPerFrame gives frames, e.g. 4096 bytes
        // of 16-bit stereo make 1024 frames.
        return data.length;
    }
}
