/*
 * Builds, once in the constructor, the geometry of an open-ended box in OpenGL ES fixed point,
 * then draws it with one texture per side. The box is four walls around a width-by-height
 * rectangle centred on the origin, plus a lid and a floor. Each wall, the lid and the floor get
 * their own index list. All six lists read one shared vertex array and one shared
 * texture-coordinate array. The faces array must be filled by the caller before uploadAll or draw.
 * draw rewinds every buffer and issues six indexed triangle draws.
 */
package app.codec;

import app.render.GlRenderer;
import app.render.TextureImage;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class BoxRenderer {
   public int drawIndex;
   public TextureImage[] faces;
   GlRenderer renderer;
   int width;
   int height;
   int depth;
   int vertexCount;
   int indexCount;
   /**
    * Three GL_FIXED ints per vertex: x, vertical, then the third axis. Capacity is 36 vertices;
    * with one division per side the constructor fills 24.
    */
   IntBuffer vertices;
   /**
    * Two GL_FIXED texture coordinates per vertex, written in step with vertices so vertex n and uv
    * n match.
    */
   IntBuffer uvs;
   /**
    * One index list per strip: four walls, then lid, then floor. draw submits them in that order.
    */
   ShortBuffer[] indexBuffers;
   /**
    * Indices per strip: six per division, which is two triangles per quad.
    */
   int[] indexCounts;
   int[] scratch;
   int divX;
   int divY;
   int divZ;
   // texture slot bound for each index buffer when drawing
   static final int[] FACE_ORDER = new int[]{1, 0, 3, 2, 4, 5};

   public BoxRenderer(GlRenderer renderer, int width, int height, int depth, int top) {
      this.drawIndex = 0;
      this.divX = 1;
      this.divY = 1;
      this.divZ = 1;
      this.indexBuffers = new ShortBuffer[6];
      this.indexCounts = new int[6];
      this.scratch = new int[72];
      this.faces = new TextureImage[6];
      this.renderer = renderer;
      this.width = width;
      this.height = height;
      this.depth = depth;
      // The walls run from -width/2 to -width/2 + width, so an odd width such as 5 spans -2 to 3.
      int halfHeight = height / 2;
      int halfWidth = width / 2;
      this.vertexCount = 36;
      this.indexCount = 72;
      this.indexCounts[0] = this.divX * 6;
      this.indexCounts[1] = this.divY * 6;
      this.indexCounts[2] = this.divX * 6;
      this.indexCounts[3] = this.divY * 6;
      this.indexCounts[4] = this.divY * 6;
      this.indexCounts[5] = this.divY * 6;
      // 36 vertices × 3 ints × 4 bytes = 432 bytes; the uv buffer is 36 × 2 × 4 = 288 bytes.
      ByteBuffer vertexBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 3);
      ByteBuffer uvBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 2);

      ByteBuffer indexBuffer;
      for(int i = 0; i < 6; ++i) {
         indexBuffer = ByteBuffer.allocateDirect(this.indexCounts[i] * 2);
         // GL reads these buffers as raw memory, so they are direct and in native byte order.
         indexBuffer.order(ByteOrder.nativeOrder());
         this.indexBuffers[i] = indexBuffer.asShortBuffer();
      }

      vertexBuffer.order(ByteOrder.nativeOrder());
      uvBuffer.order(ByteOrder.nativeOrder());
      this.vertices = vertexBuffer.asIntBuffer();
      this.uvs = uvBuffer.asIntBuffer();
      int stepX = this.width / this.divX;
      int stepY = this.height / this.divY;
      int x = -halfWidth;
      int y = -halfHeight;
      // depth becomes the vertical GL coordinate. Every wall edge gets one vertex at top and one
      // at top + depth.
      int z = depth;
      int uAccum = 0;
      // With divX of 1, u goes from 0 to 65535, just under 1.0 in GL_FIXED.
      int uStep = 65535 / this.divX;
      int vStep = 65535 / this.divY;
      // With divY of 1 each strip has 4 vertices, a seed pair plus one pair per division. Strip
      // bases are therefore 0, 4, 8, 12, 16 and 20.
      int vertexStep = this.divY > 1 ? 6 : 4;
      float aspectRatio = (float)height / (float)width;
      // Seed pair of the first wall at corner (-halfWidth, -halfHeight): the bottom vertex first,
      // then the top, with v 0 and -65535.
      this.vertices.put(x);
      this.vertices.put(top);
      this.vertices.put(y);
      this.vertices.put(x);
      this.vertices.put(top + z);
      this.vertices.put(y);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(-65535);

      int col;
      int base;
      // Each step moves along x by stepX and appends a pair. Vertex 2c is the bottom of edge c and
      // 2c+1 its top.
      for(col = 0; col < this.divX; ++col) {
         x += stepX;
         uAccum += uStep;
         this.vertices.put(x);
         this.vertices.put(top);
         this.vertices.put(y);
         this.vertices.put(x);
         this.vertices.put(top + z);
         this.vertices.put(y);
         this.uvs.put(uAccum);
         this.uvs.put(0);
         this.uvs.put(uAccum);
         this.uvs.put(-65535);
      }

      // Quad c becomes triangles (2c, 2c+2, 2c+3) and (2c, 2c+3, 2c+1). For c = 0 that is 0,2,3
      // and 0,3,1.
      for(col = 0; col < this.divX; ++col) {
         this.indexBuffers[0].put((short)(col * 2 + 0));
         this.indexBuffers[0].put((short)(col * 2 + 2));
         this.indexBuffers[0].put((short)(col * 2 + 3));
         this.indexBuffers[0].put((short)(col * 2 + 0));
         this.indexBuffers[0].put((short)(col * 2 + 3));
         this.indexBuffers[0].put((short)(col * 2 + 1));
      }

      // The second wall starts at the far x corner and walks along the third axis; its vertex
      // indices start at base 4.
      base = 0 + vertexStep;
      uAccum = 0;
      this.vertices.put(x);
      this.vertices.put(top);
      this.vertices.put(y);
      this.vertices.put(x);
      this.vertices.put(top + z);
      this.vertices.put(y);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(-65535);

      int row;
      for(row = 0; row < this.divY; ++row) {
         y += stepY;
         uAccum += vStep;
         this.vertices.put(x);
         this.vertices.put(top);
         this.vertices.put(y);
         this.vertices.put(x);
         this.vertices.put(top + z);
         this.vertices.put(y);
         this.uvs.put(uAccum);
         this.uvs.put(0);
         this.uvs.put(uAccum);
         this.uvs.put(-65535);
      }

      for(row = 0; row < this.divY; ++row) {
         // The same quad pattern shifted by base; base 4 gives 4,6,7,4,7,5.
         this.indexBuffers[1].put((short)(row * 2 + 0 + base));
         this.indexBuffers[1].put((short)(row * 2 + 2 + base));
         this.indexBuffers[1].put((short)(row * 2 + 3 + base));
         this.indexBuffers[1].put((short)(row * 2 + 0 + base));
         this.indexBuffers[1].put((short)(row * 2 + 3 + base));
         this.indexBuffers[1].put((short)(row * 2 + 1 + base));
      }

      // The third wall walks back along x. uAccum is not reset first, so its u runs from 65535 to
      // 131070.
      base += vertexStep;
      this.vertices.put(x);
      this.vertices.put(top);
      this.vertices.put(y);
      this.vertices.put(x);
      this.vertices.put(top + z);
      this.vertices.put(y);
      this.uvs.put(uAccum);
      this.uvs.put(0);
      this.uvs.put(uAccum);
      this.uvs.put(-65535);

      for(col = 0; col < this.divX; ++col) {
         x -= stepX;
         uAccum += uStep;
         this.vertices.put(x);
         this.vertices.put(top);
         this.vertices.put(y);
         this.vertices.put(x);
         this.vertices.put(top + z);
         this.vertices.put(y);
         this.uvs.put(uAccum);
         this.uvs.put(0);
         this.uvs.put(uAccum);
         this.uvs.put(-65535);
      }

      for(col = 0; col < this.divX; ++col) {
         this.indexBuffers[2].put((short)(col * 2 + 0 + base));
         this.indexBuffers[2].put((short)(col * 2 + 2 + base));
         this.indexBuffers[2].put((short)(col * 2 + 3 + base));
         this.indexBuffers[2].put((short)(col * 2 + 0 + base));
         this.indexBuffers[2].put((short)(col * 2 + 3 + base));
         this.indexBuffers[2].put((short)(col * 2 + 1 + base));
      }

      base += vertexStep;
      // The fourth wall walks back along the third axis to the starting corner, closing the ring
      // of walls.
      uAccum = 0;
      this.vertices.put(x);
      this.vertices.put(top);
      this.vertices.put(y);
      this.vertices.put(x);
      this.vertices.put(top + z);
      this.vertices.put(y);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(-65535);

      for(row = 0; row < this.divY; ++row) {
         y -= stepY;
         uAccum += vStep;
         this.vertices.put(x);
         this.vertices.put(top);
         this.vertices.put(y);
         this.vertices.put(x);
         this.vertices.put(top + z);
         this.vertices.put(y);
         this.uvs.put(uAccum);
         this.uvs.put(0);
         this.uvs.put(uAccum);
         this.uvs.put(-65535);
      }

      for(row = 0; row < this.divY; ++row) {
         this.indexBuffers[3].put((short)(row * 2 + 0 + base));
         this.indexBuffers[3].put((short)(row * 2 + 2 + base));
         this.indexBuffers[3].put((short)(row * 2 + 3 + base));
         this.indexBuffers[3].put((short)(row * 2 + 0 + base));
         this.indexBuffers[3].put((short)(row * 2 + 3 + base));
         this.indexBuffers[3].put((short)(row * 2 + 1 + base));
      }

      // Lid: a flat quad at height top + depth. It covers the whole rectangle because stepY equals
      // height when divY is 1.
      base += vertexStep;
      x = -halfWidth;
      y = -halfHeight;
      uAccum = 0;
      this.vertices.put(x);
      this.vertices.put(top + z);
      this.vertices.put(y);
      this.vertices.put(x);
      this.vertices.put(top + z);
      this.vertices.put(y + stepY);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(-196605);

      for(col = 0; col < this.divX; ++col) {
         x += stepX;
         uAccum += vStep * 1;
         this.vertices.put(x);
         this.vertices.put(top + z);
         this.vertices.put(y);
         this.vertices.put(x);
         this.vertices.put(top + z);
         this.vertices.put(y + stepY);
         this.uvs.put(uAccum);
         this.uvs.put(0);
         this.uvs.put(uAccum);
         this.uvs.put(-65535);
      }

      for(row = 0; row < this.divY; ++row) {
         this.indexBuffers[4].put((short)(row * 2 + 0 + base));
         this.indexBuffers[4].put((short)(row * 2 + 2 + base));
         this.indexBuffers[4].put((short)(row * 2 + 3 + base));
         this.indexBuffers[4].put((short)(row * 2 + 0 + base));
         this.indexBuffers[4].put((short)(row * 2 + 3 + base));
         this.indexBuffers[4].put((short)(row * 2 + 1 + base));
      }

      // Floor: the same rectangle at height top.
      base += vertexStep;
      x = -halfWidth;
      uAccum = 0;
      this.vertices.put(x);
      this.vertices.put(top);
      this.vertices.put(y);
      this.vertices.put(x);
      this.vertices.put(top);
      this.vertices.put(y + stepY);
      this.uvs.put(0);
      this.uvs.put(0);
      this.uvs.put(0);
      // v is 12 × -65535 = -786420 scaled by height/width, and u advances 12 × 65535 per division.
      // So the texture spans 12 units across and 12·height/width units down. For example, width
      // 100 and height 50 give v = -393210, six units.
      this.uvs.put((int)(0.0F + -786420.0F * aspectRatio));

      for(col = 0; col < this.divX; ++col) {
         x += stepX;
         uAccum += vStep * 12;
         this.vertices.put(x);
         this.vertices.put(top);
         this.vertices.put(y);
         this.vertices.put(x);
         this.vertices.put(top);
         this.vertices.put(y + stepY);
         this.uvs.put(uAccum);
         this.uvs.put(0);
         this.uvs.put(uAccum);
         this.uvs.put((int)(0.0F + -786420.0F * aspectRatio));
      }

      // The floor uses the opposite winding (0,1,3 and 0,3,2) to the lid, so under back-face
      // culling it faces the other way.
      for(row = 0; row < this.divY; ++row) {
         this.indexBuffers[5].put((short)(row * 2 + 0 + base));
         this.indexBuffers[5].put((short)(row * 2 + 1 + base));
         this.indexBuffers[5].put((short)(row * 2 + 3 + base));
         this.indexBuffers[5].put((short)(row * 2 + 0 + base));
         this.indexBuffers[5].put((short)(row * 2 + 3 + base));
         this.indexBuffers[5].put((short)(row * 2 + 2 + base));
      }

   }

   /**
    * Calls tryRemove on all six face images; a null slot throws NullPointerException.
    */
   public final void uploadAll() {
      for(int i = 0; i < 6; ++i) {
         this.faces[i].tryRemove();
      }

   }

   /**
    * Sets up the fixed-function state. It enables the depth test with GL_LEQUAL, back-face
    * culling, GL_MODULATE texturing and 2D textures, and disables lighting. Vertex and
    * texture-coordinate arrays are turned on; colour and normal arrays are turned off.
    */
   public final void draw() {
      GL10 gl = this.renderer.gl10;
      gl.glEnable(2929);
      gl.glDepthFunc(515);
      gl.glEnable(2884);
      gl.glCullFace(1029);
      gl.glTexEnvx(8960, 8704, 8448);
      gl.glDisable(2896);
      gl.glEnable(3553);
      gl.glEnableClientState(32884);
      gl.glDisableClientState(32886);
      gl.glEnableClientState(32888);
      gl.glDisableClientState(32885);
      ((Buffer)this.vertices).position(0);
      ((Buffer)this.uvs).position(0);
      // 5132 is GL_FIXED, so coordinates are 16.16 ints. A stride of 0 means tightly packed.
      gl.glVertexPointer(3, 5132, 0, this.vertices);
      gl.glTexCoordPointer(2, 5132, 0, this.uvs);

      for(int i = 0; i < 6; ++i) {
         // Strip i is drawn with faces[FACE_ORDER[i]]: the first wall uses faces[1], the second
         // faces[0].
         this.renderer.bindTexture(this.faces[FACE_ORDER[i]]);
         ((Buffer)this.indexBuffers[i]).position(0);
         // 4 is GL_TRIANGLES and 5123 GL_UNSIGNED_SHORT; with one division each count is 6, one
         // quad.
         gl.glDrawElements(4, this.indexCounts[i], 5123, this.indexBuffers[i]);
      }

   }
}
