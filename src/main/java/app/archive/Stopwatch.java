/*
 * Measures wall-clock milliseconds: elapsed counts from the last start, which the constructor
 * calls, and lap returns the time since the previous lap call. Results are narrowed to int.
 */
package app.archive;

public final class Stopwatch
{
    long                lastLap;
    long                startTime;
    boolean             started;
    int                 resolution;
    float               progress;

    public Stopwatch()
    {
        started = false;
        lastLap = 0;
        startTime = 0;
        resolution = 1;
        
        progress = 0.0f;

        start();
    }

    public final void start()
    {
        startTime = System.currentTimeMillis();
        started = true;
        progress = 0.0f;
    }

    public final int elapsed()
    {
        return (int) (System.currentTimeMillis() - startTime);
    }

    public final int lap()
    {
        long start = lastLap;
        lastLap = System.currentTimeMillis();
        return (int) (lastLap - start);
    }
}
