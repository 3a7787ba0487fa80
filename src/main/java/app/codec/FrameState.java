/*
 * Holds four edges, depth, flags, an origin point and a segment.
 */
package app.codec;

final class FrameState {
   int left;
   int top;
   int right;
   int bottom;
   int depth;
   int flags;
   Vec2 origin = new Vec2();
   Segment edge = new Segment();
}
