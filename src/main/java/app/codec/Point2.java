/*
 * Holds an x and y int pair with no behaviour.
 */
package app.codec;

final class Point2 {
   int x;
   int y;
}
