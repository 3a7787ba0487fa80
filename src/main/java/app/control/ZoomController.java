/*
 * Pans the camera by drag or held keys, both through pan, which rotates a screen step into the
 * camera's frame and translates by it. Held keys speed up with hold time, timed from startTime and
 * restarted by key events.
 */
package app.control;

public final class ZoomController extends InputHandler {
   int[] offset = new int[3];

   ZoomController() {
      this.lastEventTime = 0;
      this.startTime = 0;
   }

   private void pan(int dx, int dy) {
      // The delta is scaled by 16384 with y on negative z before rotation.
      this.offset[0] = dx << 14;
      this.offset[1] = 0;
      this.offset[2] = -dy << 14;
      this.camera.rotateVector(this.offset);
      this.camera.translate(this.offset);
   }

   @Override
   final int onPress(int[] event) {
      this.pointerX = event[2] & '\uffff';
      this.pointerY = event[2] >> 16;
      return 0;
   }

   @Override
   final int onRelease(int[] event) {
      return 0;
   }

   @Override
   final int onDrag(int[] event) {
      int dx = (short)(event[2] & '\uffff') - this.pointerX;
      int dy = (short)(event[2] >> 16 & '\uffff') - this.pointerY;
      this.pan(dx, dy);
      this.pointerX = (short)(event[2] & '\uffff');
      this.pointerY = event[2] >> 16;
      return 0;
   }

   @Override
   final int onHold(int[] event) {
      int dx = 1;
      int dy = -1;
      int elapsed = 0;
      if (this.lastEventTime >= this.startTime) {
         this.startTime = event[3];
      }

      if (event[1] == this.keyCodes[11]) {
         dx = 1;
         dy = 0;
      } else if (event[1] == this.keyCodes[10]) {
         dx = -1;
         dy = 0;
      } else if (event[1] == this.keyCodes[8]) {
         dx = 0;
         dy = -1;
      } else if (event[1] == this.keyCodes[9]) {
         dx = 0;
         dy = 1;
      } else {
         dx = 0;
         dy = 0;
      }

      elapsed = event[3] - this.startTime;
      // Neither factor has a floor of 1, so nothing moves for the first 450 time units. Example:
      // 900 units give 6 times 2, so a step of 1 becomes 12.
      int coarse = elapsed / 135;
      int fine = elapsed / 450;
      dx *= coarse * 1 * fine;
      dy *= 1 * coarse * fine;
      // The step is negated, so keyCodes[11] held for 900 units pans by -12 on x.
      this.pan(-dx, -dy);
      return 0;
   }

   @Override
   final int onKey(int[] event) {
      this.lastEventTime = event[3];
      return 0;
   }
}
