/*
 * Collects a model's float attribute buffers, integer buffer ids, bone data and an array of
 * IndexRange parts; the constructor sizes nameBytes at 128 and boneIds at 16, and everything else
 * starts null or zero.
 */
package app.render.data;

import java.nio.FloatBuffer;

public final class ModelData {
	public FloatBuffer vertexBuffer;
	public FloatBuffer colorBuffer;
	public FloatBuffer normalBuffer;
	public FloatBuffer texCoordBuffer;
	public FloatBuffer envTexCoordBuffer;
	public FloatBuffer scaledVertexBuffer;
	public IndexRange[] parts;
	public int partCount;
	public int boneCount;
	public int vertexBufferId;
	public int colorBufferId;
	public int texCoordBufferId;
	public int normalBufferId;
	public byte[] nameBytes;
	public int[] boneIndices;
	public int scaledVertexBufferId;
	public int[] boneIds;
	public int envTexCoordBufferId;

	public ModelData() {
		this.nameBytes = new byte[128];
		this.boneIds = new int[16];
	}
}
