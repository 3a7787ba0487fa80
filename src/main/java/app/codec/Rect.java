/*
 * Four int edges; copyFrom copies values, so the two rects stay independent.
 */
package app.codec;

public final class Rect {
   int left;
   int top;
   int right;
   int bottom;

   public final void copyFrom(Rect other) {
      this.left = other.left;
      this.top = other.top;
      this.right = other.right;
      this.bottom = other.bottom;
   }
}
