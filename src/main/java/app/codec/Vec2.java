/*
 * Two public ints; loadFrom reads elements 0 and 1, so it needs an array of two or more.
 */
package app.codec;

public final class Vec2 {
   public int x;
   public int y;

   public final void copyFrom(Vec2 other) {
      this.x = other.x;
      this.y = other.y;
   }

   public final void loadFrom(int[] values) {
      this.x = values[0];
      this.y = values[1];
   }
}
