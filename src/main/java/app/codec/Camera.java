/*
 * Turns yaw, pitch, a focus point and an offset into a 16.16 fixed-point 4×4 view matrix and
 * copies it into the renderer. The control methods (moveCamera, translate, setPosition,
 * adjustHeight) change those inputs and then rebuild or patch viewMatrix and upload it. renderer
 * must be set before any upload. When useHeightOffset is true, blockCoder must be set before
 * updateMatrix.
 */
package app.codec;

import app.render.GlRenderer;

public final class Camera {
   public GlRenderer renderer;
   public int viewId;
   public boolean active;
   /**
    * Fixed-point cosine and sine of the second angle from the latest computeView call.
    */
   int cacheSin;
   int cacheCos;
   public BlockCoder blockCoder;
   /**
    * Column-major, with 65536 as one; indices 12 to 14 hold the translation.
    */
   long[] viewMatrix;
   public int[] focusPoint;
   /**
    * x, y and distance applied to the translation after rotation. adjustHeight keeps index 2
    * within [1245184, 3407872]; setHeight does not.
    */
   public int[] cameraOffset;
   public boolean useFocus;
   public boolean locked;
   public boolean smooth;
   public int height;
   long[] spareMatrix;
   long[] scratchMatrix;
   public int yaw;
   public int roll;
   public int pitch;
   public boolean ready;
   public boolean matrixDirty;
   public boolean useHeightOffset;
   public boolean paused;
   /**
    * Flags the controls raise for the frame loop: the view changed, a redraw is wanted, and how
    * the cue and the shot are being followed.
    */
   public boolean viewDirty;
   public boolean needsUpload;
   public boolean needsReset;
   public boolean cameraLimit;
   public boolean positionDirty;
   public boolean slowInput;
   public boolean followCue;
   public boolean followShot;
   public boolean orbiting;
   public boolean modeChanged;
   public boolean redrawNeeded;
   public int pendingShots;
   public int updateMode;
   /**
    * Non-zero when the view faces the table from its other end; PoolGame reads it to keep its
    * score strip clear of the cue ball on the opponent's turn.
    */
   public int flipped;
   int scratchH;
   int scratchI;
   int scratchJ;
   int scratchK;

   /**
    * The default offset (0, 65536, 1769472) is (0, 1, 27) in 16.16. renderer and blockCoder stay
    * null until assigned.
    */
   public Camera() {
      this.useFocus = true;
      this.locked = false;
      this.smooth = true;
      this.viewMatrix = new long[16];
      this.spareMatrix = new long[16];
      this.scratchMatrix = new long[16];
      this.focusPoint = new int[3];
      this.cameraOffset = new int[3];
      this.focusPoint[0] = 0;
      this.focusPoint[1] = 0;
      this.focusPoint[2] = 0;
      this.cameraOffset[0] = 0;
      this.cameraOffset[1] = 65536;
      this.cameraOffset[2] = 1769472;
      this.yaw = 0;
      this.roll = 0;
      this.pitch = -6144;
      this.ready = true;
      this.matrixDirty = true;
      this.useHeightOffset = true;
      this.paused = false;
      this.scratchH = 0;
      this.scratchI = 0;
      this.scratchJ = 0;
      this.scratchK = 0;
   }

   /**
    * Builds out as a rotation about the vertical axis by -yaw, then tilts it about the x axis by
    * the second angle. The offset point, rotated the same way, becomes the translation.
    */
   private void computeView(long[] out, int yaw, int roll, int[] offset) {
      Pair sinCos = new Pair();
      BlockCoder.fillSinCos(-yaw, sinCos);
      // Adding 8192, half of 2^14, before the shift rounds to nearest. The second angle's pair
      // below is truncated instead.
      long cos = sinCos.second + 8192 >> 14;
      long sin = sinCos.first + 8192 >> 14;
      // Rotation about the vertical axis. Translation x is offset.x·cos + offset.z·sin, and z is
      // offset.x·sin - offset.z·cos, each shifted down by 16; translation y is -offset.y.
      this.scratchMatrix[0] = cos;
      this.scratchMatrix[4] = 0L;
      this.scratchMatrix[8] = -sin;
      this.scratchMatrix[1] = 0L;
      this.scratchMatrix[5] = 65536L;
      this.scratchMatrix[9] = 0L;
      this.scratchMatrix[2] = sin;
      this.scratchMatrix[6] = 0L;
      this.scratchMatrix[10] = cos;
      this.scratchMatrix[3] = 0L;
      this.scratchMatrix[7] = 0L;
      this.scratchMatrix[11] = 0L;
      this.scratchMatrix[12] = offset[0] * cos - -offset[2] * sin >> 16;
      this.scratchMatrix[13] = -offset[1];
      this.scratchMatrix[14] = sin * offset[0] + cos * -offset[2] >> 16;
      this.scratchMatrix[15] = 65536L;
      // Row 0 (indices 0, 4, 8, 12) and row 3 pass through unchanged; only rows 1 and 2 are
      // tilted.
      out[0] = this.scratchMatrix[0];
      out[4] = 0L;
      out[8] = this.scratchMatrix[8];
      out[12] = this.scratchMatrix[12];
      out[3] = 0L;
      out[7] = 0L;
      out[11] = 0L;
      out[15] = 65536L;
      BlockCoder.fillSinCos(roll, sinCos);
      cos = sinCos.second + 0 >> 14;
      sin = sinCos.first + 0 >> 14;
      this.cacheCos = (int)cos;
      this.cacheSin = (int)sin;
      // New row 1 is cos·row1 + sin·row2 and new row 2 is cos·row2 - sin·row1, each shifted down
      // by 16. A pair with cos 65536 and sin 0 leaves the rows as they were.
      out[1] = (this.scratchMatrix[1] * cos + this.scratchMatrix[2] * sin) >> 16;
      out[5] = (this.scratchMatrix[5] * cos + this.scratchMatrix[6] * sin) >> 16;
      out[9] = (this.scratchMatrix[9] * cos + this.scratchMatrix[10] * sin) >> 16;
      out[13] = (this.scratchMatrix[13] * cos + this.scratchMatrix[14] * sin) >> 16;
      out[2] = (this.scratchMatrix[2] * cos - this.scratchMatrix[1] * sin) >> 16;
      out[6] = (cos * this.scratchMatrix[6] - this.scratchMatrix[5] * sin) >> 16;
      out[10] = (cos * this.scratchMatrix[10] - this.scratchMatrix[9] * sin) >> 16;
      out[14] = (cos * this.scratchMatrix[14] - sin * this.scratchMatrix[13]) >> 16;
      this.scratchMatrix[12] += this.cameraOffset[0];
      this.scratchMatrix[13] += this.cameraOffset[1];
      this.scratchMatrix[14] += this.cameraOffset[2];
   }

