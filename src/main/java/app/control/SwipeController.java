/*
 * Turns drags and held keys into camera motion. While pressed, a drag passes camera.moveCamera a
 * velocity built from the squared pointer deltas at once. A hold instead sets only the second
 * velocity component, from a key-chosen speed ramped up with hold time and multiplied by the time
 * since the previous hold. Key events restart hold timing through lastEventTime and lastTime2.
 */
package app.control;

public final class SwipeController extends InputHandler {
   int[] offset = new int[3];
   int[] velocity = new int[3];
   boolean dragging = false;
   /**
    * Frame time of the last hold, reused when two holds share a timestamp; it starts at 50.
    */
   int duration;
   /**
    * Time of the previous hold, or 0 after a key event so the next hold restarts its frame timing.
    */
   int lastTime2;

   SwipeController() {
      this.lastEventTime = 0;
      this.startTime = 0;
      this.duration = 50;
      this.offset[0] = 0;
      this.offset[1] = 0;
      this.offset[2] = 0;
      this.lastTime2 = 0;
   }

   @Override
   final int onPress(int[] event) {
      this.pointerX = event[2] & '\uffff';
      this.pointerY = event[2] >> 16;
      this.dragging = true;
      return 0;
   }

   @Override
   final int onRelease(int[] event) {
      this.dragging = false;
      return 0;
   }

   @Override
   final int onDrag(int[] event) {
      if (this.dragging) {
         int dx = (short)(event[2] & '\uffff') - this.pointerX;
         int dy = (short)(event[2] >> 16 & '\uffff') - this.pointerY;
         // Squaring drops the sign, so the sign is kept in these factors first, with x weighted 16
         // and y 4. Example: dx 3 and dy -2 give velocity (16, 144, 0).
         int signX = dx < 0 ? -16 : 16;
         int signY = dy < 0 ? -4 : 4;
         dx *= dx;
         dy *= dy;
         // Vertical drags drive component 0 and horizontal drags component 1, each growing with
         // the square of the delta.
         this.velocity[0] = -(signY * dy);
         this.velocity[1] = signX * dx;
         this.velocity[2] = 0;
         this.camera.moveCamera(this.velocity);
         this.pointerX = (short)(event[2] & '\uffff');
         this.pointerY = event[2] >> 16;
      }

      return 0;
   }

   @Override
   final int onHold(int[] event) {
      if (this.lastEventTime >= this.startTime) {
         this.startTime = event[3];
      }

      // After a key event lastTime2 is 0, so the first hold gets frame time 0 and falls back to
      // duration.
      if (this.lastTime2 == 0) {
         this.lastTime2 = event[3];
      }

      int speed = 4;
      boolean accelerate = true;
      // keyCodes 33 and 32 give plus and minus 4, 11 and 10 give 12, and 35 and 34 give 60 without
      // the ramp; other keys give 0.
      if (event[1] == this.keyCodes[33]) {
         speed = 4;
         accelerate = true;
      } else if (event[1] == this.keyCodes[32]) {
         speed = -4;
         accelerate = true;
      } else if (event[1] == this.keyCodes[11]) {
         speed = 12;
         accelerate = true;
      } else if (event[1] == this.keyCodes[10]) {
         speed = -12;
         accelerate = true;
      } else if (event[1] == this.keyCodes[35]) {
         speed = 60;
         accelerate = false;
      } else if (event[1] == this.keyCodes[34]) {
         speed = -60;
         accelerate = false;
      } else {
         speed = 0;
         accelerate = true;
      }

      int frameTime = event[3] - this.lastTime2;
      if (frameTime == 0) {
         frameTime = this.duration;
      }

      this.duration = frameTime;
      this.lastTime2 = event[3];
      if (accelerate) {
         // speed doubles every 512 time units held, up to eight times
         int ramp = event[3] - this.startTime;
         if ((ramp >>= 9) > 3) {
            ramp = 3;
         }

         speed <<= ramp;
      }

      // Only velocity[1] is set and the position flagged dirty; no move is made here. Example:
      // speed 12 held 1100 units shifts by 2 to 48, and with frameTime 20 velocity[1] becomes 960.
      this.velocity[1] = speed * frameTime;
      this.camera.positionDirty = true;
      this.pointerX = event[2] & '\uffff';
      this.pointerY = event[2] >> 16;
      return 0;
   }

   @Override
   final int onKey(int[] event) {
      this.lastEventTime = event[3];
      this.lastTime2 = 0;
      return 0;
   }
}
