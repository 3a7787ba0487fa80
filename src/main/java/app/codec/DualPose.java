/*
 * Pairs two preallocated three-int vectors; holds state only.
 */
package app.codec;

final class DualPose {
   Vec3 primary = new Vec3();
   Vec3 secondary = new Vec3();
}
