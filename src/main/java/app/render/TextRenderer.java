package app.render;

import app.archive.DataReader;
import app.render.data.RefCountedNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text renderer for bitmap font rendering via OpenGL.
 */
public final class TextRenderer extends RefCountedNode {

    // Core components
    GL10 gl;
    GlRenderer view;
    
    // Font texture and atlas data
    int[] glyphUvRects = new int[1024]; // [u0, v0, u1, v1] for each character
    /**
     * Created by loadFont. tryRemove deletes its GL texture name.
     */
    TextureImage fontTexture;
    public int bitmapWidth;
    public int posX;
    /**
     * loadFont gives atlasSize and atlasHeight the same power of two.
     */
    int atlasSize;
    int atlasHeight;
    
    // Font metrics and layout
    int baseAdvance = 2;
    int descent = 0;
    int lineHeight;
    int spaceAdvance;
    
    // Glyph data for rendering
    int[] glyphInfo = new int[512];
    /**
     * Holds pairs per glyph, starting at code 32: bitmap start column, then width.
     */
    byte[] glyphYOffsets = new byte[512];
    byte[] glyphXOffsets = new byte[512];
    /**
     * These hold 16.16 values divided by the view's half extents, as do lineHeight and
     * spaceAdvance.
     */
    int[] glyphOffsetX;
    int[] glyphOffsetY;
    int[] glyphAdvance;
    int glyphCount;
    int charStart;
    int bitmapHeight;
    int ascent;
    int reserved = 0;
    
    // Scaling factors
    float scaleX;
    float scaleY;
    
    // Font identification
    String location;
    String archive;
    String sourceName;
    int fileVersion;
    
    // Raw bitmap data
    byte[] bitmap;
    
    // Direct buffers handed to GL
    private IntBuffer vertexBufferWrapper = null;
    private IntBuffer uvBufferWrapper = null;
    
    // Persistent buffers for batching
    int[] vertexBuffer = new int[180];     // 10 chars * 6 vertices * 3 components
    int[] uvBuffer = new int[120];         // 10 chars * 6 vertices * 2 components
    
    // Texture ID tracking
    int[] textureIdBuf = new int[2];
    /**
     * GL writes generated names through this wrapper into textureIdBuf.
     */
    IntBuffer textureIdWrapper = IntBuffer.wrap(this.textureIdBuf);

    /**
     * The buffers are direct and in native order because GL reads them outside the Java heap. 768
     * bytes hold 192 ints, enough for 180, and 512 bytes hold 128, enough for 120. loadFont uses
     * gl and view, so both must be set before it runs.
     */
    TextRenderer() {
        this.fontTexture = null;
        
        // Initialize buffers
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(768);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBufferWrapper = byteBuffer.asIntBuffer();
        
        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(512);
        byteBuffer2.order(ByteOrder.nativeOrder());
        this.uvBufferWrapper= byteBuffer2.asIntBuffer();
    }

