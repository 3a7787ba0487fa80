package app.render.data;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Plain holder. The constructor preallocates dataBytes (128), boneIds (16) and boneCounts (3).
 */
public final class VertexData {
	public FloatBuffer positions;
	public FloatBuffer normals;
	public FloatBuffer uvs;
	public FloatBuffer tangents;
	public ShortBuffer indices;
	public int vertexCount;
	public int indexCount;
	public int partCount;
	public boolean visible;
	public int flags;
	public int type;
	public int width;
	public int height;
	public int stride;
	public byte[] dataBytes;
	public int[] boneIds;
	public int[] boneCounts;

	public VertexData() {
		this.dataBytes = new byte[128];
		this.boneIds = new int[16];
		this.boneCounts = new int[3];
	}
}
