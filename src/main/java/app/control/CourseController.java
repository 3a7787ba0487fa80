/*
 * Lets the player pick one of six points on the table's edges, either by touching near a point's
 * screen position or by stepping between the points with keys. reset projects the six world points
 * through the renderer's combined matrix and stores both the world and screen forms. onPress then
 * picks the point nearest the pointer, so it relies on reset having run for the current view. The
 * chosen index, kept in nearest, sets a small bounds box and, through a lookup table,
 * world.currentColor; a press hides the cue and a release or key shows it again.
 */
package app.control;

import app.codec.BlockCoder;
import app.render.data.Rect;

public final class CourseController extends InputHandler {
   int spanX;
   int spanY;
   /**
    * Screen x,y pairs for the six points, two ints per index, filled by reset from the projected
    * vertices.
    */
   int[] trackOffsets = new int[12];
   /**
    * World x,y,z triples for the same six points, three ints per index, so index 3 lives at 9 to
    * 11.
    */
   public int[] cameraPath = new int[18];
   public Rect bounds = new Rect();
   /**
    * Index 0 to 5 of the selected point; it persists between calls and picks both bounds and the
    * color.
    */
   public int nearest = 0;
   int index = 0;

   CourseController() {
      this.lastEventTime = 0;
      this.startTime = 0;
   }

   @Override
   final int onPress(int[] event) {
      this.game.scene.touchEvent = false;
      this.world.cueVisible = false;
      // event[2] packs x in the low 16 bits and y in the high 16; the arithmetic shift keeps y's
      // sign.
      this.pointerX = event[2] & '\uffff';
      this.pointerY = event[2] >> 16;
      // Maps the chosen index to world.currentColor; reset uses the same table.
      int[] check = new int[]{3, 2, 1, 0, 5, 4};
      long last = Long.MAX_VALUE;

      // Scans all six points with the squared-distance measure from BlockCoder, and the strict
      // comparison keeps the lower index on a tie. Example: pointer (100,50) with point 0 at
      // (90,50) and point 1 at (120,50) gives dx 10 against -20, so point 0 wins.
      for(int target = 0; target < 6; ++target) {
         int dx = this.pointerX - this.trackOffsets[target * 2 + 0];
         int dy = this.pointerY - this.trackOffsets[target * 2 + 1];
         long current = BlockCoder.sumSquares(BlockCoder.squareFixed(dx), BlockCoder.squareFixed(dy));
         if (current < last) {
            last = current;
            this.nearest = target;
         }
      }

      this.bounds.left = this.trackOffsets[this.nearest * 2 + 0];
      this.bounds.top = this.trackOffsets[this.nearest * 2 + 1];
      // bounds is a 6 by 6 box whose top-left corner sits on the chosen point.
      this.bounds.right = this.bounds.left + 6;
      this.bounds.bottom = this.bounds.top + 6;
      this.world.currentColor = check[this.nearest];
      return 0;
   }

