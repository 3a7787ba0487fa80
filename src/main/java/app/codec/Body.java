/*
 * Holds an id, a type and three preallocated 2D vectors; copyFrom copies values into this body's
 * own vectors, so a copy shares no vector objects.
 */
package app.codec;

public final class Body {
   public int id;
   public int type;
   public Vec2 position = new Vec2();
   public Vec2 velocity = new Vec2();
   public Vec2 acceleration = new Vec2();

   public final void copyFrom(Body other) {
      this.id = other.id;
      this.type = other.type;
      this.position.copyFrom(other.position);
      this.velocity.copyFrom(other.velocity);
      this.acceleration.copyFrom(other.acceleration);
   }
}