    /**
     * This function loads the font into memory and creates the OpenGL texture.
     * 
     * @param input The data reader for font file
     * @param location The directory of the font's archive
     * @param archive The archive the font came from
     * @param scaleX Scale factor for horizontal scaling
     * @param scaleY Scale factor for vertical scaling
     * @return always 0
     */
    int loadFont(DataReader input, String location, String archive, float scaleX, float scaleY) {
        // The 128-byte header block is read and discarded.
        byte[] buffer = new byte[128];
        
        // --- 1. Read and Parse Font Header ---
        this.fileVersion = input.readInt();
        this.location = location;
        this.archive = archive;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        
        // Version-specific header parsing
        if (this.fileVersion == 256) {
            input.seek(0, 1);
            input.readBytes(buffer, 128);
            this.fileVersion = 256;
            
            // Read font metrics
            this.glyphCount = input.readShort();
            this.charStart = input.readShort();
            this.bitmapWidth = input.readShort();
            this.bitmapHeight = input.readShort();
            this.ascent = input.readShort();
            
            // Read 255 glyph table entries
            for (int i = 0; i < 255; i++) {
                this.glyphInfo[i] = input.readShort();
            }
            
            // Skip unused header data
            input.readInt();
            
            // Zero out offset arrays (not used in this version)
            for (int i = 0; i < 512; i++) {
                this.glyphYOffsets[i] = 0;
                this.glyphXOffsets[i] = 0;
            }
        }
        else if (this.fileVersion == 257) {
            input.readBytes(buffer, 128);
            
            // Read font metrics
            this.glyphCount = input.readShort();
            this.charStart = input.readShort();
            this.bitmapWidth = input.readShort();
            this.bitmapHeight = input.readShort();
            this.ascent = input.readShort();
            
            // Read 512 glyph table entries
            for (int i = 0; i < 512; i++) {
                this.glyphInfo[i] = input.readShort();
            }
            
            // Zero out offset arrays
            for (int i = 0; i < 512; i++) {
                this.glyphYOffsets[i] = 0;
                this.glyphXOffsets[i] = 0;
            }
            
            // Skip unused header data
            input.readInt();
            input.readShort();
        }
        else if (this.fileVersion == 258) {
            input.readBytes(buffer, 128);
            
            // Read font metrics
            this.glyphCount = input.readShort();
            this.charStart = input.readShort();
            this.bitmapWidth = input.readShort();
            this.bitmapHeight = input.readShort();
            this.ascent = input.readShort();
            
            // Read 512 glyph table entries
            for (int i = 0; i < 512; i++) {
                this.glyphInfo[i] = input.readShort();
            }
            
            // Skip unused header data
            input.readShort();
            input.readInt();
            
            // Read glyph offsets
            input.readBytes(this.glyphYOffsets, 512);
            input.readBytes(this.glyphXOffsets, 512);
        }
        
        // --- 2. Read Bitmap Data ---
        this.bitmap = new byte[this.bitmapWidth * this.bitmapHeight];
        input.readBytes(this.bitmap, this.bitmapWidth * this.bitmapHeight);
        
        // --- 3. Calculate Dimensions ---
        this.descent = -this.bitmapWidth / 8;
        
        if (this.descent == 0) {
            this.descent = -1;
        }
        
        // This is one and a half times glyphInfo[147], for example 6 becomes 9, then scaled by
        // scaleX.
        this.baseAdvance = this.glyphInfo[147] + (this.glyphInfo[147] / 2);
        this.baseAdvance = (int)(this.baseAdvance * this.scaleX);
        
        // Calculate atlas texture size
        int textureSize;
        // Picks the smallest power of two from 16 whose packed rows fit, with one-pixel gaps,
        // stopping at 1024. Ten glyphs 7 wide with bitmapWidth 12 need 3 rows at 32 (bottom at 38,
        // too tall) but fit in 2 rows at 64.
        for (textureSize = 16; textureSize < 1024; textureSize <<= 1) {
            int currentX = 0;
            int currentY = 0;
            
            for (int charCode = 32; charCode < 32 + this.glyphCount; charCode++) {
                int charWidth = this.glyphInfo[(charCode - 32) * 2 + 1];
                
                if (currentX + charWidth + 1 <= textureSize) {
                    currentX += (charWidth + 1);
                } else {
                    currentX = 0;
                    currentY += (this.bitmapWidth + 1);
                    currentX += (charWidth + 1);
                }
            }
            
            if (currentY + this.bitmapWidth <= textureSize) {
                break;
            }
        }
        
        this.atlasHeight = textureSize;
        this.atlasSize = textureSize;
        int width = textureSize;
        int height = this.atlasSize;
        
        // --- 4. Build Texture Atlas ---
        // Luminance/alpha pixels: luminance 0xff, glyph coverage in the high byte
        short[] pixels = new short[width * height];
        
        // Clear the atlas
        for (int i = width * this.atlasHeight; i > 0; i--) {
            pixels[i - 1] = 0;
        }
        
        int currentX = 0;
        int currentY = 0;
        
        // Pack glyphs into the atlas
        for (int charCode = 32; charCode < 32 + this.glyphCount; charCode++) {
            int charWidth = this.glyphInfo[(charCode - 32) * 2 + 1];
            
            // Starts a new row when the glyph plus its one-pixel gap would pass the edge.
            if (currentX + charWidth + 1 > this.atlasSize) {
                currentX = 0;
                currentY += (this.bitmapWidth + 1);
            }
            
            int xOffset = 0;
            int bitmapStart = 0 + this.glyphInfo[(charCode - 32) * 2];
            int glyphWidth = this.glyphInfo[(charCode - 32) * 2 + 1];
            
            // Copy glyph bitmap into atlas
            for (int y = 0; y < this.bitmapWidth; y++) {
                for (int x = 0; x < glyphWidth; x++) {
                    int atlasX = 0 + currentX + x;
                    int atlasY = 0 + currentY + y;
                    int atlasIndex = atlasX + (atlasY * width);
                    int bitmapIndex = bitmapStart + x + (y * this.bitmapHeight);
                    
                    int alpha = (this.bitmap[bitmapIndex] & 0xff) << 8;
                    pixels[atlasIndex] = (short)(alpha | 0xff);
                }
            }
            
            // Calculate UV coordinates (normalized 0-1)
            int glyphIndex = (charCode - 32) * 4;
            this.glyphUvRects[glyphIndex + 0] = GlRenderer.divFixed((currentX + xOffset) << 16, this.atlasSize << 16);
            this.glyphUvRects[glyphIndex + 1] = GlRenderer.divFixed(currentY << 16, this.atlasHeight << 16);
            this.glyphUvRects[glyphIndex + 2] = GlRenderer.divFixed((currentX + xOffset + glyphWidth) << 16, this.atlasSize << 16);
            this.glyphUvRects[glyphIndex + 3] = GlRenderer.divFixed((currentY + this.bitmapWidth) << 16, this.atlasHeight << 16);
            
            currentX += (charWidth + 1);
        }
        
        // --- 5. Convert Metrics to Fixed-Point ---
        this.glyphOffsetX = new int[this.glyphCount];
        this.glyphOffsetY = new int[this.glyphCount];
        this.glyphAdvance = new int[this.glyphCount];
        
        for (int i = 0; i < this.glyphCount; i++) {
            // Scaling happens after packing, so the atlas uses unscaled widths while layout uses
            // scaled ones.
            this.glyphInfo[i * 2 + 1] = (int)(this.glyphInfo[i * 2 + 1] * this.scaleX);
            this.glyphAdvance[i] = GlRenderer.divFixed(this.glyphInfo[i * 2 + 1] << 16, this.view.halfWidth << 16);
            this.glyphOffsetX[i] = GlRenderer.divFixed(this.glyphYOffsets[i] << 16, this.view.halfWidth << 16);
            this.glyphOffsetY[i] = GlRenderer.divFixed(this.glyphXOffsets[i] << 16, this.view.halfWidth << 16);
        }
        
        // From here bitmapWidth holds the scaled glyph height, not the bitmap's row count.
        this.bitmapWidth = (int)(this.bitmapWidth * this.scaleY);
        this.lineHeight = GlRenderer.divFixed(this.bitmapWidth << 16, this.view.halfHeight << 16);
        this.spaceAdvance = GlRenderer.divFixed(this.baseAdvance << 16, this.view.halfWidth << 16);
        
        // --- 6. Create OpenGL Texture ---
        this.fontTexture = new TextureImage();
        this.fontTexture.texWidth = this.atlasSize;
        this.fontTexture.texHeight = this.atlasHeight;
        this.fontTexture.imageHeight = this.fontTexture.texHeight;
        this.fontTexture.imageWidth = this.fontTexture.texWidth;
        
        ShortBuffer shortBuffer = ShortBuffer.wrap(pixels, 0, this.atlasSize * this.atlasHeight);
        
        this.gl.glActiveTexture(GL10.GL_TEXTURE0);
        this.gl.glEnable(GL10.GL_TEXTURE_2D);
        
        this.textureIdWrapper.rewind();
        this.gl.glGenTextures(1, this.textureIdWrapper);
        
        this.fontTexture.textureId = this.textureIdWrapper.get();
        this.gl.glBindTexture(GL10.GL_TEXTURE_2D, this.fontTexture.textureId);
        // Each short is two bytes of luminance-alpha, so the buffer covers atlasSize squared
        // texels.
        this.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE_ALPHA, this.atlasSize, this.atlasSize, 
        0, GL10.GL_LUMINANCE_ALPHA, GL10.GL_UNSIGNED_BYTE, shortBuffer);
        this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        this.gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        
        this.fontTexture.gl = this.gl;
        return 0;
    }

    /**
     * Draw text using the loaded bitmap font.
     * 
     * @param posX X position on screen (pixels)
     * @param posY Y position on screen (pixels)
     * @param text Array of characters to render
     * @param startIdx Start index in text array
     * @param endIdx End index in text array
     * @param colorRGB color passed to the renderer
     */
    public void drawText(int posX, int posY, char[] text, int startIdx, int endIdx, int colorRGB) {
        // Convert pixel coordinates to fixed-point normalized coordinates
        int xFixed = (posX << 16) - this.view.centerX;
        int yFixed = (posY << 16) - this.view.centerY;
        
        // Normalize to [-1, 1] range
        int renderX = GlRenderer.divFixed(xFixed, this.view.halfWidth << 16);
        int renderY = GlRenderer.divFixed(yFixed, this.view.halfHeight << 16);
        
        // Bind texture
        this.view.bindTexture(this.fontTexture);
        
        int currentX = renderX;
        int currentY = renderY;
        int vertexCount = 0;
        int vertexPos = 0;
        int uvPos = 0;
        
        // Set up rendering state
        this.view.setColor(colorRGB);
        
        // Process each character
        while (startIdx < endIdx) {
            // Only the low 8 bits are kept. glyph - 32 must stay below glyphCount, or the metric
            // arrays are indexed out of bounds.
            int charCode = text[startIdx++] & 0xff;
            
            // Control characters use the space glyph
            int glyph = charCode;
            if (glyph < 32) {
                glyph = 32;
            }
            
            // Get UV coordinates from atlas
            int uvIndex = (glyph - 32) * 4;
            int u0 = this.glyphUvRects[uvIndex + 0];
            int v0 = this.glyphUvRects[uvIndex + 1];
            int u1 = this.glyphUvRects[uvIndex + 2];
            int v1 = this.glyphUvRects[uvIndex + 3];
            
            // Get character metrics
            int charWidth = this.glyphAdvance[glyph - 32];
            int charHeight = this.lineHeight;
            int offsetX = this.glyphOffsetX[glyph - 32];
            int offsetY = this.glyphOffsetY[glyph - 32];
            
            // Handle newline
            if (charCode == 10) {
                currentY = currentY + charHeight;
                currentX = renderX;
                continue;
            }
            
            // Handle space
            if (charCode == 32) {
                currentX = currentX + this.spaceAdvance;
                continue;
            }
            
            // Add character to vertex buffer (two triangles = 6 vertices)
            if (charCode != 32) {
                // First triangle - Top-Left corner
                this.vertexBuffer[vertexPos++] = currentX;
                this.vertexBuffer[vertexPos++] = currentY;
                this.vertexBuffer[vertexPos++] = 0;
                this.uvBuffer[uvPos++] = u0;
                this.uvBuffer[uvPos++] = v0;
                
                // First triangle - Top-Right corner
                this.vertexBuffer[vertexPos++] = currentX + charWidth;
                this.vertexBuffer[vertexPos++] = currentY;
                this.vertexBuffer[vertexPos++] = 0;
                this.uvBuffer[uvPos++] = u1;
                this.uvBuffer[uvPos++] = v0;
                
                // First triangle - Bottom-Right corner
                this.vertexBuffer[vertexPos++] = currentX + charWidth;
                this.vertexBuffer[vertexPos++] = currentY + charHeight;
                this.vertexBuffer[vertexPos++] = 0;
                this.uvBuffer[uvPos++] = u1;
                this.uvBuffer[uvPos++] = v1;
                
                // Second triangle - Top-Left corner
                this.vertexBuffer[vertexPos++] = currentX;
                this.vertexBuffer[vertexPos++] = currentY;
                this.vertexBuffer[vertexPos++] = 0;
                this.uvBuffer[uvPos++] = u0;
                this.uvBuffer[uvPos++] = v0;
                
                // Second triangle - Bottom-Right corner
                this.vertexBuffer[vertexPos++] = currentX + charWidth;
                this.vertexBuffer[vertexPos++] = currentY + charHeight;
                this.vertexBuffer[vertexPos++] = 0;
                this.uvBuffer[uvPos++] = u1;
                this.uvBuffer[uvPos++] = v1;
                
                // Second triangle - Bottom-Left corner
                this.vertexBuffer[vertexPos++] = currentX;
                this.vertexBuffer[vertexPos++] = currentY + charHeight;
                this.vertexBuffer[vertexPos++] = 0;
                this.uvBuffer[uvPos++] = u0;
                this.uvBuffer[uvPos++] = v1;
                
                // vertexCount counts characters, each six vertices.
                vertexCount++;
            }
            
            // Check if buffer is full (10 characters max)
            if (vertexCount == 10) {
                vertexPos = 0;
                uvPos = 0;
                
                this.vertexBufferWrapper.put(this.vertexBuffer, 0, vertexCount * 6 * 3);
                this.uvBufferWrapper.put(this.uvBuffer, 0, vertexCount * 6 * 2);
                
                this.vertexBufferWrapper.position(0);
                this.uvBufferWrapper.position(0);
                
                this.gl.glVertexPointer(3, GL10.GL_FIXED, 0, this.vertexBufferWrapper);
                this.gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, this.uvBufferWrapper);
                this.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount * 3 * 2);
                
                vertexCount = 0;
            }
            
            // Update position for next character
            currentX = currentX + charWidth - offsetX - offsetY;
        }
        
        // Draw remaining characters
        if (vertexCount > 0) {
            this.vertexBufferWrapper.put(this.vertexBuffer, 0, vertexCount * 6 * 3);
            this.uvBufferWrapper.put(this.uvBuffer, 0, vertexCount * 6 * 2);
            
            this.vertexBufferWrapper.position(0);
            this.uvBufferWrapper.position(0);
            
            this.gl.glVertexPointer(3, GL10.GL_FIXED, 0, this.vertexBufferWrapper);
            this.gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, this.uvBufferWrapper);
            this.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount * 3 * 2);
        }
    }

    /**
     * Override to cleanup GL resources when reference count reaches 0.
     */
    @Override
    public final boolean tryRemove() {
        // The texture is deleted only when the base class reports removal and a GL context was
        // set.
        boolean clear = super.tryRemove();
        if (clear && this.gl != null) {
            this.textureIdWrapper.rewind();
            this.gl.glDeleteTextures(1, this.textureIdWrapper);
        }
        return clear;
    }

}
