package app.render.data;

import java.nio.FloatBuffer;

/**
 * Plain holder. The constructor preallocates nameBytes (128 bytes) and boneIds (16 slots). Every
 * buffer starts null.
 */
public final class ModelData {
	public FloatBuffer vertexBuffer;
	public FloatBuffer normalBuffer;
	public FloatBuffer uvBuffer;
	public FloatBuffer tangentBuffer;
	public FloatBuffer weightBuffer;
	public FloatBuffer colorBuffer;
	public IndexRange[] parts;
	public int indexCount;
	public int boneCount;
	public int flags;
	public int type;
	public int width;
	public int height;
	public byte[] nameBytes;
	public int[] boneIndices;
	public int boneTotal;
	public int[] boneIds;
	public int radius;

	public ModelData() {
		this.nameBytes = new byte[128];
		this.boneIds = new int[16];
	}
}
