package app.audio;

import app.media.TimedBuffer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Raw audio chunk carried as a timed buffer.
 */
public final class TimedRawAudio extends TimedBuffer
{
    //-------------------------------------------------------------
    // PROPERTIES

    /**
     * This is the audio chunk backend.
     */
    public final PcmChunk rawAudio;

    //-------------------------------------------------------------
    // CONSTRUCTOR

    public TimedRawAudio(int time, PcmChunk rawAudio)
    {
        // The time is stored by the timed buffer base before the null check runs, so a null chunk
        // fails only after that call.
        super(time);
        Intrinsics.checkNotNullParameter(rawAudio, "rawAudio");
        this.rawAudio = rawAudio;
    }
}
