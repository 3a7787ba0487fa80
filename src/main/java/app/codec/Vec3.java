/*
 * Three public ints with value copy and stream I/O. readFrom and writeTo both use x, y, z order,
 * so they round-trip.
 */
package app.codec;

import app.archive.DataReader;

public final class Vec3 {
   public int x;
   public int y;
   public int z;

   public final void readFrom(DataReader in) {
      this.x = in.readInt();
      this.y = in.readInt();
      this.z = in.readInt();
   }

   public final void writeTo(DataReader out) {
      out.writeInt(this.x);
      out.writeInt(this.y);
      out.writeInt(this.z);
   }

   public final void copyFrom(Vec3 other) {
      this.x = other.x;
      this.y = other.y;
      this.z = other.z;
   }
}