   /**
    * Rebuilds the six points from tableWidth on x and tableLength on z, with y at 0. Index 0 is
    * (-,-), 1 is (+,-), 2 is (-,+), 3 is (+,+), 4 is (-,0) and 5 is (+,0). The projected x and y
    * are shifted down 16 bits into screen units.
    */
   final void reset() {
      this.index = 0;
      int[] point = new int[3];
      int[] projected = new int[3];
      point[0] = this.game.tableWidth;
      point[1] = 0;
      point[2] = -this.game.tableLength;
      this.cameraPath[3] = point[0];
      this.cameraPath[4] = point[1];
      this.cameraPath[5] = point[2];
      // The screen points are only as current as combinedMatrix at the time reset runs; onPress
      // reads them as they were left.
      this.game.renderer.transformVertex(point, projected, this.game.renderer.combinedMatrix);
      this.trackOffsets[2] = projected[0] >> 16;
      this.trackOffsets[3] = projected[1] >> 16;
      point[0] = this.game.tableWidth;
      point[1] = 0;
      point[2] = 0;
      this.cameraPath[15] = point[0];
      this.cameraPath[16] = point[1];
      this.cameraPath[17] = point[2];
      this.game.renderer.transformVertex(point, projected, this.game.renderer.combinedMatrix);
      this.trackOffsets[10] = projected[0] >> 16;
      this.trackOffsets[11] = projected[1] >> 16;
      point[0] = this.game.tableWidth;
      point[1] = 0;
      point[2] = this.game.tableLength;
      this.cameraPath[9] = point[0];
      this.cameraPath[10] = point[1];
      this.cameraPath[11] = point[2];
      this.game.renderer.transformVertex(point, projected, this.game.renderer.combinedMatrix);
      this.trackOffsets[6] = projected[0] >> 16;
      this.trackOffsets[7] = projected[1] >> 16;
      point[0] = -this.game.tableWidth;
      point[1] = 0;
      point[2] = this.game.tableLength;
      this.cameraPath[6] = point[0];
      this.cameraPath[7] = point[1];
      this.cameraPath[8] = point[2];
      this.game.renderer.transformVertex(point, projected, this.game.renderer.combinedMatrix);
      this.trackOffsets[4] = projected[0] >> 16;
      this.trackOffsets[5] = projected[1] >> 16;
      point[0] = -this.game.tableWidth;
      point[1] = 0;
      point[2] = 0;
      this.cameraPath[12] = point[0];
      this.cameraPath[13] = point[1];
      this.cameraPath[14] = point[2];
      this.game.renderer.transformVertex(point, projected, this.game.renderer.combinedMatrix);
      this.trackOffsets[8] = projected[0] >> 16;
      this.trackOffsets[9] = projected[1] >> 16;
      point[0] = -this.game.tableWidth;
      point[1] = 0;
      point[2] = -this.game.tableLength;
      this.cameraPath[0] = point[0];
      this.cameraPath[1] = point[1];
      this.cameraPath[2] = point[2];
      this.game.renderer.transformVertex(point, projected, this.game.renderer.combinedMatrix);
      this.trackOffsets[0] = projected[0] >> 16;
      this.trackOffsets[1] = projected[1] >> 16;
      // Refreshes bounds and color for the kept selection, since the point under it may have moved
      // on screen.
      this.bounds.left = this.trackOffsets[this.nearest * 2 + 0];
      this.bounds.top = this.trackOffsets[this.nearest * 2 + 1];
      this.bounds.right = this.bounds.left + 6;
      this.bounds.bottom = this.bounds.top + 6;
      int[] colors = new int[]{3, 2, 1, 0, 5, 4};
      this.world.currentColor = colors[this.nearest];
   }

   @Override
   final int onRelease(int[] event) {
      // Shows the cue that onPress hid and flags the camera matrix for a rebuild.
      this.world.cueVisible = true;
      this.camera.matrixDirty = true;
      this.camera.matrixDirty = true;
      return 0;
   }

   @Override
   final int onDrag(int[] event) {
      return 0;
   }

   @Override
   final int onHold(int[] event) {
      // The hold start restarts only once a key event at or after it has been seen, so a run of
      // holds is timed from the first one.
      if (this.lastEventTime >= this.startTime) {
         this.startTime = event[3];
      }

      return 0;
   }

   @Override
   final int onKey(int[] event) {
      // onKey maps nearest through its own index-to-color table, separate from the one in onPress
      // and reset.
      int[] colors = new int[]{1, 5, 3, 2, 4, 0};
      // Recording the key time lets the next onHold restart its timer.
      this.lastEventTime = event[3];
      // keyCodes[11] steps 0 to 1, 1 to 2, 4 to 3 and 5 to 4; 2 and 3 stay put.
      if (event[1] == this.keyCodes[11]) {
         switch(this.nearest) {
         case 0:
         case 1:
            ++this.nearest;
            break;
         case 4:
         case 5:
            --this.nearest;
         }
      } else if (event[1] == this.keyCodes[10]) {
         switch(this.nearest) {
         case 1:
         case 2:
            --this.nearest;
            break;
         case 3:
         case 4:
            ++this.nearest;
         }
      } else if (event[1] == this.keyCodes[8]) {
         switch(this.nearest) {
         case 0:
            this.nearest = 5;
            break;
         case 1:
            this.nearest = 4;
            break;
         case 2:
            this.nearest = 3;
         }
      } else if (event[1] == this.keyCodes[9]) {
         switch(this.nearest) {
         case 3:
            this.nearest = 2;
            break;
         case 4:
            this.nearest = 1;
            break;
         case 5:
            this.nearest = 0;
         }
      }

      // bounds is not touched here, so it keeps the previous box until onPress or reset runs.
      this.world.currentColor = colors[this.nearest];
      this.world.cueVisible = true;
      this.camera.matrixDirty = true;
      return 0;
   }
}
