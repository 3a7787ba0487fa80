/*
 * Holds x, y and z ints with no behaviour.
 */
package app.codec;

final class Point3 {
   int x;
   int y;
   int z;
}
