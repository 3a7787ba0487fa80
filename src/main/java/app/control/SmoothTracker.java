/*
 * Moves the camera from pointer drags and held keys. Drags are smoothed with a four-sample moving
 * average per axis, then squared with their sign, so fast motion moves the camera far more than
 * slow motion. While the camera orbits, only the larger component turns world.stateB.heading. Held
 * keys scale a per-key direction by the time since the previous hold event, double it for each
 * 1024 ms held (up to 16x), and pass it to camera.moveCamera.
 */
package app.control;

public class SmoothTracker extends InputHandler
{
  int[] buffer = new int[3];
  int[] deltas = new int[3];
  int[] xHistory = new int[4];
  int[] yHistory = new int[4];
  boolean ready = false;
  int frameTime;
  int startTime2;


  SmoothTracker()
  {
    lastEventTime = 1;
    startTime = 0;
    buffer[0] = buffer[1] = buffer[2] = 0;
    frameTime = 50;
    startTime2 = 0;
    xHistory[3] = xHistory[2] = xHistory[1] = xHistory[0] = 0;
    yHistory[3] = yHistory[2] = yHistory[1] = yHistory[0] = 0;
  }


  @Override
  int onPress(int[] ab)
  {
    pointerX = ab[2] & 0xffff;
    pointerY = ab[2] >> 16;
    ready = true;
    startTime2 = ab[3];
    // Seeding the averaging window with the press point keeps the first averages from being pulled
    // toward stale samples.
    xHistory[3] = xHistory[2] = xHistory[1] = xHistory[0] =
        pointerX;
    yHistory[3] = yHistory[2] = yHistory[1] = yHistory[0] =
        pointerY;
    return 0;
  }

  final void reset()
  {
    buffer[0] = buffer[1] = buffer[2] = 0;
    // The zeroed buffer puts the camera at 0,0,0.
    camera.setPosition(buffer);
    ready = false;
    startTime = 0;
    startTime2 = 0;
  }


  @Override
  int onRelease(int[] ab)
  {
    ready = false;
    return 0;
  }


  @Override
  int onDrag(int[] ab)
  {
    // Because the cast binds before the mask, x is read unsigned (0..65535) while y is read as a
    // signed 16-bit value.
    int s1 = (short) ab[2] & 0xffff;
    short s2 = (short) (ab[2] >> 16 & 0xffff);
    if (ready)
    {
      // moving average over the last four pointer samples
      int i = 0;
      int j = 0;
      // Shifts the window left and sums the three samples that are kept.
      for (int k = 0; k < 3; k++)
      {
        xHistory[k] = xHistory[k + 1];
        i += xHistory[k];
        yHistory[k] = yHistory[k + 1];
        j += yHistory[k];
      }

      xHistory[3] = s1;
      // Averages in the new sample: a window of 0,0,0,0 with a new x of 8 gives 2.
      s1 = (i + xHistory[3]) / 4;
      yHistory[3] = s2;
      s2 = (short) ((j + yHistory[3]) / 4);
      int l = s1 - pointerX;
      int i1 = s2 - pointerY;
      pointerX = s1;
      pointerY = s2;
      int j1 = (l < 0) ? (-4) : 4;
      int k1 = (i1 < 0) ? (-2) : 2;
      // The response is quadratic and keeps its sign: dx 3 gives deltas[1] = 36, and dy -2 gives
      // deltas[0] = 8.
      deltas[0] = -(k1 * (i1 * i1));
      deltas[1] = j1 * (l * l);
      deltas[2] = 0;
      if (camera.orbiting)
      {
        // Ties go to deltas[1].
        int l1 = (Math.abs(deltas[0]) > Math.abs(deltas[1])) ?
            deltas[0] : deltas[1];
        world.stateB.heading =
            l1 + world.stateB.heading;
        camera.matrixDirty = true;
        return 0;
      }
      camera.moveCamera(deltas);
    }
    else
    {
      // A drag that arrives unarmed seeds the window and arms smoothing without moving the camera.
      pointerX = s1;
      pointerY = s2;
      xHistory[3] = xHistory[2] = xHistory[1] = xHistory[0] = s1;
      yHistory[3] = yHistory[2] = yHistory[1] = yHistory[0] = s2;
      ready = true;
    }
    return 0;
  }


  @Override
  int onHold(int[] ab)
  {
    if (lastEventTime >= startTime)
    {
      startTime = ab[3];
    }
    if (startTime2 == 0)
    {
      startTime2 = ab[3];
    }
    int i = 0;
    int j = 0;
    boolean flag = true;
    if (ab[1] == keyCodes[33])
    {
      j = 1;
    }
    else if (ab[1] == keyCodes[32])
    {
      j = -1;
    }
    else if (ab[1] == keyCodes[11])
    {
      j = 3;
    }
    else if (ab[1] == keyCodes[10])
    {
      j = -3;
    }
    else if (ab[1] == keyCodes[8])
    {
      i = 14;
    }
    else if (ab[1] == keyCodes[9])
    {
      i = -14;
    }
    else if (ab[1] == keyCodes[35])
    {
      // These two keys take a fixed step of 80 with no acceleration.
      j = 80;
      flag = false;
    }
    else if (ab[1] == keyCodes[34])
    {
      j = -80;
      flag = false;
    }
    // k is the time in ms since the previous hold event. A first hold gives 0, which is replaced
    // by 60.
    int k = ab[3] - startTime2;
    if (k > 50)
    {
      camera.slowInput = true;
    }
    if (k <= 0)
    {
      k = 60;
    }
    frameTime = k;
    if (flag)
    {
      // speed up the longer the key is held
      int l = ab[3] - startTime >> 10;
      // The shift is capped at 4. For example, 2100 ms held gives l = 2, so a direction of 3
      // becomes 12.
      j <<= l > 4 ? 4 : l;
    }
    deltas[0] = i * k;
    deltas[1] = j * k;
    deltas[2] = 0;
    camera.moveCamera(deltas);
    // Storing this event's time lets the next hold measure its own interval.
    startTime2 = ab[3];
    pointerX = ab[2] & 0xffff;
    pointerY = ab[2] >> 16;
    return 0;
  }


  @Override
  int onKey(int[] ab)
  {
    lastEventTime = ab[3];
    // Clearing startTime2 makes the next hold start with k = 60.
    startTime2 = 0;
    return 0;
  }
}
