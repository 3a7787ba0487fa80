/*
 * Loads a textured mesh model from a DataReader into native-order float and index buffers,
 * optionally uploads them to GL11 vertex buffer objects, and draws them with fixed-function OpenGL
 * ES. setup must come first, because it supplies the renderer, the GL handles, the VBO choice and
 * the texture name prefix and suffix that load passes to getTexture. load reads the texture table
 * and then the meshes; buildEnvTexCoords can then derive a second, scaled vertex set with
 * normal-based UVs. The draw methods pick per-vertex colours or lighting with normals by
 * lightingMode, and release deletes the GL buffers and lets go of textures.
 */
package app.render;

import app.archive.DataReader;
import app.render.data.IndexRange;
import app.render.data.ModelData;
import app.render.data.SpriteFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Model {
    /**
     * Scratch byte buffers that each mesh load replaces, so after loading they hold only the last
     * mesh's storage; the float views stored in each ModelData share that storage.
     */
    ByteBuffer positionBuffer;
    ByteBuffer normalBuffer;
    ByteBuffer colorBuffer;
    ByteBuffer texCoordBuffer;
    public GlRenderer context;
    /**
     * Indexed like mesh parts: part f is drawn with textures[f], and the unlit draw paths skip a
     * part whose entry is null.
     */
    public TextureImage[] textures;
    GL10 gl10;
    GL11 gl11;
    String texturePrefix;
    String textureSuffix;
    int reserved;
    /**
     * Zero selects per-vertex colour arrays; any other value enables GL lighting and uses the
     * normal arrays instead.
     */
    public int lightingMode;
    byte[] header = new byte[128];
    /**
     * Bounds start at the extreme int values so the first vertex sets them; they hold 16.16
     * fixed-point values after scaling and axis swap, and nothing in this class resets them, so a
     * second load widens them over both.
     */
    public int minX = Integer.MAX_VALUE;
    public int minY = Integer.MAX_VALUE;
    public int minZ = Integer.MAX_VALUE;
    public int maxX = Integer.MIN_VALUE;
    public int maxY = Integer.MIN_VALUE;
    public int maxZ = Integer.MIN_VALUE;
    /**
     * Set by setup only when a GL11 handle exists; it decides both whether load uploads buffers
     * and which draw path runs, so it must not change between load and drawing.
     */
    boolean useVbo;
    int textureCount;
    int meshCount;
    SpriteFrame[] textureEntries;
    ModelData[] meshes;
    /**
     * Overwritten by load with the file's first int; nothing here compares it to anything.
     */
    int formatTag = 257;

    /**
     * Reads meshCount meshes, each as a 128-byte name, a vertex count kept in boneCount, 12 ints
     * per vertex, a part count with offset, count and 16-bit indices per part, and 16 trailing
     * ints into boneIds. The small arrays declared before the loop are scratch reused for every
     * vertex.
     */
    private int loadMeshes(DataReader reader) {
        meshCount = reader.readInt();
        meshes = new ModelData[meshCount];
        int[] positionData = new int[3];
        int[] colorData = new int[4];
        int[] normalData = new int[3];
        int[] uvData = new int[2];
        float[] position = new float[4];
        float[] normal = new float[4];
        float[] uv = new float[2];
        float[] color = new float[4];
        for (int i = 0; i < meshCount; ++i) {
            meshes[i] = new ModelData();
            ModelData mesh = meshes[i];
            reader.readBytes(mesh.nameBytes, 128);
            System.out.println("Mesh " + mesh.nameBytes);
            mesh.boneCount = reader.readInt();
            // The stride is 12 ints per vertex: 3 position, 3 normal, 4 colour and 2 UV, matching
            // how offset advances inside the loop; 10 vertices read 120 ints.
            int[] vertices = new int[mesh.boneCount * 12];
            reader.readInts(vertices, mesh.boneCount * 12);
            // Sizes are bytes at 4 per float: 10 vertices give 120 bytes of positions, 120 of
            // normals, 160 of colours and 80 of UVs.
            positionBuffer = ByteBuffer.allocateDirect(mesh.boneCount * 4 * 3);
            normalBuffer = ByteBuffer.allocateDirect(mesh.boneCount * 4 * 3);
            colorBuffer = ByteBuffer.allocateDirect(mesh.boneCount * 4 * 4);
            texCoordBuffer = ByteBuffer.allocateDirect(mesh.boneCount * 4 * 2);
            // Native order is needed because OpenGL reads these buffers directly as floats.
            positionBuffer.order(ByteOrder.nativeOrder());
            normalBuffer.order(ByteOrder.nativeOrder());
            colorBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer.order(ByteOrder.nativeOrder());
            mesh.vertexBuffer = positionBuffer.asFloatBuffer();
            mesh.normalBuffer = normalBuffer.asFloatBuffer();
            mesh.colorBuffer = colorBuffer.asFloatBuffer();
            mesh.texCoordBuffer = texCoordBuffer.asFloatBuffer();
            int offset = 0;
            for (int v = 0; v < mesh.boneCount; ++v) {
                // Position: Vector3 (scaled, Z-up to Y-up conversion)
                positionData[0] = (int) (vertices[offset + 0] * 58254L >> 16);
                positionData[1] = (int) (vertices[offset + 2] * 58254L >> 16);
                positionData[2] = -(int) (vertices[offset + 1] * 58254L >> 16);
                // Bounds are taken on the fixed-point values, before the conversion to float
                // below.
                if (positionData[0] < minX) minX = positionData[0];
                if (positionData[1] < minY) minY = positionData[1];
                if (positionData[2] < minZ) minZ = positionData[2];
                if (positionData[0] > maxX) maxX = positionData[0];
                if (positionData[1] > maxY) maxY = positionData[1];
                if (positionData[2] > maxZ) maxZ = positionData[2];
                // Division by 65536 turns 16.16 fixed point into float.
                position[0] = positionData[0] / 65536.0f;
                position[1] = positionData[1] / 65536.0f;
                position[2] = positionData[2] / 65536.0f;
                mesh.vertexBuffer.put(position, 0, 3);
                // Normal: Vector3 (normalize + Z-up to Y-up)
                int noff = offset + 3;
                normalData[0] = vertices[noff + 0];
                normalData[1] = vertices[noff + 2];
                normalData[2] = -vertices[noff + 1];
                // The length is taken in doubles on the 16.16 components: for components (0, 0,
                // 131072) it is 2.0, so the normal becomes (0, 0, 65536) and then the float (0, 0,
                // 1).
                double len = Math.sqrt(normalData[0] / 65536.0 * (normalData[0] / 65536.0)
                        + normalData[1] / 65536.0 * (normalData[1] / 65536.0)
                        + normalData[2] / 65536.0 * (normalData[2] / 65536.0));
                double invLen = 1.0 / len;
                // The int cast truncates toward zero, so each component can lose up to one
                // fixed-point step before it becomes a float.
                normalData[0] = (int) (normalData[0] / 65536.0 * invLen * 65536.0);
                normalData[1] = (int) (normalData[1] / 65536.0 * invLen * 65536.0);
                normalData[2] = (int) (normalData[2] / 65536.0 * invLen * 65536.0);
                normal[0] = normalData[0] / 65536.0f;
                normal[1] = normalData[1] / 65536.0f;
                normal[2] = normalData[2] / 65536.0f;
                mesh.normalBuffer.put(normal, 0, 3);
                // Color: 4 components, alpha forced to opaque
                offset = noff + 3;
                colorData[0] = vertices[offset + 0];
                colorData[1] = vertices[offset + 1];
                colorData[2] = vertices[offset + 2];
                colorData[3] = vertices[offset + 3];
                // The stored fourth colour int is read and then replaced, so every vertex gets
                // alpha 65535/65536, just under 1.0.
                colorData[3] = 65535;
                color[0] = colorData[0] / 65536.0f;
                color[1] = colorData[1] / 65536.0f;
                color[2] = colorData[2] / 65536.0f;
                color[3] = colorData[3] / 65536.0f;
                mesh.colorBuffer.put(color, 0, 4);
                // UV: 2 components
                offset = offset + 4;
                uvData[0] = vertices[offset + 0];
                uvData[1] = vertices[offset + 1];
                uv[0] = uvData[0] / 65536.0f;
                uv[1] = uvData[1] / 65536.0f;
                mesh.texCoordBuffer.put(uv, 0, 2);
                // By now offset has moved 3 + 3 + 4 + 2 = 12 ints and points at the next vertex.
                offset += 2;
            }
            // Each of the four streams gets its own VBO; 34962 is GL_ARRAY_BUFFER and 35044
            // GL_STATIC_DRAW, and each float buffer is rewound because the puts above left its
            // position at the end and glBufferData reads from the current position.
            if (useVbo) {
                final int[] vboId = new int[2];
                gl11.glGenBuffers(1, vboId, 0);
                mesh.vertexBufferId = vboId[0];
                mesh.vertexBuffer.position(0);
                gl11.glBindBuffer(34962, mesh.vertexBufferId);
                gl11.glBufferData(34962, mesh.boneCount * 3 * 4, mesh.vertexBuffer, 35044);
                gl11.glGenBuffers(1, vboId, 0);
                mesh.colorBufferId = vboId[0];
                mesh.colorBuffer.position(0);
                gl11.glBindBuffer(34962, mesh.colorBufferId);
                gl11.glBufferData(34962, mesh.boneCount * 4 * 4, mesh.colorBuffer, 35044);
                gl11.glGenBuffers(1, vboId, 0);
                mesh.normalBufferId = vboId[0];
                mesh.normalBuffer.position(0);
                gl11.glBindBuffer(34962, mesh.normalBufferId);
                gl11.glBufferData(34962, mesh.boneCount * 3 * 4, mesh.normalBuffer, 35044);
                gl11.glGenBuffers(1, vboId, 0);
                mesh.texCoordBufferId = vboId[0];
                mesh.texCoordBuffer.position(0);
                gl11.glBindBuffer(34962, mesh.texCoordBufferId);
                gl11.glBufferData(34962, mesh.boneCount * 2 * 4, mesh.texCoordBuffer, 35044);
                // Unbinding the array buffer keeps later gl*Pointer calls with client buffers from
                // being read as offsets into a bound VBO.
                gl11.glBindBuffer(34962, 0);
            }
            // Draw code pairs part f with textures[f], so parts
            // must not outnumber the loaded textures.
            mesh.partCount = reader.readInt();
            mesh.parts = new IndexRange[mesh.partCount];
            if (useVbo) {
                // One GL element-buffer id per part, generated in a single call; drawAll,
                // drawAllTextured and release index it by part.
                mesh.boneIndices = new int[mesh.partCount];
                gl11.glGenBuffers(mesh.partCount, mesh.boneIndices, 0);
            }
            for (int f = 0; f < mesh.partCount; ++f) {
                mesh.parts[f] = new IndexRange();
                IndexRange part = mesh.parts[f];
                part.offset = reader.readInt();
                part.count = reader.readInt();
                // Two bytes per 16-bit index; puts advance the ShortBuffer view's own position.
                final ByteBuffer buf = ByteBuffer.allocateDirect(part.count * 2);
                buf.order(ByteOrder.nativeOrder());
                part.indices = buf.asShortBuffer();
                buf.position(0);
                for (int e = 0; e < part.count; ++e) {
                    part.indices.put(reader.readShort());
                }
                buf.position(0);
                // 34963 is GL_ELEMENT_ARRAY_BUFFER; the view is rewound because the put loop left
                // it at count.
                if (useVbo) {
                    gl11.glBindBuffer(34963, mesh.boneIndices[f]);
                    part.indices.position(0);
                    gl11.glBufferData(34963, part.count * 2, part.indices, 35044);
                    gl11.glBindBuffer(34963, 0);
                }
            }
            // The mesh record ends with 16 ints read into boneIds.
            reader.readInts(mesh.boneIds, 16);
        }
        return 0;
    }

    /**
     * Reads the format tag, a 128-byte header and the texture table, resolving each name through
     * the renderer, then the meshes; it uses context, gl11 and useVbo, so setup must already have
     * run, and it always returns 0.
     */
    public final int load(DataReader reader) {
        formatTag = reader.readInt();
        reader.readBytes(header, 128);
        textureCount = reader.readInt();
        textureEntries = new SpriteFrame[textureCount];
        textures = new TextureImage[textureCount];
        for (int i = 0; i < textureCount; ++i) {
            textureEntries[i] = new SpriteFrame();
            textureEntries[i].readFrom(reader);
            textures[i] = null;
            int j;
            // Stops at the first zero element within 128, so a name with no zero uses all 128; if
            // the third element is zero, j ends at 2 and the name has two characters.
            for (j = 0; j < 128 && textureEntries[i].dataI[j] != 0; ++j) {
            }
            final String texName = new String(textureEntries[i].dataI, 0, j);
            // The prefix and suffix passed here are the ones setup stored.
            textures[i] = context.getTexture(texName, texturePrefix, textureSuffix);
        }
        loadMeshes(reader);
        return 0;
    }

    /**
     * Deletes the four vertex buffers, the two made by buildEnvTexCoords and every part's element
     * buffer for each mesh. A texture reference is cleared only when tryRemove reports true.
     */
    public final void release() {
        if (useVbo) {
            final int[] vboIds = new int[2];
            for (int i = 0; i < meshCount; ++i) {
                final ModelData m = meshes[i];
                vboIds[0] = m.vertexBufferId;
                gl11.glDeleteBuffers(1, vboIds, 0);
                vboIds[0] = m.colorBufferId;
                gl11.glDeleteBuffers(1, vboIds, 0);
                vboIds[0] = m.texCoordBufferId;
                gl11.glDeleteBuffers(1, vboIds, 0);
                vboIds[0] = m.normalBufferId;
                gl11.glDeleteBuffers(1, vboIds, 0);
                vboIds[0] = m.scaledVertexBufferId;
                gl11.glDeleteBuffers(1, vboIds, 0);
                vboIds[0] = m.envTexCoordBufferId;
                gl11.glDeleteBuffers(1, vboIds, 0);
                for (int p = 0; p < m.partCount; ++p) {
                    vboIds[0] = m.boneIndices[p];
                    gl11.glDeleteBuffers(1, vboIds, 0);
                }
            }
        }
        // Textures are handled whether or not VBOs were used.
        for (int t = 0; t < textureCount; ++t) {
            if (textures[t] != null && textures[t].tryRemove()) {
                textures[t] = null;
            }
        }
    }

    /**
     * Must run before load, which uses the renderer, gl11, useVbo and the prefix and suffix stored
     * here.
     */
    public final void setup(GlRenderer renderer, String name, String tag) {
        context = renderer;
        gl10 = this.context.gl10;
        gl11 = context.gl11;
        // VBOs are used only when the renderer exposes a GL11 interface.
        if (gl11 != null) {
            useVbo = true;
        }
        texturePrefix = name;
        textureSuffix = tag;
    }

    /**
     * Draws count indices from part partIndex of mesh 0 only, starting at index start and always from
     * client-side arrays. Only the color or normal array state is toggled here, so vertex and
     * texture coordinate arrays must already be enabled.
     */
    public final void drawChunk(int partIndex, int start, int count, TextureImage texImg) {
        if (lightingMode == 0) {
            // 32886 is GL_COLOR_ARRAY, enabled only for this call and disabled again before
            // returning.
            gl10.glEnableClientState(32886);
            final ModelData mesh = meshes[0];
            mesh.vertexBuffer.position(0);
            mesh.colorBuffer.position(0);
            mesh.texCoordBuffer.position(0);
            gl10.glVertexPointer(3, 5126, 0, mesh.vertexBuffer);
            gl10.glColorPointer(4, 5126, 0, mesh.colorBuffer);
            gl10.glTexCoordPointer(2, 5126, 0, mesh.texCoordBuffer);
            final IndexRange part = mesh.parts[partIndex];
            if (part.count > 0) {
                // A non-null texImg overrides the part's own texture.
                if (texImg != null) {
                    context.bindTexture(texImg);
                } else {
                    context.bindTexture(textures[partIndex]);
                }
                // An out-of-range span draws nothing but the texture is still bound: for a part of
                // 60 indices, start 30 with count 30 draws, while start 30 with count 33 is
                // skipped.
                if (start + count <= part.count && start < part.count) {
                    // start counts indices, not bytes: start 30 is byte 60 of the part's indices.
                    part.indices.position(start);
                    // Mode 4 is GL_TRIANGLES and 5123 is GL_UNSIGNED_SHORT, so count should be
                    // a multiple of 3.
                    gl10.glDrawElements(4, count, 5123, part.indices);
                }
            }
            gl10.glDisableClientState(32886);
        } else {
            // 2896 is GL_LIGHTING and 32885 GL_NORMAL_ARRAY; this branch ignores texImg, always
            // binds textures[partIndex] and draws without any range or count test.
            gl10.glEnable(2896);
            gl10.glEnableClientState(32885);
            final ModelData mesh = meshes[0];
            mesh.vertexBuffer.position(0);
            mesh.normalBuffer.position(0);
            mesh.texCoordBuffer.position(0);
            gl10.glVertexPointer(3, 5126, 0, mesh.vertexBuffer);
            gl10.glNormalPointer(5126, 0, mesh.normalBuffer);
            gl10.glTexCoordPointer(2, 5126, 0, mesh.texCoordBuffer);
            context.bindTexture(textures[partIndex]);
            final IndexRange part = mesh.parts[partIndex];
            part.indices.position(start);
            gl10.glDrawElements(4, count, 5123, part.indices);
            gl10.glDisableClientState(32885);
            gl10.glDisable(2896);
        }
    }

    /**
     * Must follow load, because it reads normals from normalBuffer and positions from vertexBuffer.
     * Writes per-vertex UVs into envTexCoordBuffer and scaled positions into scaledVertexBuffer,
     * and their buffer ids when VBOs are used. Model's own positionBuffer and normalBuffer
     * fields are reused as scratch.
     */
    public final void buildEnvTexCoords() {
        for (int i = 0; i < meshCount; ++i) {
            final ModelData mesh = meshes[i];
            positionBuffer = ByteBuffer.allocateDirect(mesh.boneCount * 4 * 2);
            positionBuffer.order(ByteOrder.nativeOrder());
            mesh.envTexCoordBuffer = positionBuffer.asFloatBuffer();
            mesh.normalBuffer.position(0);
            normalBuffer = ByteBuffer.allocateDirect(mesh.boneCount * 4 * 3);
            normalBuffer.order(ByteOrder.nativeOrder());
            mesh.scaledVertexBuffer = normalBuffer.asFloatBuffer();
            mesh.vertexBuffer.position(0);
            for (int v = 0; v < mesh.boneCount; ++v) {
                final float nx = mesh.normalBuffer.get();
                final float ny = mesh.normalBuffer.get();
                final float nz = mesh.normalBuffer.get();
                // For the normal (0.6, 0, 0.8), scale is 1/((0+1)*2) = 0.5, so U = 0.5 + 0.3 = 0.8
                // and V = 0.5 + 0.4 = 0.9; a normal straight up, (0, 1, 0), gives scale 0.25 and U
                // = V = 0.5.
                final float scale = 1.0f / ((ny + 1.0f) * 2.0f);
                final float du = nx * scale;
                final float dv = nz * scale;
                float texU;
                float texV;
                // Downward normals skip the projection and snap each coordinate to 0.01 or 1.0 by
                // the sign of du and dv, which keeps the scale, growing without bound as ny nears
                // -1, out of the result.
                if (ny < 0.0f) {
                    if (du < 0.0f) {
                        texU = 0.01f;
                    } else {
                        texU = 1.0f;
                    }
                    if (dv < 0.0f) {
                        texV = 0.01f;
                    } else {
                        texV = 1.0f;
                    }
                } else {
                    texU = 0.5f + du;
                    texV = 0.5f + dv;
                }
                mesh.envTexCoordBuffer.put(texU);
                mesh.envTexCoordBuffer.put(texV);
                final float vx = mesh.vertexBuffer.get();
                final float vy = mesh.vertexBuffer.get();
                final float vz = mesh.vertexBuffer.get();
                // Positions shrink about the origin to 97% in X and Z and 94% in Y: the vertex (1,
                // 1, 1) becomes (0.97, 0.94, 0.97).
                mesh.scaledVertexBuffer.put(vx * 0.97f);
                mesh.scaledVertexBuffer.put(vy * 0.94f);
                mesh.scaledVertexBuffer.put(vz * 0.97f);
            }
            // The upload mirrors loadMeshes: 3 floats per scaled vertex and 2 per UV, both static
            // draw.
            if (useVbo) {
                final int[] vboId = new int[2];
                gl11.glGenBuffers(1, vboId, 0);
                mesh.scaledVertexBufferId = vboId[0];
                mesh.scaledVertexBuffer.position(0);
                gl11.glBindBuffer(34962, mesh.scaledVertexBufferId);
                gl11.glBufferData(34962, mesh.boneCount * 3 * 4, mesh.scaledVertexBuffer, 35044);
                gl11.glGenBuffers(1, vboId, 0);
                mesh.envTexCoordBufferId = vboId[0];
                mesh.envTexCoordBuffer.position(0);
                gl11.glBindBuffer(34962, mesh.envTexCoordBufferId);
                gl11.glBufferData(34962, mesh.boneCount * 2 * 4, mesh.envTexCoordBuffer, 35044);
                gl11.glBindBuffer(34962, 0);
            }
        }
    }

    /**
     * Draws every mesh part with its own texture; in the unlit branch parts with no indices or a
     * null texture are skipped, while the lit branch binds and draws every part. The method
     * enables only the colour or normal array, so vertex and texture coordinate arrays must
     * already be enabled by the caller.
     */
    public final void drawAll() {
        if (lightingMode == 0) {
            gl10.glEnableClientState(32886);
            for (int meshIdx = 0; meshIdx < meshCount; ++meshIdx) {
                final ModelData mesh = meshes[meshIdx];
                if (useVbo) {
                    gl11.glBindBuffer(34962, mesh.vertexBufferId);
                    // With a buffer bound, the final 0 is a byte offset into it rather than a
                    // client pointer.
                    gl11.glVertexPointer(3, 5126, 0, 0);
                    gl11.glBindBuffer(34962, mesh.colorBufferId);
                    gl11.glColorPointer(4, 5126, 0, 0);
                    gl11.glBindBuffer(34962, mesh.texCoordBufferId);
                    gl11.glTexCoordPointer(2, 5126, 0, 0);
                    for (int f = 0; f < mesh.partCount; ++f) {
                        final IndexRange part = mesh.parts[f];
                        if (part.count > 0 && textures[f] != null) {
                            context.bindTexture(textures[f]);
                            gl11.glBindBuffer(34963, mesh.boneIndices[f]);
                            gl11.glDrawElements(4, part.count, 5123, 0);
                        }
                    }
                    // Unbinding both buffers after each mesh returns later pointer calls, such as
                    // those in drawChunk, to client memory.
                    gl11.glBindBuffer(34963, 0);
                    gl11.glBindBuffer(34962, 0);
                } else {
                    mesh.vertexBuffer.position(0);
                    mesh.colorBuffer.position(0);
                    mesh.texCoordBuffer.position(0);
                    gl10.glVertexPointer(3, 5126, 0, mesh.vertexBuffer);
                    gl10.glColorPointer(4, 5126, 0, mesh.colorBuffer);
                    gl10.glTexCoordPointer(2, 5126, 0, mesh.texCoordBuffer);
                    for (int p = 0; p < mesh.partCount; ++p) {
                        final IndexRange part2 = mesh.parts[p];
                        if (part2.count > 0 && textures[p] != null) {
                            context.bindTexture(textures[p]);
                            part2.indices.position(0);
                            gl10.glDrawElements(4, part2.count, 5123, part2.indices);
                        }
                    }
                }
            }
            gl10.glDisableClientState(32886);
        } else {
            gl10.glEnable(2896);
            gl10.glEnableClientState(32885);
            for (int m = 0; m < meshCount; ++m) {
                final ModelData mesh = meshes[m];
                if (useVbo) {
                    gl11.glBindBuffer(34962, mesh.vertexBufferId);
                    gl11.glVertexPointer(3, 5126, 0, 0);
                    gl11.glBindBuffer(34962, mesh.normalBufferId);
                    gl11.glNormalPointer(5126, 0, 0);
                    gl11.glBindBuffer(34962, mesh.texCoordBufferId);
                    gl11.glTexCoordPointer(2, 5126, 0, 0);
                    for (int f2 = 0; f2 < mesh.partCount; ++f2) {
                        context.bindTexture(textures[f2]);
                        gl11.glBindBuffer(34963, mesh.boneIndices[f2]);
                        final IndexRange part3 = mesh.parts[f2];
                        gl11.glDrawElements(4, part3.count, 5123, 0);
                    }
                    gl11.glBindBuffer(34963, 0);
                    gl11.glBindBuffer(34962, 0);
                } else {
                    mesh.vertexBuffer.position(0);
                    mesh.normalBuffer.position(0);
                    mesh.texCoordBuffer.position(0);
                    gl10.glVertexPointer(3, 5126, 0, mesh.vertexBuffer);
                    gl10.glNormalPointer(5126, 0, mesh.normalBuffer);
                    gl10.glTexCoordPointer(2, 5126, 0, mesh.texCoordBuffer);
                    for (int p2 = 0; p2 < mesh.partCount; ++p2) {
                        context.bindTexture(textures[p2]);
                        final IndexRange part4 = mesh.parts[p2];
                        part4.indices.position(0);
                        gl10.glDrawElements(4, part4.count, 5123, part4.indices);
                    }
                }
            }
            gl10.glDisableClientState(32885);
            gl10.glDisable(2896);
        }
    }

    /**
     * Draws each mesh from the scaled positions and normal-based UVs that buildEnvTexCoords makes,
     * so that must run first, using only the first half of each part's indices: a part of 90
     * indices draws 45, or 15 triangles. It enables no client array and no lighting, so the caller
     * must set the state it expects.
     */
    public final void drawAllTextured() {
        for (int meshIdx = 0; meshIdx < meshCount; ++meshIdx) {
            final ModelData mesh = meshes[meshIdx];
            if (useVbo) {
                gl11.glBindBuffer(34962, mesh.scaledVertexBufferId);
                gl11.glVertexPointer(3, 5126, 0, 0);
                gl11.glBindBuffer(34962, mesh.envTexCoordBufferId);
                gl11.glTexCoordPointer(2, 5126, 0, 0);
                for (int f = 0; f < mesh.partCount; ++f) {
                    final IndexRange part = mesh.parts[f];
                    if (part.count > 0 && textures[f] != null) {
                        context.bindTexture(textures[f]);
                        gl11.glBindBuffer(34963, mesh.boneIndices[f]);
                        gl11.glDrawElements(4, part.count / 2, 5123, 0);
                    }
                }
                gl11.glBindBuffer(34963, 0);
                gl11.glBindBuffer(34962, 0);
            } else {
                mesh.scaledVertexBuffer.position(0);
                mesh.colorBuffer.position(0);
                mesh.envTexCoordBuffer.position(0);
                gl10.glVertexPointer(3, 5126, 0, mesh.scaledVertexBuffer);
                gl10.glTexCoordPointer(2, 5126, 0, mesh.envTexCoordBuffer);
                for (int p = 0; p < mesh.partCount; ++p) {
                    final IndexRange part2 = mesh.parts[p];
                    if (part2.count > 0 && textures[p] != null) {
                        context.bindTexture(textures[p]);
                        part2.indices.position(0);
                        gl10.glDrawElements(4, part2.count / 2, 5123, part2.indices);
                    }
                }
            }
        }
    }

}
