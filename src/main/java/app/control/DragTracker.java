/*
 * Turns pointer drags and held keys into aiming input for a cue shot. A press latches the pointer
 * position and arms dragging. Each drag then shifts the x and y of world.stateB.cueVel by the
 * pointer motion, clamps them, derives spin and a floor for z, and recasts the aiming ray before
 * refreshing the view and camera. A release disarms dragging. Held keys write a per-axis step into
 * history, and that step grows with the time held, measured from the last key event.
 */
package app.control;

import app.codec.BlockCoder;

public final class DragTracker extends InputHandler
{
  int[] history = new int[3];
  int[] offsets = new int[3];
  boolean active = false;

  DragTracker()
  {
    lastEventTime = 0;
    startTime = 0;
    offsets[0] = offsets[1] = offsets[2] = 0;
  }


  @Override
  final int onPress(int[] ab)
  {
    world.foulPending = false;
    // ab[2] packs the pointer: the low 16 bits are x and the bits above them are y.
    pointerX = ab[2] & 0xffff;
    pointerY = ab[2] >> 16;
    active = true;
    return 0;
  }


  @Override
  final int onRelease(int[] ab)
  {
    active = false;
    return 0;
  }


  @Override
  final int onDrag(int[] ab)
  {
    if (active)
    {
      // Each pixel of motion counts as 500. A 3-pixel move right lowers cueVel.x by 1500, and dy
      // is negated so that moving down raises cueVel.y.
      int dx = (short) (ab[2] & 0xffff) - pointerX;
      int dy = ((short) (ab[2] >> 16 & 0xffff) - pointerY) * -500;
      world.stateB.cueVel.x -= dx * 500;
      // clamp x and y against the remaining length
      int limit = BlockCoder.sqrtL(2415919104L -
          BlockCoder.squareFixed(world.stateB.cueVel.y)) - 16;
      // The clamp keeps the magnitude of x at or below limit and preserves its sign.
      if (world.stateB.cueVel.x < 0)
      {
        if (limit <= -world.stateB.cueVel.x)
          world.stateB.cueVel.x = -limit;
      }
      else if (limit <= world.stateB.cueVel.x)
        world.stateB.cueVel.x = limit;
      world.stateB.cueVel.y -= dy;
      // The y limit uses the x value just clamped, so the order of the two clamps matters.
      limit = BlockCoder.sqrtL(2415919104L -
          BlockCoder.squareFixed(world.stateB.cueVel.x)) - 16;
      if (world.stateB.cueVel.y < 0)
      {
        if (limit <= -world.stateB.cueVel.y)
          world.stateB.cueVel.y = -limit;
      }
      else if (limit <= world.stateB.cueVel.y)
        world.stateB.cueVel.y = limit;
      // spin is the square root of what remains after both squared components are subtracted from
      // the constant.
      world.stateB.spin =
          BlockCoder.sqrtL(4294967296L -
            (BlockCoder.squareFixed(world.stateB.cueVel.x) +
             BlockCoder.squareFixed(world.stateB.cueVel.y)));
      // z is only raised, never lowered, so it stays at or above spin + 32768.
      int zFloor = world.stateB.spin + 32768;
      if (zFloor >= world.stateB.cueVel.z)
        world.stateB.cueVel.z = zFloor;
      // locked stays set while the ray is cast and the cue pose and its matrix are rebuilt.
      camera.locked = true;
      world.stateB.range =
          world.castRay(world.stateB.cuePos,
                        world.stateB.cueVel);
      world.updateView();
      game.updateCamera();
      camera.locked = false;
      camera.matrixDirty = true;
      // The raw pointer is stored so the next drag measures its motion from here.
      pointerX = (short) (ab[2] & 0xffff);
      pointerY = ab[2] >> 16;
    }
    return 0;
  }


  @Override
  final int onHold(int[] ab)
  {
    int dirX = 0;
    int dirZ = 0;
    // A key event at or after the current start restarts the hold timer at this event's time.
    if (lastEventTime >= startTime)
    {
      startTime = ab[3];
    }
    // Only these four keys set a direction; for any other key both directions stay 0 and history
    // becomes all zeros.
    if (ab[1] == keyCodes[8])
      dirZ = 1;
    else if (ab[1] == keyCodes[9])
      dirZ = -1;
    else if (ab[1] == keyCodes[10])
      dirX = -1;
    else if (ab[1] == keyCodes[11])
      dirX = 1;
    // Each 50 ms held adds a step, with at least 1: a 260 ms hold gives steps = 5, so a pressed
    // axis gets 500.
    int steps = (ab[3] - startTime) / 50;
    if (steps == 0)
      steps = 1;
    int stepX = steps * 100;
    int stepZ = steps * 100;
    history[0] = dirX * stepX;
    history[1] = 0;
    history[2] = dirZ * stepZ;
    return 0;
  }


  @Override
  final int onKey(int[] ab)
  {
    // Recording the time here makes the next onHold restart its timer.
    lastEventTime = ab[3];
    return 0;
  }
}
