/*
 * Holds a byte kind, short flags, an int value and two shorts.
 */
package app.codec;

final class PackedHeader {
   byte kind;
   short flags;
   int value;
   short low;
   short high;
}
