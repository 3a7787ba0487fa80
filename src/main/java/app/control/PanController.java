/*
 * Moves a chosen ball sprite across the table by drag or held keys, carrying the camera along with
 * it. A press picks the ball nearest the pointer, or sprite 0 when hasTrack is false. Drag and
 * hold both pass a screen-space step to slide, which turns it into a world move. slide limits that
 * move by the clearance measureLength reports and, for sprite 0 under one state flag, by the
 * table's half-length. After each drag step, reset recomputes stateB's aim range and the camera.
 */
package app.control;

import app.codec.BlockCoder;
import app.codec.Vec3;

public final class PanController extends InputHandler {
   boolean dirty;
   int[] offset = new int[3];
   /**
    * Scratch vector for slide: the step in camera terms before rotation, then the world step the
    * camera translates by.
    */
   int[] velocity = new int[3];
   boolean moved = false;
   int nearestIndex = 0;
   /**
    * While false, presses select sprite 0 without any search.
    */
   boolean hasTrack = false;

   PanController() {
      this.lastEventTime = 1;
      this.startTime = 0;
   }

   private void slide(int dx, int dy) {
      this.camera.positionDirty = true;
      // The screen delta is scaled by 2048, with x negated and y placed on z; after rotation, move
      // is its negation.
      this.velocity[0] = -dx << 11;
      this.velocity[1] = 0;
      this.velocity[2] = dy << 11;
      this.camera.rotateVector(this.velocity);
      Vec3 move = new Vec3();
      Vec3 direction = new Vec3();
      move.x = -this.velocity[0];
      move.z = -this.velocity[2];
      int[] position = new int[3];
      this.world.getSpritePosition(this.nearestIndex, position);
      // For sprite 0 with bit 4 of stateB.flags set, forward z moves stop at -tableLength/2.
      // Example: tableLength 1000, z at -600 and move.z 200 give overshoot 100, so move.z becomes
      // 100 and the sprite ends at -500.
      if (this.nearestIndex == 0 && (this.world.stateB.flags & 4) != 0 && move.z > 0) {
         int overshoot = position[2] + move.z + (this.world.tableLength >> 1);
         if (overshoot >= 0) {
            move.z -= overshoot;
            this.velocity[2] = -move.z;
         }
      }

      direction.x = move.x;
      direction.z = move.z;
      if (move.x != 0 || move.z != 0) {
         BlockCoder.normalizeVec2i(direction);
         this.world.activeSlot = (short)this.nearestIndex;
         // measureLength is asked along the unit direction for the sprite in activeSlot; nothing
         // moves unless the result exceeds 128.
         int length = this.world.measureLength(direction.x, direction.z);
         if (length > 128) {
            length -= 128;
            // Keeps a 128 margin: when the remaining length is shorter than the move's magnitude,
            // the move is cut to that length along the same direction and velocity follows it.
            if (length < BlockCoder.sqrtFixed(BlockCoder.sumSquares(BlockCoder.squareFixed(move.x), BlockCoder.squareFixed(move.z)))) {
               move.x = BlockCoder.mulFixed(direction.x, length);
               move.z = BlockCoder.mulFixed(direction.z, length);
               this.velocity[0] = -move.x;
               this.velocity[2] = -move.z;
            }

            // Camera and sprite shift by the same world step, so the sprite keeps its place on
            // screen.
            this.camera.translate(this.velocity);
            int[] newPosition = new int[3];
            this.world.getSpritePosition(this.nearestIndex, newPosition);
            newPosition[0] += move.x;
            newPosition[2] += move.z;
            this.world.setSpritePosition(this.nearestIndex, newPosition);
            this.camera.positionDirty = true;
            this.moved = true;
         }
      }
   }

