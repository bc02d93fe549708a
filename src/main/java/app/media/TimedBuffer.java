package app.media;

/**
 * A buffer placed on a time line: time is its start in milliseconds.
 */
public abstract class TimedBuffer
{
    /**
     * Final, so a buffer's start never moves after construction.
     */
    public final int time;

    protected TimedBuffer(int time)
    {
        this.time = time;
    }
}
