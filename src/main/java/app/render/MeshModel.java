/*
 * Loads a textured mesh from a DataReader and draws it with OpenGL ES 1.x, culling each vertex
 * batch against the camera frustum. initialize must run before load, because load needs the
 * renderer to resolve texture names and checks gl11 and useVbo to decide whether to upload buffer
 * objects. load fills the textures array and the per-group batches array, turning fixed-point
 * positions, colours and texture coordinates into direct float buffers. draw then walks the
 * groups, binding one texture per group and issuing one indexed triangle draw per visible batch.
 * release deletes any buffer objects and calls tryRemove on the textures.
 */
package app.render;

import app.archive.DataReader;
import app.render.data.SpriteFrame;
import app.render.data.VertexData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class MeshModel {
	public GlRenderer	context;
	GL10 gl;
	GL11 gl11;
	
	int stateFlags=0;
	public int renderFlags=0;
	
	/**
	 * When set, the next draw rebuilds the six frustum planes from its camera argument and
	 * recomputes every batch's visible flag. draw clears it, so the caller must set it again
	 * whenever the camera matrix changes; until then the stored visibility is reused.
	 */
	public boolean	planesDirty;
	
	byte header[] = new byte[0x80];
	
	SpriteFrame []models = null;
	VertexData	batches[][] = null;
	public TextureImage textures[];
	
	String basePath, fileSuffix;
	
	int texCount = 0;
	int version = 257;
	
	int groups;
	
	/**
	 * Set by initialize when a GL11 interface exists and cleared by load if a buffer upload
	 * reports a GL error. load, draw and release all branch on it, so it has to stay the same
	 * between load and release.
	 */
	boolean useVbo=false;
	
	/**
	 * Frustum planes stored as (a, b, c, d), with ax+by+cz+d non-negative on the inside. They
	 * persist between draws and are rewritten only when planesDirty is set.
	 */
	double genPlaneL[] = new double[4];
	double genPlaneR[] = new double[4];
	double genPlaneB[] = new double[4];
	double genPlaneT[] = new double[4];
	double genPlaneF[] = new double[4];
	double genPlaneN[] = new double[4];

	/**
	 * Number of batches in each group, read from the stream. It sizes each row of batches and
	 * bounds every loop over them.
	 */
	int []objCounts = null;

    /**
     * Scratch byte buffers for the batch being loaded. Each batch gets fresh ones and keeps only
     * the float views made from them.
     */
    ByteBuffer vbb, col, text;
	
	/**
	 * Scales the whole plane by 1/|(a,b,c)| so that evaluating it at a point gives a true signed
	 * distance, which the culling test compares with a radius. For example, (0, 0, 2, 4) becomes
	 * (0, 0, 1, 2), and a zero normal leaves the plane unchanged.
	 */
	private static void normalizePlane(double []plane) 
	{
		double mag = (double) Math.sqrt(plane[0] * plane[0] + plane[1] * plane[1] + plane[2] * plane[2]);
		
		if (mag != 0) {
			mag = 1.0f / mag;
			plane[0] *= mag;
			plane[1] *= mag;
			plane[2] *= mag;
			plane[3] *= mag;
		}
	}
	
	/**
	 * Reads the stream in this order: version, 128 header bytes, texture count, one SpriteFrame
	 * record per texture, group count, then for each group a batch count followed by its batches.
	 * Always returns 0.
	 */
	public final int load(DataReader dataReader) 
	{		
		int i;
		version = dataReader.readInt();
		
		dataReader.readBytes(header, 0x80);

		texCount = dataReader.readInt();

		models = new SpriteFrame[texCount];
		textures = new TextureImage[texCount];

		for (i = 0; i < texCount; i++) 
		{
			models[i] = new SpriteFrame();
			models[i].readFrom(dataReader);
					
			textures[i] = null;
			
			int len;
			// The texture name is the SpriteFrame's bytes up to the first zero, at most 128 bytes.
			// A name that fills all 128 bytes has no terminator and is taken whole.
			for( len = 0 ; len < 0x80; len ++)
			{
				if(models[i].dataI[len] == 0)
					break;
			}
			
			String tname = new String(models[i].dataI, 0, len);
			// Textures are looked up through the renderer using the base path and suffix passed to
			// initialize.
			textures[i] = context.getTexture(tname, this.basePath, this.fileSuffix);
		}
		
			
		groups = dataReader.readInt();
		objCounts = new int[groups]; // obj count
		batches = new VertexData[groups][];

		for (int p = 0; p < groups; p++) 
		{
			objCounts[p] = dataReader.readInt();
			batches[p] = new VertexData[objCounts[p]];

			for (i = 0; i < objCounts[p]; i++) {
				batches[p][i] = new VertexData();
				
				VertexData dst = batches[p][i];

				// Each batch holds 128 bytes, 16 bone ids, 3 centre ints, radius, vertex count and
				// stride, then stride vertices of 9 ints each.
				dataReader.readBytes(dst.dataBytes, 0x80);
				dataReader.readInts(dst.boneIds, 0x10);
				dataReader.readInts(dst.center, 0x3);

				// The stored centre is remapped and scaled the same way as positions below: (a, b, c)
				// becomes (a, c, -b) times 58254/65536. This keeps the culling sphere in the same
				// space as the vertices.
				int temp = (int) (((long) dst.center[1]) * 58254 >> 16);
				dst.center[0] = (int) (((long) dst.center[0]) * 58254 >> 16);
				dst.center[1] = (int) (((long) dst.center[2]) * 58254 >> 16);
				dst.center[2] = -temp;

				dst.radius = dataReader.readInt();
				dst.vertexCount = dataReader.readInt();
				dst.stride = dataReader.readInt();

				// Each vertex is 9 ints (3 position, 4 colour, 2 texture coordinate), read as
				// 16.16 fixed point. With stride 100 this reads 900 ints.
				int vertexData[] = new int[dst.stride * 9];
				
				dataReader.readInts(vertexData, vertexData.length);
			 
		        vbb = ByteBuffer.allocateDirect(dst.stride * 4 * 3); // 3 floats per vertex
		        col = ByteBuffer.allocateDirect(dst.stride * 4 * 4); // 4 floats per color
		        text = ByteBuffer.allocateDirect(dst.stride * 4 * 2); // 2 floats per texcoord

		        vbb.order(ByteOrder.nativeOrder());
		        col.order(ByteOrder.nativeOrder());
		        text.order(ByteOrder.nativeOrder());
		        
				dst.positions = vbb.asFloatBuffer();
				dst.uvs = null;
				dst.colors = col.asFloatBuffer();
				dst.texCoords = text.asFloatBuffer();

				// pos advances through vertexData 9 ints per vertex. The local col array declared
				// next shadows the col ByteBuffer field for the rest of this loop body.
				int pos = 0;
				
				int[] col = {65535, 65535, 65535, 65535};
				int[] vertices = new int[3];
				int[] tc = new int[2];

				float []vF = new float[4];
				float []tF = new float[2];
				float []cF = new float[4];

				for (int j = 0; j < dst.stride; j++) 
				{
					// The long cast keeps the multiply by 58254 from overflowing int before the
					// shift. Dividing by 65536 below then turns the fixed-point result into a
					// float.
					vertices[0] = (int) (((long)vertexData[pos + 0]) * 58254 >> 16);
					vertices[1] = (int) (((long)vertexData[pos + 2]) * 58254 >> 16);
					vertices[2] = -(int) (((long)vertexData[pos + 1]) * 58254 >> 16);

					for (int k = 0; k < 3; k++) {
						vF[k] = vertices[k] * (1f / 65536f);

					}
					 
					dst.positions.put(vF, 0, 3);

					pos += 3;
					
										
					col[0] = vertexData[pos + 0];
					col[1] = vertexData[pos + 1];
					col[2] = vertexData[pos + 2];
					col[3] = vertexData[pos + 3];
					// Alpha is always forced to 65535, about 0.99998 after scaling, so the fourth
					// stored colour value is read but not used.
					col[3] = 65536 - 1;

					for (int k = 0; k < 4; k++) {
						cF[k] = col[k] * (1f / 65536f);
					}

					dst.colors.put(cF, 0, 4);

					pos += 4;

					tc[0] = vertexData[pos + 0];
					tc[1] = vertexData[pos + 1];

					for (int k = 0; k < 2; k++) {
						tF[k] = tc[k] * (1f / 65536f);
					}
					dst.texCoords.put(tF, 0, 2);
					pos += 2;
				}
				
				int []tObj = new int[2];
				// Each batch gets three array buffers uploaded from its float buffers. position(0)
				// rewinds each buffer, since the puts above left it at its end, so the upload
				// reads from the start.
				if(useVbo)
				{
					gl11.glGenBuffers(1, tObj, 0);
					dst.positionBufferId = tObj[0];
					dst.positions.position(0);

					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, dst.positionBufferId);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER, dst.stride * 3 * 4, dst.positions, GL11.GL_STATIC_DRAW);		
					
					gl11.glGenBuffers(1, tObj, 0);
					dst.colorBufferId = tObj[0];
					dst.colors.position(0);
					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, dst.colorBufferId);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER, dst.stride * 4 * 4, dst.colors, GL11.GL_STATIC_DRAW);
	
					gl11.glGenBuffers(1, tObj, 0);
					dst.texCoordBufferId = tObj[0];
					dst.texCoords.position(0);
					
					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, dst.texCoordBufferId);
					gl11.glBufferData(GL11.GL_ARRAY_BUFFER, dst.stride * 2 * 4, dst.texCoords, GL11.GL_STATIC_DRAW);
					
					// One error check covers all three uploads. On error it deletes the buffers of
					// every batch loaded so far, meaning all batches of earlier groups and batches
					// 0 through i of the current group. It then falls back to client-side arrays
					// for this batch and all later ones.
					int errorCheck = gl11.glGetError();
					if (errorCheck != GL11.GL_NO_ERROR) {
	
						for (int m = 0; m <= p; m++) {
							for (int n = 0; n < (m < p ? objCounts[m] : i + 1); n++) {
	
								tObj[0] = batches[m][n].positionBufferId;
								gl11.glDeleteBuffers(1, tObj, 0);
	
								tObj[0] = batches[m][n].colorBufferId;
								gl11.glDeleteBuffers(1, tObj, 0);
	
								tObj[0] = batches[m][n].texCoordBufferId;
								gl11.glDeleteBuffers(1, tObj, 0);
	
								tObj[0] = batches[m][n].indexBufferId;
								gl11.glDeleteBuffers(1, tObj, 0);
							}
						}
						useVbo = false;
					}
	
					// Unbinding here means later client-array pointer calls are not read as
					// offsets into this buffer.
					gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				
				}
				
				// Index data follows the vertex data: the index count, a second int that sizes the
				// byte buffer, then indexCount shorts.
				dst.indexCount = dataReader.readInt();
				int indCount = dataReader.readInt();

				// The buffer is indexCount * indCount bytes but holds indexCount shorts. If indCount
				// is below 2, put overflows.
				ByteBuffer ibb = ByteBuffer.allocateDirect(dst.indexCount * indCount);
				ibb.order(ByteOrder.nativeOrder());
				dst.indices = ibb.asShortBuffer();
		        ibb.position(0);
		        
				for (int x = 0; x < dst.indexCount; x++) {
					dst.indices.put( dataReader.readShort());
				}
				ibb.position(0);

				if(useVbo)
				{
					gl11.glGenBuffers(1, tObj, 0);
					dst.indexBufferId = tObj[0];
					gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, dst.indexBufferId);
					
					// The puts left the short view at its end, so it is rewound before upload;
					// draw rewinds it again on the client-array path.
					dst.indices.position(0);
					// The byte size is indexCount * 2 because the indices are unsigned shorts,
					// matching GL_UNSIGNED_SHORT in draw.
					gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, dst.indexCount * 2,
					dst.indices, GL11.GL_STATIC_DRAW);
					gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
				}
				
			}

		}

		System.out.println("Using VBO"+ useVbo);

		return 0;
	}	
	
	/**
	 * When VBOs are in use, deletes four buffer objects per batch. It then calls tryRemove on
	 * every texture and drops the array reference only when that call returns true.
	 */
	public final void release()
	{
		if (useVbo) {
			int buffers[] = new int[2];

			for (int p = 0; p < groups; p++) {
				for (int i = 0; i < objCounts[p]; i++) {

					buffers[0] = batches[p][i].positionBufferId;
					gl11.glDeleteBuffers(1, buffers, 0);

					buffers[0] = batches[p][i].colorBufferId;
					gl11.glDeleteBuffers(1, buffers, 0);

					buffers[0] = batches[p][i].texCoordBufferId;
					gl11.glDeleteBuffers(1, buffers, 0);

					buffers[0] = batches[p][i].indexBufferId;
					gl11.glDeleteBuffers(1, buffers, 0);
				}
			}
		}
		
		for (int i = 0; i < texCount; i++) {
			if(textures[i] != null)
			{
				if(textures[i].tryRemove())
					textures[i] = null;
			}
				
		}
	}

	/**
	 * Must be called before load. It caches the GL interfaces from the renderer and turns VBO use
	 * on whenever a GL11 interface is available.
	 */
	public final void initialize(GlRenderer context, String basePath, String fileSuffix)
	{
		this.context = context;
		gl = this.context.gl10;
		gl11 = this.context.gl11;
		
		if(gl11 != null)
			useVbo = true;
		
		this.basePath = basePath;
		this.fileSuffix = fileSuffix;
	}
	
	/**
	 * camera is read as a 16-element column-major combined matrix. Each plane is its fourth row
	 * plus or minus one of the first three rows.
	 */
	public final void draw(double camera[])
	{
		if (planesDirty) 
		{
			genPlaneL[0] = camera[3] + camera[0x00];
			genPlaneL[1] = camera[7] + camera[0x04];
			genPlaneL[2] = camera[11] + camera[0x08];
			genPlaneL[3] = camera[15] + camera[0x0C];
			
			genPlaneR[0] = camera[3] - camera[0x00];
			genPlaneR[1] = camera[7] - camera[0x04];
			genPlaneR[2] = camera[11] - camera[0x08];
			genPlaneR[3] = camera[15] - camera[0x0C];
			
			genPlaneB[0] = camera[3] - camera[0x01];
			genPlaneB[1] = camera[7] - camera[0x05];
			genPlaneB[2] = camera[11] - camera[0x09];
			genPlaneB[3] = camera[15] - camera[0x0D];
			
			genPlaneT[0] = camera[3] + camera[0x01];
			genPlaneT[1] = camera[7] + camera[0x05];
			genPlaneT[2] = camera[11] + camera[0x09];
			genPlaneT[3] = camera[15] + camera[0x0D];
			
			genPlaneN[0] = camera[3] + camera[0x02];
			genPlaneN[1] = camera[7] + camera[0x06];
			genPlaneN[2] = camera[11] + camera[0x0A];
			genPlaneN[3] = camera[15] + camera[0x0E];
			
			genPlaneF[0] = camera[3] - camera[0x02];
			genPlaneF[1] = camera[7] - camera[0x06];
			genPlaneF[2] = camera[11] - camera[0x0A];
			genPlaneF[3] = camera[15] - camera[0x0E];
			
			normalizePlane(genPlaneN);
			normalizePlane(genPlaneF);
			normalizePlane(genPlaneL);
			normalizePlane(genPlaneR);
			normalizePlane(genPlaneB);
			normalizePlane(genPlaneT);

		}

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// GL_MODULATE multiplies each texel by the interpolated vertex colour, so the loaded
		// colours tint the texture.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		gl.glDisable(GL10.GL_LIGHTING);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		// Group p is drawn with textures[p], and a group whose texture is null is skipped together
		// with all of its batches.
		for (int p = 0; p < groups; p++) 
		{

			TextureImage cTex = textures[p];
			
			if(cTex == null) {
				continue;
			}
			
			context.bindTexture(cTex);

			// Blending is chosen per group from the texture: alpha textures blend with source
			// alpha, and all others are drawn opaque.
			if(cTex.hasAlpha)
			{
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			else
			{
				gl.glDisable(GL10.GL_BLEND);
			}

			for (int i = 0; i < objCounts[p]; i++) 
			{
				VertexData batch = batches[p][i];

				if (planesDirty) 
				{
					int cen [] =  batch.center;
					
					int cr = batch.radius;
					// For example, a radius of 65536 becomes 69632, or 1.0625 after scaling, which
					// widens the sphere so that borderline batches are kept.
					cr += (cr >> 4);// enlarge the radius by 1/16
					double centerPoint[] = new double[3];
					
					final double mult = 1.0f/ 65536.0f;

					double rad = cr * mult;

					for(int t = 0; t < 3; t ++)
					{
						centerPoint[t] = cen[t] * mult;
					}
									
					boolean isVisible = true;

					// The do-while(false) runs once and lets break exit at the first plane the
					// sphere lies wholly outside, that is, where its signed distance is below
					// -rad. With rad 1.0625, a distance of -1.2 culls the batch and -1.0 does not.
					do
					{
						double dis = genPlaneL[0]*centerPoint[0] + genPlaneL[1]*centerPoint[1] + genPlaneL[2]*centerPoint[2] + genPlaneL[3];

						if (dis < -rad) {
							isVisible = false;
							break;
						}

						dis = genPlaneR[0]*centerPoint[0] + genPlaneR[1]*centerPoint[1] + genPlaneR[2]*centerPoint[2] + genPlaneR[3];

						if (dis < -rad) {
							isVisible = false;
							break;
						}

						dis = genPlaneB[0]*centerPoint[0] + genPlaneB[1]*centerPoint[1] + genPlaneB[2]*centerPoint[2] + genPlaneB[3];

						if (dis < -rad) {
							isVisible = false;
							break;
						}

						dis = genPlaneT[0]*centerPoint[0] + genPlaneT[1]*centerPoint[1] + genPlaneT[2]*centerPoint[2] + genPlaneT[3];

						if (dis < -rad) {
							isVisible = false;
							break;
						}

						dis = genPlaneN[0]*centerPoint[0] + genPlaneN[1]*centerPoint[1] + genPlaneN[2]*centerPoint[2] + genPlaneN[3];

						if (dis < -rad) {
							isVisible = false;
							break;
						}

						dis = genPlaneF[0]*centerPoint[0] + genPlaneF[1]*centerPoint[1] + genPlaneF[2]*centerPoint[2] + genPlaneF[3];

						if (dis < -rad) {
							isVisible = false;
							break;
						}	
					
					}
					while(false);
					// The result is stored on the batch so that frames without planesDirty reuse
					// it.
					batch.visible = isVisible;
				}

				if (batch.visible) 
				{

					// With VBOs bound, the pointer calls take byte offsets into the bound buffer,
					// so 0 means the start of each batch's buffer.
					if(useVbo)
					{
						
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, batch.positionBufferId);
						gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, batch.colorBufferId);

						gl11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
						
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, batch.texCoordBufferId);
						gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

						gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, batch.indexBufferId);
						gl11.glDrawElements(GL10.GL_TRIANGLES, batch.indexCount, GL10.GL_UNSIGNED_SHORT, 0);
					}
					else
					{
					
						// The client-array path rewinds every buffer first, because GL reads from
						// each buffer's current position.
						batch.positions.position(0);
						batch.colors.position(0);
						batch.texCoords.position(0);
						
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, batch.positions);
						gl.glColorPointer(4, GL10.GL_FLOAT, 0,  batch.colors);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, batch.texCoords);
						batch.indices.position(0);
						gl.glDrawElements(GL10.GL_TRIANGLES, batch.indexCount, GL10.GL_UNSIGNED_SHORT, batch.indices);	
					}
				}
			}
		}

		// Unbinding both targets leaves no buffer bound for other code that passes client-side
		// arrays.
		if (useVbo) {
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}

		// Clearing the flag here makes later draws reuse each batch's visible flag until the
		// caller sets planesDirty again.
		planesDirty = false;
		
	}
}
