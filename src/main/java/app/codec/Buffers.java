/*
 * Holds a two-int array and a sixteen-int array, both preallocated.
 */
package app.codec;

public final class Buffers {
   public int[] indices = new int[2];
   public int[] values = new int[16];
}
