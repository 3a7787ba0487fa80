/*
 * Plain holder for six integer position, size and offset values.
 */
package app.render.data;

public final class Metrics {
	public int left;
	public int top;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
}
