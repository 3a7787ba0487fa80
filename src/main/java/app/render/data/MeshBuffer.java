/*
 * Loads an indexed mesh from a DataReader into direct, native-order buffers and submits it through
 * the renderer's GL10 client arrays. load must run before draw, because draw reads the buffers it
 * fills. A mode of 2 means a four-component colour array; any other mode gets a two-component
 * texture-coordinate array, and draw renders only modes 2, 3 and 4.
 */
package app.render.data;

import app.archive.DataReader;
import app.render.GlRenderer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class MeshBuffer {
	public IntBuffer vertexBuffer = null;
	IntBuffer colorBuffer = null;
	IntBuffer texCoordBuffer = null;
	ShortBuffer indexBuffer = null;
	int vertexCount;
	public int indexCount;
	public int mode;

	public final void draw(GlRenderer renderer) {
		// Mode 2 turns texturing off for the colour pass and back on afterwards; modes 3 and 4 use
		// the texture array with colours disabled; any other mode draws nothing.
		switch (this.mode) {
			case 2:
				renderer.gl10.glEnableClientState(32884);
				renderer.gl10.glEnableClientState(32886);
				renderer.gl10.glDisable(3553);
				renderer.gl10.glDisableClientState(32888);
				renderer.gl10.glDisableClientState(32885);
				// Positions go back to 0 because put() during load left them at the end, and GL
				// reads from the current position.
				this.vertexBuffer.position(0);
				this.colorBuffer.position(0);
				this.indexBuffer.position(0);
				renderer.gl10.glVertexPointer(3, 5132, 0, this.vertexBuffer);
				renderer.gl10.glColorPointer(4, 5132, 0, this.colorBuffer);
				renderer.gl10.glDrawElements(4, this.indexCount, 5123, this.indexBuffer);
				renderer.gl10.glEnable(3553);
				break;
			case 3:
			case 4:
				renderer.gl10.glEnableClientState(32884);
				renderer.gl10.glEnableClientState(32888);
				renderer.gl10.glDisableClientState(32885);
				renderer.gl10.glDisableClientState(32886);
				this.vertexBuffer.position(0);
				this.texCoordBuffer.position(0);
				this.indexBuffer.position(0);
				renderer.gl10.glVertexPointer(3, 5132, 0, this.vertexBuffer);
				renderer.gl10.glTexCoordPointer(2, 5132, 0, this.texCoordBuffer);
				renderer.gl10.glDrawElements(4, this.indexCount, 5123, this.indexBuffer);
		}

	}

	/**
	 * Reads in fixed order: vertex count, mode, 3 ints per vertex of positions, then 4 per vertex
	 * of colours when mode is 2 or 2 per vertex of texture coordinates otherwise, then the index
	 * count and that many shorts. With vertexCount 4 this gives a 48-byte position buffer and a
	 * 64-byte colour or 32-byte texture buffer.
	 */
	public final void load(DataReader input) {
		this.vertexCount = input.readInt();
		this.mode = input.readInt();
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 3);
		// The order is set before asIntBuffer because a view keeps the byte order its buffer had
		// when the view was made.
		byteBuffer.order(ByteOrder.nativeOrder());
		int[] values = new int[this.vertexCount * 4 * 4];
		input.readInts(values, this.vertexCount * 3);
		this.vertexBuffer = byteBuffer.asIntBuffer();
		this.vertexBuffer.put(values, 0, this.vertexCount * 3);
		if (this.mode == 2) {
			byteBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			input.readInts(values, this.vertexCount * 4);
			this.colorBuffer = byteBuffer.asIntBuffer();
			this.colorBuffer.put(values, 0, this.vertexCount * 4);
		} else {
			byteBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 2);
			byteBuffer.order(ByteOrder.nativeOrder());
			input.readInts(values, this.vertexCount * 2);
			this.texCoordBuffer = byteBuffer.asIntBuffer();
			this.texCoordBuffer.put(values, 0, this.vertexCount * 2);
		}

		this.indexCount = input.readInt();
		short[] indices = new short[this.indexCount];
		byteBuffer = ByteBuffer.allocateDirect(this.indexCount * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		input.readShorts(indices, this.indexCount);
		this.indexBuffer = byteBuffer.asShortBuffer();
		this.indexBuffer.put(indices, 0, this.indexCount);
	}
}
