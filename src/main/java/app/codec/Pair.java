/*
 * Two public ints; Camera reads first as sine and second as cosine.
 */
package app.codec;

public final class Pair {
   public int first;
   public int second;
}
