/*
 * Mutable pair of integer coordinates with no behaviour.
 */
package app.render.data;

public final class Point {
	public int x;
	public int y;
}
