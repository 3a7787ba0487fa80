/*
 * Plain holder of an offset, a count and a short index buffer.
 */
package app.render.data;

import java.nio.ShortBuffer;

public final class IndexRange {
	public int offset;
	public int count;
	public ShortBuffer indices;
}
