package app.codec;

/**
 * Holds 16.16-style vector state with its previous values; all vector and array fields are
 * allocated up front.
 */
public final class RenderSnapshot {
   public Vec3 pos = new Vec3();
   public Vec3 vel = new Vec3();
   public Vec3 rot = new Vec3();
   public Vec3 scale = new Vec3();
   public Vec3 center = new Vec3();
   public int angle;
   public int speed;
   public int height;
   public byte mode;
   public byte flags;
   public int[] angles = new int[2];
   public short[] shortsA = new short[2];
   public short[] shortsB = new short[2];
   public short shortA;
   public short shortB;
   public byte byteA;
   public byte byteB;
   public byte byteC;
   public byte byteD;
   public short shortC;
   public short shortD;
   public Vec3 prevPos = new Vec3();
   public Vec3 prevVel = new Vec3();
   public Vec3 prevRot = new Vec3();
   public Vec3 prevScale = new Vec3();
   public Vec3 prevCenter = new Vec3();
   public Vec3 prevExtra = new Vec3();
   public int extraA;
   public int extraB;
   public int extraC;
   public short extraShort;
   public int extraInt;

   /**
    * Copies values into this object's existing Vec3 instances and arrays rather than taking the
    * other object's references, so later edits to either side stay separate. Both snapshots'
    * arrays need at least two elements.
    */
   public final void copyFrom(RenderSnapshot other) {
      this.pos.copyFrom(other.pos);
      this.vel.copyFrom(other.vel);
      this.rot.copyFrom(other.rot);
      this.scale.copyFrom(other.scale);
      this.center.copyFrom(other.center);
      this.angle = other.angle;
      this.speed = other.speed;
      this.height = other.height;
      this.mode = other.mode;
      this.flags = other.flags;
      this.angles[0] = other.angles[0];
      this.angles[1] = other.angles[1];
      this.shortsA[0] = other.shortsA[0];
      this.shortsA[1] = other.shortsA[1];
      this.shortsB[0] = other.shortsB[0];
      this.shortsB[1] = other.shortsB[1];
      this.shortB = other.shortB;
      this.byteA = other.byteA;
      this.byteB = other.byteB;
      this.byteC = other.byteC;
      this.byteD = other.byteD;
      this.shortC = other.shortC;
      this.shortD = other.shortD;
      this.prevPos.copyFrom(other.prevPos);
      this.prevVel.copyFrom(other.prevVel);
      this.prevRot.copyFrom(other.prevRot);
      this.prevScale.copyFrom(other.prevScale);
      this.prevCenter.copyFrom(other.prevCenter);
      this.prevExtra.copyFrom(other.prevExtra);
      this.extraA = other.extraA;
      this.extraB = other.extraB;
      this.extraC = other.extraC;
      this.extraShort = other.extraShort;
      this.extraInt = other.extraInt;
   }
}
