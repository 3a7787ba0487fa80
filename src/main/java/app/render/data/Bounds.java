/*
 * Reads four ints from a DataReader as left, top, right and bottom, in that order.
 */
package app.render.data;

import app.archive.DataReader;

public final class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public final void readFrom(DataReader input) {
		left = input.readInt();
		top = input.readInt();
		right = input.readInt();
		bottom = input.readInt();
	}
}
