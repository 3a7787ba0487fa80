/*
 * Pairs a preallocated 2D position with an int index; holds state only.
 */
package app.codec;

final class Entry {
   Vec2 position = new Vec2();
   int index;
}
