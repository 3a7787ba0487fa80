/*
 * Holds two entries, an x range and a count; no behaviour.
 */
package app.codec;

final class Bounds {
   Entry start = new Entry();
   Entry end = new Entry();
   int minX;
   int maxX;
   int count;
}
