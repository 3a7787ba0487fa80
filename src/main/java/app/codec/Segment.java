/*
 * Two preallocated points; copyFrom copies both by value.
 */
package app.codec;

final class Segment {
   Vec2 start = new Vec2();
   Vec2 end = new Vec2();

   public final void copyFrom(Segment other) {
      this.start.copyFrom(other.start);
      this.end.copyFrom(other.end);
   }
}
