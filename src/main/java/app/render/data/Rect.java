/*
 * Mutable integer rectangle given by four edges; copyFrom overwrites its edges with another's.
 */
package app.render.data;

public final class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public final void copyFrom(Rect other) {
		left = other.left;
		top = other.top;
		right = other.right;
		bottom = other.bottom;
	}
}
