/*
 * Moves a set of values from starts toward ends over a duration in milliseconds, timed by the wall
 * clock from construction. Each update recomputes progress from elapsed time and writes the
 * interpolated values into positions. Once the elapsed time passes the duration, it snaps to the
 * ends and sets isMotionFinished, which a caller polling once per frame can check.
 */
package com.valradex.media.knockdown.uitls;

// Used to move or scale something to the wanted size or location.
public class Tween
{
  private final static String TAG = "Tween";
  public final static int TYPE_NORMAL = 0;
  public final static int TYPE_EASE_IN = 1;
  public final static int TYPE_EASE_OUT = 2;

  private float[] starts;
  private float[] ends;
  /**
   * Has one entry per start value and is all zeros until the first update; ends must be at least
   * as long as starts.
   */
  public float[] positions;
  public boolean isMotionFinished = false;
  
  private int type;
  private int duration;
  private float progress = 0;
  
  private long startTime;
  
  public Tween(float[] starts, float[] ends, int duration, int type)
  {
    this.starts = starts;
    this.ends = ends;
    this.duration = duration;
    
    // Timing begins here, not at the first update.
    startTime = System.currentTimeMillis();
    this.type = type;
    
    positions = new float[starts.length];
  }
  
  // Update tween progress.
  public void update()
  {
    long elapsedTime = System.currentTimeMillis() - startTime;
    // For example, a duration of 500 ms with 250 ms elapsed gives progress 0.5.
    if(elapsedTime <= duration)
    {
      switch(type)
      {
      case TYPE_NORMAL:
        progress = ((float)elapsedTime / (float)duration) * 1.0f;
        break;
      }
    }
    else
    {
      progress = 1;
      isMotionFinished = true;
    }
    
    for(int i = 0; i < starts.length; i++)
    {
      // Both branches give start + (end - start) * progress; for a start of 30 and an end of 10 at
      // progress 0.5, the value is 20.
      if(starts[i] <= ends[i])
      {
        positions[i] = starts[i] + (ends[i] - starts[i]) * progress;
      }
      else
      {
        positions[i] = starts[i] - (starts[i] - ends[i]) * progress;
      }
    }
  }
}
