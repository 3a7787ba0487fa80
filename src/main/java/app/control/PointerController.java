/*
 * Drags a ball sprite freely with the pointer. A press hides the cue and selects the ball nearest
 * the pointer on screen, or sprite 0 when tracking is off, and swaps axes when the renderer is
 * rotated. Each drag then moves that sprite in x and z by the pointer delta, which the camera
 * turns into world space. A release shows the cue again.
 */
package app.control;

import app.codec.BlockCoder;

public final class PointerController extends InputHandler {
   int[] offset = new int[3];
   int nearestIndex = 0;
   boolean tracking = false;

   PointerController() {
      this.lastEventTime = 0;
      this.startTime = 0;
   }

   private void snapToNearest(int x, int y) {
      // Without tracking the first sprite is chosen; with it, the 16 slots other than those
      // flagged 16 are searched and a tie goes to the later slot.
      if (!this.tracking) {
         this.nearestIndex = 0;
      } else {
         long best = Long.MAX_VALUE;

         for(int idx = 0; idx < 16; ++idx) {
            int dx;
            if (this.world.getSpriteFlag(idx) == 16) {
               continue;
            }

            dx = x - (this.world.ballScreen[idx * 2 + 0] >> 16);
            int dy = y - (this.world.ballScreen[idx * 2 + 1] >> 16);
            long distance = BlockCoder.sumSquares(BlockCoder.squareFixed(dx), BlockCoder.squareFixed(dy));
            if (distance <= best) {
               best = distance;
               this.nearestIndex = idx;
               this.world.activeSlot = (short)idx;
            }
         }
      }
   }

   @Override
   final int onPress(int[] event) {
      // cueVisible stays false until a release sets it.
      this.world.cueVisible = false;
      this.pointerX = event[2] & '\uffff';
      this.pointerY = event[2] >> 16;
      // in rotated orientation the screen axes are swapped
      if ((this.track.orientation & 1) != 0) {
         // Example: screenWidth 240 and pointer (40,100) are searched as (100,200).
         this.snapToNearest(this.pointerY, this.track.screenWidth - this.pointerX);
      } else {
         this.snapToNearest(this.pointerX, this.pointerY);
      }

      return 0;
   }

   @Override
   final int onRelease(int[] event) {
      this.world.cueVisible = true;
      this.camera.matrixDirty = true;
      this.camera.matrixDirty = true;
      return 0;
   }

   @Override
   final int onDrag(int[] event) {
      // Each half of event[2] is read as a signed 16-bit value before subtracting.
      int dx = (short)(event[2] & '\uffff') - this.pointerX;
      int dy = (short)(event[2] >> 16 & '\uffff') - this.pointerY;
      // The screen delta is scaled by 16384, with x negated and y placed on z, then rotated; the
      // sprite moves against it, so it follows the pointer.
      this.offset[0] = -dx << 14;
      this.offset[1] = 0;
      this.offset[2] = dy << 14;
      this.camera.rotateVector(this.offset);
      this.camera.positionDirty = true;
      this.camera.matrixDirty = true;
      int[] position = new int[3];
      this.world.getSpritePosition(this.nearestIndex, position);
      // Only x and z change, so the sprite's height is kept. Example: dx 1 gives offset x -16384
      // before rotation, so with no rotation the sprite x grows by 16384.
      position[0] -= this.offset[0];
      position[2] -= this.offset[2];
      this.world.setSpritePosition(this.nearestIndex, position);
      // Storing the new pointer makes each drag step relative to the previous event, not to the
      // press.
      this.pointerX = (short)(event[2] & '\uffff');
      this.pointerY = event[2] >> 16;
      return 0;
   }
}