   /**
    * delta is [pitch, yaw, roll]. pitch is clamped to [-65536, 0], a quarter turn down to level.
    * Always returns 0.
    */
   public final int moveCamera(int[] delta) {
      this.pitch += delta[0];
      if (this.pitch > 0) {
         this.pitch = 0;
      }

      if (this.pitch < -65536) {
         this.pitch = -65536;
      }

      // yaw and roll are not clamped, and updateMatrix does not read roll.
      this.yaw += delta[1];
      this.roll += delta[2];
      this.updateMatrix();
      return 0;
   }

   /**
    * Rebuilds the whole view from yaw, pitch and focusPoint, so any direct edits to viewMatrix are
    * lost.
    */
   public final void updateMatrix() {
      if (this.useHeightOffset) {
         // pitch, minus the cue elevation (stateB.range), is passed as computeView's second angle.
         this.computeView(this.viewMatrix, this.yaw, this.pitch - this.blockCoder.stateB.range, this.focusPoint);
      } else {
         this.computeView(this.viewMatrix, this.yaw, this.pitch, this.focusPoint);
      }

      // Offset x is added while y and z are subtracted. The default z therefore moves the scene
      // 27.0 units along negative z.
      this.viewMatrix[12] += this.cameraOffset[0];
      this.viewMatrix[13] += -this.cameraOffset[1];
      this.viewMatrix[14] += -this.cameraOffset[2];
      this.matrixDirty = true;
      this.uploadMatrix();
   }

   /**
    * Sets the distance without adjustHeight's clamp and without rebuilding or uploading; the
    * change shows at the next updateMatrix.
    */
   public final void setHeight(int height) {
      this.height = height;
      this.cameraOffset[2] = height;
      this.matrixDirty = true;
   }

   /**
    * Copies all 16 entries; renderer must not be null.
    */
   public final void uploadMatrix() {
      for(int i = 0; i < 16; ++i) {
         this.renderer.modelMatrix[i] = this.viewMatrix[i];
      }

   }

   /**
    * Clamps the distance to [1245184, 3407872]. From the default 1769472, a delta of -1000000 is
    * cut to -524288, leaving 1245184. A move past an already-reached limit changes nothing, but
    * the matrix is still uploaded.
    */
   public final void adjustHeight(int delta) {
      if (delta < 0) {
         if (this.cameraOffset[2] > 1245184) {
            int limit = -(this.cameraOffset[2] - 1245184);
            if (delta < limit) {
               delta = limit;
            }

            this.cameraOffset[2] += delta;
            // Patching index 14 by the same amount gives what updateMatrix would produce, since
            // offset z enters only as a subtraction there.
            this.viewMatrix[14] -= delta;
         }
      } else if (this.cameraOffset[2] < 3407872) {
         int limit = 3407872 - this.cameraOffset[2];
         if (delta > limit) {
            delta = limit;
         }

         this.cameraOffset[2] += delta;
         this.viewMatrix[14] -= delta;
      }

      this.matrixDirty = true;
      this.uploadMatrix();
   }

   /**
    * Moves the focus point by delta and rebuilds through updateMatrix.
    */
   public final void translate(int[] delta) {
      this.focusPoint[0] += delta[0];
      this.focusPoint[1] += delta[1];
      this.focusPoint[2] += delta[2];
      this.updateMatrix();
      this.matrixDirty = true;
      this.uploadMatrix();
   }

   public final void setPosition(int[] pos) {
      this.focusPoint[0] = pos[0];
      this.focusPoint[1] = pos[1];
      this.focusPoint[2] = pos[2];
      this.updateMatrix();
      this.matrixDirty = true;
      this.uploadMatrix();
   }

   /**
    * Turns vec's x and z in place by yaw, using truncated fixed-point sine and cosine: x' = (x·cos
    * + z·sin) >> 16 and z' = (z·cos - x·sin) >> 16. y is unchanged.
    */
   public final void rotateVector(int[] vec) {
      Pair sinCos = new Pair();
      BlockCoder.fillSinCos(this.yaw, sinCos);
      long cos = sinCos.second >> 14;
      long sin = sinCos.first >> 14;
      long rx = vec[0] * cos + vec[2] * sin;
      long rz = cos * vec[2] - vec[0] * sin;
      vec[0] = (int)(rx >> 16);
      vec[2] = (int)(rz >> 16);
   }
}