   @Override
   final int onPress(int[] event) {
      this.game.scene.touchEvent = false;
      this.world.resetPendingFlag();
      this.pointerX = event[2] & '\uffff';
      this.pointerY = event[2] >> 16;
      if (!this.hasTrack) {
         this.nearestIndex = 0;
      } else {
         long best = Long.MAX_VALUE;

         // Checks all 16 slots, skipping those whose flag is 16; ballScreen holds x,y pairs with
         // the pixel value in the high 16 bits. With <=, a tie picks the later slot, and if every
         // slot is skipped nearestIndex keeps its old value.
         for(int idx = 0; idx < 16; ++idx) {
            int dx;
            if (this.world.getSpriteFlag(idx) == 16) {
               continue;
            }

            dx = this.pointerX - (this.world.ballScreen[idx * 2 + 0] >> 16);
            int dy = this.pointerY - (this.world.ballScreen[idx * 2 + 1] >> 16);
            long distance = BlockCoder.sumSquares(BlockCoder.squareFixed(dx), BlockCoder.squareFixed(dy));
            if (distance <= best) {
               best = distance;
               this.nearestIndex = idx;
               this.world.activeSlot = (short)idx;
            }
         }
      }

      return 0;
   }

   @Override
   final int onRelease(int[] event) {
      // -1 marks that no drag is in progress, so the next drag only takes its start point.
      this.pointerX = -1;
      return 0;
   }

   @Override
   final int onDrag(int[] event) {
      if (this.pointerX == -1) {
         this.pointerX = event[2] & '\uffff';
         this.pointerY = event[2] >> 16;
         return 0;
      } else {
         int dx = 4;
         int dy = 4;
         // The step is four times the pointer movement in pixels, read as signed 16-bit halves.
         dx *= (short)(event[2] & '\uffff') - this.pointerX;
         dy *= (short)(event[2] >> 16 & '\uffff') - this.pointerY;
         this.slide(dx, dy);
         this.pointerX = (short)(event[2] & '\uffff');
         this.pointerY = event[2] >> 16;
         // This calls PanController's own reset, so the aim range and camera are rebuilt after
         // every drag step.
         this.reset();
         return 0;
      }
   }

   @Override
   final int onHold(int[] event) {
      int dx = 2;
      int dy = -2;
      int elapsed = 1;
      // startTime restarts on the first hold after a key event at or after it, so elapsed runs
      // from the start of the current hold.
      if (this.lastEventTime >= this.startTime) {
         this.startTime = event[3];
      }

      // keyCodes 11, 10, 8 and 9 give steps (2,0), (-2,0), (0,-2) and (0,2); any other key gives
      // none.
      if (event[1] == this.keyCodes[11]) {
         dy = 0;
      } else if (event[1] == this.keyCodes[10]) {
         dx = -2;
         dy = 0;
      } else if (event[1] == this.keyCodes[8]) {
         dx = 0;
      } else if (event[1] == this.keyCodes[9]) {
         dy = 2;
         dx = 0;
      } else {
         dx = 0;
         dy = 0;
      }

      // Both factors are at least 1 and they multiply. Example: 600 time units held give coarse 6
      // and fine 2, so a step of 2 becomes 24.
      elapsed = event[3] - this.startTime;
      int coarse = 1;
      int fine = 1;
      coarse = elapsed / 90;
      if (coarse == 0) {
         coarse = 1;
      }

      fine = elapsed / 300;
      if (fine == 0) {
         fine = 1;
      }

      dx *= coarse * 1 * fine;
      dy *= 1 * coarse * fine;
      this.slide(dx, dy);
      return 0;
   }

   @Override
   final int onKey(int[] event) {
      this.lastEventTime = event[3];
      return 0;
   }

   final void reset() {
      // The camera stays locked while the range and camera are rebuilt, and is unlocked afterward.
      this.camera.locked = true;
      // The ray runs along stateB's aim (cuePos) with its cue tip (cueVel).
      this.world.stateB.range = this.world.castRay(this.world.stateB.cuePos, this.world.stateB.cueVel);
      this.game.updateCamera();
      this.game.camera.updateMatrix();
      this.camera.locked = false;
   }
}
