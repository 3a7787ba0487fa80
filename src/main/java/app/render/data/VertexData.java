/*
 * Holds one mesh's float position, colour and texture-coordinate buffers, a short index buffer,
 * counts, integer buffer ids, a radius and a stride, with no behaviour of its own.
 */
package app.render.data;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Plain holder. The constructor preallocates dataBytes (128), boneIds (16) and center (3).
 */
public final class VertexData {
	public FloatBuffer positions;
	public FloatBuffer colors;
	public FloatBuffer uvs;
	public FloatBuffer texCoords;
	public ShortBuffer indices;
	public int vertexCount;
	public int radius;
	public int indexCount;
	public boolean visible;
	public int positionBufferId;
	public int colorBufferId;
	public int texCoordBufferId;
	public int indexBufferId;
	public int stride;
	public byte[] dataBytes;
	public int[] boneIds;
	public int[] center;

	public VertexData() {
		this.dataBytes = new byte[128];
		this.boneIds = new int[16];
		this.center = new int[3];
	}
}
