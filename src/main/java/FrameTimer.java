public final class FrameTimer
{
    /** Creates a new instance of FrameTimer @param frameLimit the limit of frame
     * @param startFrame the initial frame */
    public FrameTimer( int frameLimit, int startFrame, ScoreEntry scoreEntry )
    {
        this.limit = frameLimit;
        this.frame = startFrame;
    }

    public final void tick()
    {
        // tick never raises frame past limit; a larger start value stays unchanged.
        if (frame < limit)
        {
            frame++;
        }
    }
    public int limit = 20;
    public int frame = 0;
}
