/*
 * Draws 2D and textured geometry through the OpenGL ES 1.x fixed-function interface using
 * fixed-point coordinates, and caches fonts and textures read through an ArchivePack. Screen-pixel
 * rectangles and triangles are mapped to normalized coordinates with centerX/centerY and
 * halfWidth/halfHeight, written into direct IntBuffers and drawn as strips or triangles. A
 * software path multiplies the model-view and projection matrices, classifies a quad's four
 * vertices against the clip volume and clips it in 2D with clipPolygon to get a screen polygon.
 * Fonts and textures sit in linked lists behind sentinel heads, are found by name and retained,
 * and can be re-read in place. gl10 must be set, and resize called once, before drawing.
 */
package app.render;

import app.archive.ArchivePack;
import app.archive.DataReader;
import app.render.data.Metrics;
import app.render.data.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlRenderer {
	/**
	 * Source of font and texture data; loadFont, getTexture and reloadTextures call it without a
	 * null check, so it must be set before any of them.
	 */
	public ArchivePack loader;
	/**
	 * Size table of the most recently read font family file: stored pixel sizes, which loadFont
	 * searches for the first one not smaller than the wanted size, and the reader offset of each
	 * size's data.
	 */
	int sizeCount;
	byte[] pixelSizes;
	int[] sizeOffsets;
	public int screenWidth;
	public int screenHeight;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Viewport centre with 10 fractional bits (halfWidth << 10), added after scaling normalized
	 * values that also carry 10 fractional bits.
	 */
	int offsetX;
	int offsetY;
	public GL10 gl10;
	public GL11 gl11;
	float rotation;
	/**
	 * Set by resize to 1% of the screen width; starts at 2.
	 */
	public int pixelUnit;
	/**
	 * 16.16 matrices held as long; multiplyMatrices writes modelMatrix × projectionMatrix into
	 * combinedMatrix.
	 */
	public long[] combinedMatrix;
	public long[] modelMatrix;
	public long[] projectionMatrix;
	/**
	 * The same projection as projectionMatrix, kept as floats for glLoadMatrixf in initState and
	 * as 16.16 ints for transformVertices.
	 */
	public float[] projectionFloats;
	public int[] projectionFixed;
	public int[] modelViewFixed;
	/**
	 * modelViewFixed × projectionFixed shifted by 22, so its entries carry 10 fractional bits
	 * instead of 16.
	 */
	int[] combinedFixed;
	long[] tempMatrix;
	public int[] tempFixed;
	/**
	 * Index lists for clipPolygon, which alternates between these two arrays on each clipping
	 * pass.
	 */
	int[] clipIndex;
	int[] edgeIndices;
	TextRenderer[] glyphCache;
	TextureImage[] textureCache;
	int clipDepth;
	/**
	 * Eight preallocated rects; pushClipRect copies into them, so depth must stay below 8.
	 */
	Rect[] clipStack;
	Rect screenRect;
	int visibleCount;
	int maxVertices;
	/**
	 * Scratch for clipPolygon: vertexScratch holds 24 records of 8 ints, clipScratch 36 x,y pairs.
	 */
	int[] vertexScratch;
	int[] clipScratch;
	char[] charBuffer;
	public float fontScale;
	/**
	 * Sentinel heads; real entries start at nextNode and are searched from there.
	 */
	TextRenderer fontList;
	TextureImage textureList;
	/**
	 * Holds the 12 ints of a quad for the fill and texture draws, and also the projected x,y pairs
	 * in transformVertices.
	 */
	int[] quadVertices;
	int[] texCoords;
	/**
	 * Last color sent to glColor4x; starting at 0 means a first setColor(0) sends nothing.
	 */
	int currentColor;
	int[] workX;
	int[] workY;
	int[] workZ;
	byte[] workBytesA;
	byte[] workBytesB;
	short[] workShorts;
	int spareA;
	int spareB;
	/**
	 * Placeholder viewport values until resize replaces them; centerX and centerY are the same
	 * centre in 16.16.
	 */
	public int halfWidth;
	public int halfHeight;
	public int centerX;
	public int centerY;
	/**
	 * Rotation case for transformVertex; resize sets 0, which falls through the switch without
	 * rotating.
	 */
	public int orientation;
	int dirty;
	/**
	 * Native-order direct buffers handed to glVertexPointer and glTexCoordPointer.
	 */
	private IntBuffer vertexBuffer;
	private IntBuffer texBuffer;

	/**
	 * Allocates every array and buffer up front so the draw methods reuse them instead of
	 * allocating per call.
	 */
	public GlRenderer() {
		this.gl10 = null;
		this.gl11 = null;
		this.rotation = 0.0f;
		this.pixelUnit = 2;
		this.combinedMatrix = new long[16];
		this.modelMatrix = new long[16];
		this.projectionMatrix = new long[16];
		this.projectionFloats = new float[16];
		this.projectionFixed = new int[16];
		this.modelViewFixed = new int[16];
		this.combinedFixed = new int[16];
		this.tempMatrix = new long[16];
		this.tempFixed = new int[16];
		this.clipIndex = new int[44];
		this.edgeIndices = new int[24];
		this.glyphCache = new TextRenderer[512];
		this.textureCache = new TextureImage[512];
		this.clipDepth = 0;
		this.clipStack = new Rect[8];
		this.screenRect = new Rect();
		this.visibleCount = 0;
		this.maxVertices = 0;
		this.vertexScratch = new int[192];
		this.clipScratch = new int[72];
		this.charBuffer = new char[512];
		this.fontScale = 1.0f;
		this.fontList = new TextRenderer();
		this.textureList = new TextureImage();
		this.quadVertices = new int[256];
		this.texCoords = new int[256];
		this.currentColor = 0;
		this.workX = new int[262144];
		this.workY = new int[262144];
		this.workZ = new int[262144];
		this.workBytesA = new byte[524288];
		this.workBytesB = new byte[524288];
		this.workShorts = new short[262144];
		this.spareA = 0;
		this.spareB = 0;
		this.halfWidth = 104;
		this.halfHeight = 86;
		this.centerX = this.halfWidth << 16;
		this.centerY = this.halfHeight << 16;
		this.orientation = 1;
		this.dirty = 0;

		// Filled so pushClipRect can copyFrom into an existing rect at any depth.
		for (int i = 0; i < 8; i++) {
			this.clipStack[i] = new Rect();
		}

		// 192 bytes is 48 ints, room for the 12-int quad and the 9-int triangle; 128 bytes gives
		// 32 ints for texture coordinates.
		ByteBuffer vbb = ByteBuffer.allocateDirect(192);
		vbb.order(ByteOrder.nativeOrder());
		this.vertexBuffer = vbb.asIntBuffer();
		ByteBuffer tbb = ByteBuffer.allocateDirect(128);
		tbb.order(ByteOrder.nativeOrder());
		this.texBuffer = tbb.asIntBuffer();
	}

	/**
	 * Divides two 16.16 values to a 16.16 result, widening a to long before the shift so a << 16
	 * cannot overflow; divFixed(1 << 16, 2 << 16) is 32768, i.e. 0.5. A b of 0 throws
	 * ArithmeticException.
	 */
	public static int divFixed(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/**
	 * Components are not masked, so each must lie in 0..255 or it spills into the neighbouring
	 * channel.
	 */
	public static int packRgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	public static int packArgb(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Adds an advance for each character with code 32 or above and ignores control characters; a
	 * space uses baseAdvance, others glyphInfo[idx*2+1] minus both offsets. Packs font.bitmapWidth
	 * in the high 16 bits and the width in the low 16: bitmapWidth 12 and width 40 give 786472. A
	 * null font yields 0.
	 */
	public static int measureWidth(TextRenderer font, String text) {
		int width = 0;
		int height = 0;
		if (font != null) {
			height = font.bitmapWidth;
			int len = text.length();

			for (int i = 0; i < len; i++) {
				int ch = text.charAt(i);
				if (ch >= 32) {
					ch -= 32;
					char idx = (char) ch;
					if (idx == 0) {
						width += font.baseAdvance;
					} else {
						width += font.glyphInfo[idx * 2 + 1]
								- font.glyphYOffsets[idx] - font.glyphXOffsets[idx];
					}
				}
			}
		}

		return height << 16 | width;
	}

	/**
	 * Measures like measureWidth while simulating line breaks: passing maxWidth starts a new line
	 * and drops the width built so far, newline (10) also starts a line, 8 adds four baseAdvances
	 * and any other control character resets x. Returns total height (bitmapWidth per line,
	 * starting with one) in the high half and the last line's width in the low half.
	 */
	public static int measureWrapped(TextRenderer font, String text, int maxWidth) {
		int x = 0;
		int y = 0;
		if (font != null) {
			y = font.bitmapWidth;
			int len = text.length();

			for (int i = 0; i < len; i++) {
				int ch = text.charAt(i);
				if (ch >= 32) {
					ch -= 32;
					char idx = (char) ch;
					if (idx == 0) {
						x += font.baseAdvance;
					} else {
						x += font.glyphInfo[idx * 2 + 1]
								- font.glyphYOffsets[idx] - font.glyphXOffsets[idx];
					}

					if (x > maxWidth) {
						y += font.bitmapWidth;
						x = 0;
					}
				} else if (ch == 10) {
					y += font.bitmapWidth;
					x = 0;
				} else if (ch == 8) {
					x += font.baseAdvance * 4;
				} else {
					x = 0;
				}
			}
		}

		return y << 16 | x;
	}

	/**
	 * Clips the quad named by indices against the near plane and then the four sides of the
	 * normalized square, leaving the resulting slot numbers in outputIndices and their x,y at
	 * output[slot*2]. Records are 8 ints as transformVertices writes them (flags at 3, clip
	 * x,y,z,w at 4..7). New near-plane vertices and every projected or edge vertex take fresh
	 * slots from 4 upward, reusing vtx[slot*8+3] for their flags. Each index list is closed by
	 * repeating its first entry so the last edge wraps. Returns the vertex count, possibly below
	 * 3.
	 */
	private int clipPolygon(int[] triangle, int[] output, int[] indices, int[] outputIndices) {
		int nextVertexSlot = 4;
		int nextAdjustedSlot = 4;
		int outCount = 0;

		// Copies the corners in polygon order so new slots are written only into vertexScratch,
		// never into the caller's array.
		for (int v = 0; v < 4; v++) {
			System.arraycopy(triangle, (indices[v]) * 8, vertexScratch, v * 8, 8);
			edgeIndices[v] = v;
		}

		this.edgeIndices[4] = this.edgeIndices[0];
		int[] vtx = this.vertexScratch;

		// near plane: edges crossing it get a new vertex at the intersection
		for (int ci = 0; ci < 4; ++ci) {
			// Flag 16 marks ez < -w; inside vertices are kept, and an edge with exactly one inside
			// end gets an intersection vertex.
			int index = this.edgeIndices[ci] << 3;
			int ni = this.edgeIndices[ci + 1] << 3;
			if ((vtx[index + 3] & 16) == 0) {
				outputIndices[outCount++] = index >> 3;
				if ((vtx[ni + 3] & 16) == 0) {
					continue;
				}
			} else if ((vtx[ni + 3] & 16) != 0) {
				continue;
			}

			// t is the 10-bit fraction along the edge where z + w reaches zero: z + w of 512 at
			// the start and -512 at the end gives t = (512 << 10) / 1024 = 512, the midpoint.
			// Setting w to -z puts the new vertex exactly on the plane.
			int sum = vtx[index + 7] + vtx[index + 6];
			int t = (sum << 10) / (sum - (vtx[ni + 7] + vtx[ni + 6]));
			int inv = 1024 - t;
			outputIndices[outCount] = nextVertexSlot;
			int slot = nextVertexSlot << 3;
			vtx[slot + 4] = (vtx[index + 4] * inv + vtx[ni + 4] * t) >> 10;
			vtx[slot + 5] = (vtx[index + 5] * inv + vtx[ni + 5] * t) >> 10;
			int z = (vtx[index + 6] * inv + vtx[ni + 6] * t) >> 10;
			vtx[slot + 6] = z;
			vtx[slot + 7] = -z;
			++nextVertexSlot;
			++outCount;
		}

		// perspective divide and side flags for the 2D clipping passes
		for (int ci = 0; ci < outCount; ++ci) {
			// Normalized values carry 10 fractional bits, so ±1024 is the visible edge: x 3000
			// with w 2048 gives px 1500, flagged 8. A zero w returns 0 instead of dividing.
			int index = outputIndices[ci] << 3;
			int w = vtx[index + 7];
			if (w == 0) {
				return 0;
			}

			int px = (vtx[index + 4] << 10) / w;
			int flagIndex = (nextAdjustedSlot << 3) + 3;
			int flags = 0;
			if (px < -1024) {
				flags = 4;
			}

			if (px > 1024) {
				flags |= 8;
			}

			vtx[flagIndex] = flags;
			output[(nextAdjustedSlot << 1) + 0] = px;
			int py = (vtx[index + 5] << 10) / w;
			vtx[(nextAdjustedSlot << 3) + 3] |= clipFlags(py);
			output[(nextAdjustedSlot << 1) + 1] = py;
			outputIndices[ci] = nextAdjustedSlot;
			++nextAdjustedSlot;
		}

		outputIndices[outCount] = outputIndices[0];
		int count = 0;

		// left edge
		for (int pi = 0; pi < outCount; ++pi) {
			// cur and next are slot*2 offsets into output; shifting them left by 2 more gives
			// slot*8, where the flag word sits in vtx.
			int cur = outputIndices[pi] << 1;
			int next = outputIndices[pi + 1] << 1;
			int inside;
			int outside;
			if ((vtx[(cur << 2) + 3] & 4) == 0) {
				this.edgeIndices[count++] = cur >> 1;
				if ((vtx[(next << 2) + 3] & 4) == 0) {
					continue;
				}

				inside = cur;
				outside = next;
			} else {
				if ((vtx[(next << 2) + 3] & 4) != 0) {
					continue;
				}

				inside = next;
				outside = cur;
			}

			// t runs from the outside end toward the inside end: outside x -2048 and inside x 0
			// give t = (1024 << 10) / 2048 = 512, so y is averaged and x is pinned to -1024. The
			// new vertex gets fresh top/bottom flags because later passes test them.
			int t = (-1024 - output[outside + 0] << 10) / (output[inside + 0] - output[outside + 0]);
			this.edgeIndices[count++] = nextAdjustedSlot;
			int slot = nextAdjustedSlot << 1;
			output[slot + 1] = (output[outside + 1] * (1024 - t) + output[inside + 1] * t) >> 10;
			output[slot + 0] = -1024;
			vtx[(slot << 2) + 3] = clipFlags(output[slot + 1]);
			++nextAdjustedSlot;
		}

		this.edgeIndices[count] = this.edgeIndices[0];
		int oi = 0;

		// right edge
		for (int pi = 0; pi < count; ++pi) {
			int cur = this.edgeIndices[pi] << 1;
			int next = this.edgeIndices[pi + 1] << 1;
			int inside;
			int outside;
			if ((vtx[(cur << 2) + 3] & 8) == 0) {
				outputIndices[oi++] = cur >> 1;
				if ((vtx[(next << 2) + 3] & 8) == 0) {
					continue;
				}

				inside = cur;
				outside = next;
			} else {
				if ((vtx[(next << 2) + 3] & 8) != 0) {
					continue;
				}

				inside = next;
				outside = cur;
			}

			// Same as the left pass mirrored at +1024; new vertices keep only the y flags from
			// clipFlags, since the x passes are finished.
			int t = (1024 - output[outside + 0] << 10) / (output[inside + 0] - output[outside + 0]);
			outputIndices[oi++] = nextAdjustedSlot;
			int slot = nextAdjustedSlot << 1;
			output[slot + 1] = (output[outside + 1] * (1024 - t) + output[inside + 1] * t) >> 10;
			output[slot + 0] = 1024;
			vtx[(slot << 2) + 3] = clipFlags(output[slot + 1]);
			++nextAdjustedSlot;
		}

		outputIndices[oi] = outputIndices[0];
		count = 0;

		// top edge
		for (int pi = 0; pi < oi; ++pi) {
			int cur = outputIndices[pi] << 1;
			int next = outputIndices[pi + 1] << 1;
			int inside;
			int outside;
			if ((vtx[(cur << 2) + 3] & 1) == 0) {
				this.edgeIndices[count++] = cur >> 1;
				if ((vtx[(next << 2) + 3] & 1) == 0) {
					continue;
				}

				inside = cur;
				outside = next;
			} else {
				if ((vtx[(next << 2) + 3] & 1) != 0) {
					continue;
				}

				inside = next;
				outside = cur;
			}

			// Interpolates x where y reaches -1024; the flags stored here still carry bit 2 for
			// the bottom pass.
			int t = (-1024 - output[outside + 1] << 10) / (output[inside + 1] - output[outside + 1]);
			this.edgeIndices[count++] = nextAdjustedSlot;
			int slot = nextAdjustedSlot << 1;
			output[slot + 0] = (output[outside + 0] * (1024 - t) + output[inside + 0] * t) >> 10;
			output[slot + 1] = -1024;
			vtx[(slot << 2) + 3] = clipFlags(output[slot + 1]);
			++nextAdjustedSlot;
		}

		this.edgeIndices[count] = this.edgeIndices[0];
		oi = 0;

		// bottom edge
		for (int pi = 0; pi < count; ++pi) {
			int cur = this.edgeIndices[pi] << 1;
			int next = this.edgeIndices[pi + 1] << 1;
			int inside;
			int outside;
			if ((vtx[(cur << 2) + 3] & 2) == 0) {
				outputIndices[oi++] = cur >> 1;
				if ((vtx[(next << 2) + 3] & 2) == 0) {
					continue;
				}

				inside = cur;
				outside = next;
			} else {
				if ((vtx[(next << 2) + 3] & 2) != 0) {
					continue;
				}

				inside = next;
				outside = cur;
			}

			int t = (1024 - output[outside + 1] << 10) / (output[inside + 1] - output[outside + 1]);
			outputIndices[oi++] = nextAdjustedSlot;
			int slot = nextAdjustedSlot << 1;
			output[slot + 0] = (output[outside + 0] * (1024 - t) + output[inside + 0] * t) >> 10;
			output[slot + 1] = 1024;
			// No pass follows, so vertices made here need no flags.
			vtx[(slot << 2) + 3] = 0;
			++nextAdjustedSlot;
		}

		outputIndices[oi] = outputIndices[0];

		// map normalized coordinates to the viewport
		for (int pi = 0; pi < oi; ++pi) {
			// Scaling by halfWidth and adding offsetX gives pixels with 10 fractional bits:
			// halfWidth 240 and px 512 give 122880 + 245760 = 368640, which the caller shifts down
			// to 360.
			int h = outputIndices[pi] << 1;
			output[h] = output[h] * this.halfWidth + this.offsetX;
			int p = h + 1;
			output[p] = output[p] * this.halfHeight + this.offsetY;
		}

		return oi;
	}

	/**
	 * Parses names as family, a one- or two-digit size, then optional B and I: "Body12BI" gives
	 * size 12, bold, italic and the file "BodyBI.fnt". The font object is filled in place and
	 * returned, or null on failure with the font left unchanged.
	 */
	private TextRenderer loadFont(TextRenderer font, String name, String location, String archive) {
		int length = name.length();
		if (length == 0) {
			return null;
		} else {
			boolean italic = false;
			boolean bold = false;
			int size = 0;
			if (name.charAt(--length) == 'I') {
				italic = true;
				--length;
			}

			if (name.charAt(length) == 'B') {
				bold = true;
				--length;
			}

			size += name.charAt(length) - 48;
			--length;
			if (name.charAt(length) >= 48 && name.charAt(length) <= 57) {
				size += (name.charAt(length) - 48) * 10;
			} else {
				++length;
			}

			String fontName = name.substring(0, length);
			if (bold) {
				fontName = fontName.concat("B");
			}

			if (italic) {
				fontName = fontName.concat("I");
			}

			// A missing entry or a first int other than 257 logs and returns null; getFont then
			// falls back to firstFont.
			DataReader reader = this.loader.loadEntry(fontName + ".fnt", location, archive);
			if (reader == null) {
				System.out.println("Error create font " + name);
				return null;
			} else {
				int type = reader.readInt();
				if (type != 257) {
					System.out.println("Font family file " + fontName + "is wrong version");
					return null;
				} else {
					// Picks the first stored size not smaller than size × fontScale, or the last
					// one if all are smaller, and scales by the ratio: wanting 12 × 1.5 = 18 from
					// sizes {10, 16, 24} picks 24 and scale 0.75.
					float desiredPixelSize = size * this.fontScale;
					this.sizeCount = reader.readByte();
					this.pixelSizes = new byte[this.sizeCount];
					this.sizeOffsets = new int[this.sizeCount];
					reader.readBytes(this.pixelSizes, this.sizeCount);
					reader.readInts(this.sizeOffsets, this.sizeCount);

					int index;
					for (index = 0; index < this.sizeCount && (int) desiredPixelSize > this.pixelSizes[index]; ++index) {
					}

					if (index >= this.sizeCount) {
						--index;
					}

					float adjustedPixelSize = desiredPixelSize / this.pixelSizes[index];
					// Moves the reader to the chosen size's data before the font reads it.
					reader.seek(this.sizeOffsets[index], 1);
					// The font keeps this renderer and the gl10 current at load time; reloadFonts
					// refreshes both.
					font.view = this;
					font.gl = this.gl10;
					font.loadFont(reader, location, archive, adjustedPixelSize, adjustedPixelSize);
					font.sourceName = name;
					return font;
				}
			}
		}
	}

	/**
	 * Copies the string into a new char array on every call and draws it in one line.
	 */
	public static void drawText(TextRenderer font, int centerX, int centerY, String text, int text_color) {
		int len = text.length();
		char[] str = text.toCharArray();
		font.drawText(centerX, centerY, str, 0, len, text_color);
	}

	/**
	 * rv = lhs × rhs for 16.16 matrices indexed j*4+i, summing in long and shifting by 16 back to
	 * 16.16. rv must not be the same array as lhs or rhs, because results are written while inputs
	 * are still read.
	 */
	public static void multiplyMatrix(int[] rv, int[] lhs, int[] rhs) {
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 4; i++) {
				rv[j * 4 + i] = (int) (((long) lhs[j * 4 + 0] * (long) rhs[i + 0]
						+ (long) lhs[j * 4 + 1] * (long) rhs[i + 4]
						+ (long) lhs[j * 4 + 2] * (long) rhs[i + 8]
						+ (long) lhs[j * 4 + 3] * (long) rhs[i + 12]) >> 16);
			}
		}
	}

	/**
	 * Returns 1 below -1024 and 2 above 1024, the y bounds of the 10-bit normalized square.
	 */
	private static int clipFlags(int val) {
		int rv = 0;
		if (val < -1024) {
			rv = 1;
		}

		if (val > 1024) {
			rv |= 2;
		}

		return rv;
	}

	public static int packColor(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Builds a symmetric perspective matrix in the layout glLoadMatrixf reads, with top =
	 * tan(fixed angle) × n and left/right scaled by aspect, so elements 8 and 9 come out 0 and
	 * element 11 of -1 makes w = -z. Stores it as 16.16 long, 16.16 int and float, then loads it
	 * into GL. n equal to f, or a zero n with zero aspect, divides by zero. Always returns 0.
	 */
	public final int setFrustum(float aspect, float n, float f) {
		float top = (float) Math.tan(0.20943951606750488) * n;
		float bottom = -top;
		float left = bottom * aspect;
		float right = top * aspect;
		float[] matrix = new float[]{
				1.0F, 0.0F, 0.0F, 0.0F,
				0.0F, 1.0F, 0.0F, 0.0F,
				0.0F, 0.0F, 1.0F, 0.0F,
				0.0F, 0.0F, 0.0F, 1.0F
		};
		matrix[0]  = 2.0f * n / (right - left);
		matrix[5]  = 2.0f * n / (top - bottom);
		matrix[10] = -(f + n) / (f - n);
		matrix[8]  = (right + left) / (right - left);
		matrix[9]  = (top + bottom) / (top - bottom);
		matrix[14] = -(2.0f * n * f) / (f - n);
		matrix[11] = -1.0f;

		for (int i = 0; i < 16; i++) {
			this.projectionMatrix[i] = (long) (matrix[i] * 65536.0f);
			this.projectionFixed[i] = (int) (matrix[i] * 65536.0f);
			this.projectionFloats[i] = matrix[i];
		}

		this.gl10.glMatrixMode(5889);
		this.gl10.glLoadMatrixf(matrix, 0);
		return 0;
	}

	/**
	 * Applies a 16.16 long matrix with translation at 12..14 and the w row at 3, 7, 11, 15,
	 * rotates x,y by orientation (case 1 turns (1,0) into (0,-1)), then maps to 16.16 screen units
	 * around centerX/centerY. 4294967296 / w is 1/w in 16.16, so x * w >> 16 is the normalized x
	 * before scaling by halfWidth. Returns the raw w; when it is 0 the centre is written and
	 * out[2] is left as it was.
	 */
	public final long transformVertex(int[] vertex, int[] out, long[] transform) {
		long w = (vertex[0] * transform[3] + vertex[1] * transform[7] + vertex[2] * transform[11]) >> 16;
		long wComponent = w + transform[15];
		if (wComponent != 0L) {
			int x = (int) ((vertex[0] * transform[0] + vertex[1] * transform[4] + vertex[2] * transform[8]) >> 16) + (int) transform[12];
			int y = (int) ((vertex[0] * transform[1] + vertex[1] * transform[5] + vertex[2] * transform[9]) >> 16) + (int) transform[13];
			int z = (int) ((vertex[0] * transform[2] + vertex[1] * transform[6] + vertex[2] * transform[10]) >> 16) + (int) transform[14];
			int temp;
			switch (this.orientation) {
				case 1:
					temp = -x;
					x = y;
					y = temp;
					break;
				case 2:
					x = -x;
					y = -y;
					break;
				case 3:
					temp = x;
					x = -y;
					y = temp;
			}

			w = 4294967296L / wComponent;
			out[0] = this.centerX + (int) (x * w >> 16) * this.halfWidth;
			out[1] = this.centerY + (int) (y * w >> 16) * this.halfHeight;
			out[2] = (int) (z * w >> 16);
		} else {
			out[0] = this.centerX;
			out[1] = this.centerY;
		}

		return wComponent;
	}

	/**
	 * Reuses an entry whose name, basePath and fileSuffix all match case-insensitively, retaining
	 * it; otherwise loads a new one and inserts it after the sentinel. A missing archive entry
	 * logs and returns null.
	 */
	public final TextureImage getTexture(String name, String location, String archive) {
		TextureImage tex = (TextureImage) this.textureList.nextNode;

		while (tex != null) {
			if (tex.textureName.compareToIgnoreCase(name) == 0
					&& tex.basePath.compareToIgnoreCase(location) == 0
					&& tex.fileSuffix.compareToIgnoreCase(archive) == 0) {
				tex.retain();
				return tex;
			}

			tex = (TextureImage) tex.nextNode;
		}

		tex = new TextureImage();
		DataReader reader = this.loader.loadEntry(name, location, archive);
		if (reader != null) {
			tex.loadTexture(this, reader, name, location, archive);
			tex.insertAfter(this.textureList);
		} else {
			System.out.println("Error creating texture " + name);
			tex = null;
		}

		return tex;
	}

	/**
	 * Lists each texture with its refCount and reports any node whose neighbour does not link back
	 * to it.
	 */
	public final void dumpTextures() {
		int i = 0;
		TextureImage tex = (TextureImage) this.textureList.nextNode;

		while (tex != null) {
			System.out.println("Position " + i + " " + tex.textureName + " " + tex.refCount);
			if (tex.nextNode != null && tex.nextNode.prevNode != tex) {
				System.out.println("Error in texture next link at " + tex.textureName);
			}

			if (tex.prevNode != null && tex.prevNode.nextNode != tex) {
				System.out.println("Error in texture prv link at " + tex.textureName);
			}

			tex = (TextureImage) tex.nextNode;
			++i;
		}

		System.out.println("Total Textures " + i);
	}

	/**
	 * Skips the GL call when color equals currentColor, so currentColor must always match the
	 * color last sent to GL.
	 */
	public final void setColor(int color) {
		if (currentColor != color) {
			this.currentColor = color;
			// 8-bit ARGB channels to 16.16 fixed point; full alpha becomes 0xFFFF
			int a = color >> 16 & 0xff00;
			if (a == 0xff00) {
				a = 0xffff;
			}

			// For 0x80FF4000: a 0x8000, r 0xFF00, g 0x4000, b 0; only an alpha byte of 0xFF is
			// raised to 0xFFFF.
			int r = color >> 8 & 0xff00;
			int g = color >> 0 & 0xff00;
			int b = color << 8 & 0xff00;
			this.gl10.glColor4x(r, g, b, a);
		}

	}

	/**
	 * With neither wordWrap nor centerHorizontally, draws one line through drawText. Otherwise
	 * splits the text into lines that end at a newline, at the end of text, or when width reaches
	 * the clip width, breaking after the last space seen. Each line can be centred in the clip
	 * width and drawn with an optional background copy one pixel higher; drawing stops once y
	 * reaches clipRect.bottom. fontColor gets full alpha forced; the background color is used as
	 * given.
	 */
	public final void drawWrappedText(TextRenderer font, int x, int y,
			String text, int fontColor, int fontBackgroundColor, boolean drawBackground,
			Rect clipRect, boolean wordWrap, boolean centerHorizontally) {
		if (wordWrap || centerHorizontally) {
			int lineStart = 0;
			int lineWidth = 0;
			int pos = 0;
			int maxWidth = clipRect.right - clipRect.left;
			int bottom = clipRect.bottom;
			int top = clipRect.top;
			int length = text.length();
			int color = fontColor | 0xFF000000;
			if (length > this.charBuffer.length) {
				this.charBuffer = new char[length];
			}
			text.getChars(0, length, this.charBuffer, 0);

			// pos restarts at lineStart each pass, so characters after the last break are measured
			// again for the next line.
			while (pos < length) {
				boolean lineDone = false;
				pos = lineStart;
				int lineEnd = lineStart;
				int width = 0;

				while (!lineDone) {
					int ch = this.charBuffer[pos];
					++pos;
					if (ch == 10) {
						lineDone = true;
						lineWidth = width;
						lineEnd = pos;
					} else if (ch >= 32) {
						ch -= 32;
						char glyph = (char) ch;
						if (glyph == 0) {
							// a space ends the last complete word of the line
							int advanced = font.baseAdvance + width;
							lineEnd = pos;
							lineWidth = width;
							width = advanced;
						} else {
							width = width + font.glyphInfo[glyph * 2 + 1]
									- font.glyphYOffsets[glyph] - font.glyphXOffsets[glyph];
						}
					}

					if (pos >= length) {
						lineEnd = pos;
						lineDone = true;
						lineWidth = width;
					}

					// Clip width 100, words 40 wide and spaces 5: after the second space lineEnd
					// follows it with lineWidth 85, and the third word pushes width to 100, so the
					// line ends after the second word.
					if (width >= maxWidth) {
						lineDone = true;
						// a word wider than the line is broken where it passes the width
						if (lineEnd == lineStart) {
							lineEnd = pos;
							lineWidth = width;
						}
					}
				}

				int indent;
				if (centerHorizontally) {
					indent = (maxWidth - lineWidth) / 2;
				} else {
					indent = 0;
				}

				if (drawBackground) {
					font.drawText(x + indent + 0, y - 1, this.charBuffer, lineStart, lineEnd,
							fontBackgroundColor);
				}

				font.drawText(x + indent, y, this.charBuffer, lineStart, lineEnd, color);
				// Each line advances y by bitmapWidth plus descent.
				y = font.bitmapWidth + y + font.descent;
				if (y >= clipRect.bottom) {
					return;
				}

				lineStart = lineEnd;
			}
		} else {
			drawText(font, x, y, text, 0xFF000000 | fontColor);
		}

	}

	/**
	 * Selects texture unit 33984 and binds the texture's id, or 0 when texture is null.
	 */
	public final void bindTexture(TextureImage texture) {
		this.gl10.glActiveTexture(33984);
		if (texture == null) {
			this.gl10.glBindTexture(3553, 0);
		} else {
			this.gl10.glBindTexture(3553, texture.textureId);
		}

	}

	/**
	 * Color -1 is 0xFFFFFFFF, which setColor sends as full alpha and 0xFF00 in each channel.
	 */
	public final void drawTexturedRectNoClip(TextureImage texture, Rect dest, Rect src) {
		drawTexturedRect(texture, dest, src, -1);
	}

	/**
	 * Texture coordinates use 65535 as 1.0, so src.left 32 on a 128-wide texture gives 16383.
	 * Pixel positions become normalized 16.16 values through divFixed: with halfWidth 240, x 120
	 * gives (120 - 240) / 240 = -0.5, or -32768.
	 */
	public final void drawTexturedRect(TextureImage texture, Rect dest, Rect src, int color) {
		GL10 gl = this.gl10;
		this.setColor(color);
		int u0 = src.left * 65535 / texture.texWidth;
		int u1 = src.right * 65535 / texture.texWidth;
		int v0 = src.top * 65535 / texture.texHeight;
		int v1 = src.bottom * 65535 / texture.texHeight;
		int x0 = dest.left;
		int y0 = dest.top;
		int x1 = dest.right;
		int y1 = dest.bottom;

		int x0Clip = (x0 << 16) - this.centerX;
		int y0Clip = (y0 << 16) - this.centerY;
		x0 = divFixed(x0Clip, this.halfWidth << 16);
		y0 = divFixed(y0Clip, this.halfHeight << 16);
		x1 = (x1 << 16) - this.centerX;
		y1 = (y1 << 16) - this.centerY;
		x1 = divFixed(x1, this.halfWidth << 16);
		y1 = divFixed(y1, this.halfHeight << 16);
		this.bindTexture(texture);

		this.quadVertices[0] = x0;
		this.quadVertices[1] = y0;
		this.quadVertices[2] = 0;
		this.texCoords[0] = u0;
		this.texCoords[1] = v0;
		this.quadVertices[3] = x1;
		this.quadVertices[4] = y0;
		this.quadVertices[5] = 0;
		this.texCoords[2] = u1;
		this.texCoords[3] = v0;
		this.quadVertices[6] = x0;
		this.quadVertices[7] = y1;
		this.quadVertices[8] = 0;
		this.texCoords[4] = u0;
		this.texCoords[5] = v1;
		this.quadVertices[9] = x1;
		this.quadVertices[10] = y1;
		this.quadVertices[11] = 0;
		this.texCoords[6] = u1;
		this.texCoords[7] = v1;
		// Vertices go top-left, top-right, bottom-left, bottom-right so the strip's two triangles
		// cover the rectangle; position(0) after put rewinds each buffer for the pointer calls.
		this.vertexBuffer.put(this.quadVertices, 0, 12);
		this.vertexBuffer.position(0);
		this.texBuffer.put(this.texCoords, 0, 8);
		this.texBuffer.position(0);
		gl.glVertexPointer(3, 5132, 0, this.vertexBuffer);
		gl.glTexCoordPointer(2, 5132, 0, this.texBuffer);
		gl.glDrawArrays(5, 0, 4);
	}

	/**
	 * GL puts the scissor origin at the bottom left, so y is screenHeight - rect.bottom: top 10
	 * and bottom 50 on a 480-high screen give y 430 and height 40. Each push must be matched by
	 * popClipRect, since the stack holds 8.
	 */
	public final void pushClipRect(Rect rect) {
		this.clipStack[this.clipDepth].copyFrom(rect);
		this.gl10.glEnable(3089);
		this.gl10.glScissor(rect.left, this.screenHeight - rect.bottom, rect.right - rect.left,
				rect.bottom - rect.top);
		++this.clipDepth;
	}

	/**
	 * Draws an untextured quad by switching off client array 32888 and capability 3553 for the
	 * draw and turning both back on after, the state enableClientStates leaves for the textured
	 * draws.
	 */
	public final void fillRect(Rect rect, int color) {
		int x0 = rect.left;
		int y0 = rect.top;
		int x1 = rect.right;
		int y1 = rect.bottom;
		x0 = (x0 << 16) - this.centerX;
		y0 = (y0 << 16) - this.centerY;
		x0 = divFixed(x0, this.halfWidth << 16);
		y0 = divFixed(y0, this.halfHeight << 16);
		x1 = (x1 << 16) - this.centerX;
		y1 = (y1 << 16) - this.centerY;
		x1 = divFixed(x1, this.halfWidth << 16);
		y1 = divFixed(y1, this.halfHeight << 16);
		this.setColor(color);

		this.quadVertices[0] = x0;
		this.quadVertices[1] = y0;
		this.quadVertices[2] = 0;
		this.quadVertices[3] = x1;
		this.quadVertices[4] = y0;
		this.quadVertices[5] = 0;
		this.quadVertices[6] = x0;
		this.quadVertices[7] = y1;
		this.quadVertices[8] = 0;
		this.quadVertices[9] = x1;
		this.quadVertices[10] = y1;
		this.quadVertices[11] = 0;
		this.vertexBuffer.put(this.quadVertices, 0, 12);
		this.vertexBuffer.position(0);
		this.gl10.glDisableClientState(32888);
		this.gl10.glDisable(3553);
		this.gl10.glVertexPointer(3, 5132, 0, this.vertexBuffer);
		this.gl10.glDrawArrays(5, 0, 4);
		this.gl10.glEnableClientState(32888);
		this.gl10.glEnable(3553);
	}

	/**
	 * Takes its three corners from the Metrics fields as they stand: (left, top), (width, height)
	 * and (offsetX, offsetY). Unlike fillRect it also enables 3042 on exit.
	 */
	public final void fillTriangle(Metrics metrics, int color) {
		int x0 = metrics.left;
		int y0 = metrics.top;
		int x1 = metrics.width;
		int y1 = metrics.height;
		int x2 = metrics.offsetX;
		int y2 = metrics.offsetY;
		x0 = (x0 << 16) - this.centerX;
		y0 = (y0 << 16) - this.centerY;
		x0 = divFixed(x0, this.halfWidth << 16);
		y0 = divFixed(y0, this.halfHeight << 16);
		x1 = (x1 << 16) - this.centerX;
		y1 = (y1 << 16) - this.centerY;
		x1 = divFixed(x1, this.halfWidth << 16);
		y1 = divFixed(y1, this.halfHeight << 16);
		x2 = (x2 << 16) - this.centerX;
		y2 = (y2 << 16) - this.centerY;
		x2 = divFixed(x2, this.halfWidth << 16);
		y2 = divFixed(y2, this.halfHeight << 16);
		this.setColor(color);
		this.vertexBuffer.rewind();
		this.vertexBuffer.put(x0);
		this.vertexBuffer.put(y0);
		this.vertexBuffer.put(0);
		this.vertexBuffer.put(x1);
		this.vertexBuffer.put(y1);
		this.vertexBuffer.put(0);
		this.vertexBuffer.put(x2);
		this.vertexBuffer.put(y2);
		this.vertexBuffer.put(0);
		this.vertexBuffer.position(0);
		GL10 gl = this.gl10;
		gl.glDisableClientState(32888);
		gl.glDisable(3553);
		gl.glVertexPointer(3, 5132, 0, this.vertexBuffer);
		gl.glDrawArrays(4, 0, 3);
		gl.glEnableClientState(32888);
		gl.glEnable(3553);
		gl.glEnable(3042);
	}

	/**
	 * Projects one quad whose four 8-int records begin at vertices[0], with positions in 10-bit
	 * fixed point. Fills out with screen x,y pairs in whole pixels and returns their count, or 0
	 * when nothing is visible.
	 */
	public final int transformVertices(int[] vertices, int[] indices, int[] out) {
		int[] transform = this.combinedFixed;
		int[] model = this.modelViewFixed;
		int[] projection = this.projectionFixed;

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				transform[i * 4 + j] = (int) (((long) model[i * 4 + 0] * (long) projection[j + 0]
						+ (long) model[i * 4 + 1] * (long) projection[j + 4]
						+ (long) model[i * 4 + 2] * (long) projection[j + 8]
						+ (long) model[i * 4 + 3] * (long) projection[j + 12]) >> 22);
			}
		}

		int[] projected = this.quadVertices;
		transform = this.combinedFixed;
		int count = 4;
		// Logs whenever a higher count appears; with count fixed at 4 it prints once.
		if (count > this.maxVertices) {
			this.maxVertices = count;
			System.out.println("MaxVertices " + this.maxVertices);
		}

		this.visibleCount = count;
		int clipCode = -1;
		int offset = 0;

		int index;
		for (index = 0; count > 0; --count) {
			int flags = 0;
			int vx = vertices[offset + 0];
			int vy = vertices[offset + 1];
			int vz = vertices[offset + 2];
			// Each record gets clip x,y,z,w at 4..7 and flags at 3: 4/8 for x beyond -w/w, 1/2 for
			// y, 16/32 for z, or 64 when w is 0.
			int w = ((transform[3] * vx + transform[7] * vy + transform[11] * vz) >> 10) + transform[15];
			if (w != 0) {
				int ex = ((transform[0] * vx + transform[4] * vy + transform[8] * vz) >> 10) + transform[12];
				int ey = ((transform[1] * vx + transform[5] * vy + transform[9] * vz) >> 10) + transform[13];
				int ez = ((vx * transform[2] + vy * transform[6] + transform[10] * vz) >> 10) + transform[14];
				if (ez < -w) {
					flags = 16;
				}

				if (ez > w) {
					flags |= 32;
				}

				vertices[offset + 4] = ex;
				vertices[offset + 5] = ey;
				vertices[offset + 6] = ez;
				vertices[offset + 7] = w;
				if (ex < -w) {
					flags |= 4;
				}

				if (ex > w) {
					flags |= 8;
				}

				if (ey < -w) {
					flags |= 1;
				}

				if (ey > w) {
					flags |= 2;
				}

				// clipCode starts at -1 and keeps only bits every transformed vertex shares, so it
				// stays nonzero only when all lie outside one plane.
				clipCode &= flags;
				vertices[offset + 3] = flags;
				if (flags == 0) {
					// Only unflagged vertices are projected here, keeping 10 fractional bits like
					// clipPolygon's output.
					projected[index + 0] = ((ex << 10) / w) * this.halfWidth + this.offsetX;
					projected[index + 1] = ((ey << 10) / w) * this.halfHeight + this.offsetY;
				}
			} else {
				vertices[offset + 3] = 64;
			}

			offset += 8;
			index += 2;
		}

		if (clipCode == 0) {
			int allFlags = -1;
			int anyFlags = 0;

			for (int i = 0; i < 4; i++) {
				anyFlags |= vertices[indices[i] * 8 + 3];
				allFlags &= vertices[indices[i] * 8 + 3];
			}

			// All four sharing a flag rejects the quad, none flagged copies the projected points
			// directly, and mixed flags go through clipPolygon, dropping results below 3 vertices.
			if (allFlags != 0) {
				return 0;
			} else if (anyFlags == 0) {
				for (int i = 0; i < 4; i++) {
					out[i * 2 + 0] = projected[i * 2 + 0] >> 10;
					out[i * 2 + 1] = projected[i * 2 + 1] >> 10;
				}

				return 4;
			} else {
				int vertexCount = this.clipPolygon(vertices, this.clipScratch, indices, this.clipIndex);
				if (vertexCount < 3) {
					return 0;
				} else {
					for (int i = 0; i < vertexCount; i++) {
						out[i * 2 + 0] = this.clipScratch[this.clipIndex[i] * 2 + 0] >> 10;
						out[i * 2 + 1] = this.clipScratch[this.clipIndex[i] * 2 + 1] >> 10;
					}

					return vertexCount;
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * Matches on sourceName alone, case-insensitively, so the same name from another location or
	 * archive returns the cached font. A failed load returns firstFont, which is null when no font
	 * is loaded.
	 */
	public final TextRenderer getFont(String name, String location, String archive) {
		TextRenderer font = (TextRenderer) fontList.nextNode;

		while (font != null) {
			if (font.sourceName.compareToIgnoreCase(name) == 0) {
				font.retain();
				return font;
			}

			font = (TextRenderer) font.nextNode;
		}

		font = new TextRenderer();
		font = loadFont(font, name, location, archive);
		if (font == null) {
			font = this.firstFont();
		} else {
			font.insertAfter(fontList);
		}

		return font;
	}

	/**
	 * Re-reads each cached texture from its stored names into the same object, so existing
	 * references stay in use; entries whose data cannot be found keep their earlier state.
	 */
	public final void reloadTextures() {
		TextureImage tex = (TextureImage) this.textureList.nextNode;

		while (tex != null) {
			DataReader reader = this.loader.loadEntry(tex.textureName, tex.basePath,
					tex.fileSuffix);
			if (reader != null) {
				tex.loadTexture(this, reader, tex.textureName, tex.basePath,
						tex.fileSuffix);
			}

			tex = (TextureImage) tex.nextNode;
		}

	}

	/**
	 * Derives the pixel halves, their 16.16 (centerX) and 10-bit (offsetX) forms and pixelUnit
	 * from the surface size; odd sizes lose a pixel, as width 481 gives halfWidth 240. Orientation
	 * 0 turns off transformVertex's rotation.
	 */
	public final void resize(int width, int height) {
		this.orientation = 0;
		this.screenWidth = width;
		this.screenHeight = height;
		this.pixelUnit = this.screenWidth / 100;
		this.halfWidth = this.screenWidth >> 1;
		this.halfHeight = this.screenHeight >> 1;
		this.centerX = this.halfWidth << 16;
		this.centerY = this.halfHeight << 16;
		this.offsetX = this.halfWidth << 10;
		this.offsetY = this.halfHeight << 10;
		this.screenRect.left = 0;
		this.screenRect.top = 0;
		this.screenRect.right = this.screenWidth;
		this.screenRect.bottom = this.screenHeight;
		this.viewWidth = width;
		this.viewHeight = height;
		// Pops one level and pushes a full-screen rect, so the first call leaves depth 1 and later
		// calls keep the depth; gl10 must be set because both call GL.
		this.popClipRect();
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = this.screenWidth;
		rect.bottom = this.screenHeight;
		this.pushClipRect(rect);
	}

	public final void redrawTexture(TextureImage texture, Rect dest, Rect src) {
		this.drawTexturedRectNoClip(texture, dest, src);
	}

	/**
	 * Reloads each font in place with the current fontScale and gl10; a failed load returns before
	 * touching the font, leaving it as it was.
	 */
	public final void reloadFonts() {
		TextRenderer font = (TextRenderer) this.fontList.nextNode;

		while (font != null) {
			this.loadFont(font, font.sourceName, font.location, font.archive);
			font = (TextRenderer) font.nextNode;
		}

	}

	/**
	 * Retains and returns the first font after the sentinel, or null when the list is empty.
	 */
	public final TextRenderer firstFont() {
		TextRenderer font = (TextRenderer) fontList.nextNode;
		if (font != null) {
			font.retain();
		}

		return font;
	}

	/**
	 * Drops one level but never below zero, then restores the scissor to the new top, or
	 * clipStack[0] when empty; the scissor test stays enabled.
	 */
	public final void popClipRect() {
		if (this.clipDepth > 0) {
			this.clipDepth--;
		}

		Rect rect = this.clipStack[this.clipDepth > 0 ? this.clipDepth - 1 : 0];
		this.gl10.glScissor(rect.left, this.screenHeight - rect.bottom, rect.right - rect.left,
				rect.bottom - rect.top);
	}

	/**
	 * -256 differs from -1, so the second setColor always reaches GL whatever currentColor held;
	 * the glGetError calls read and discard pending errors. Loads projectionFloats, so setFrustum
	 * must have run first.
	 */
	public final void initState() {
		this.setColor(-256);
		this.setColor(-1);
		this.gl10.glGetError();
		this.gl10.glMatrixMode(5889);
		this.gl10.glGetError();
		this.gl10.glLoadMatrixf(this.projectionFloats, 0);
		this.gl10.glGetError();
		this.gl10.glEnable(2929);
		this.gl10.glGetError();
		this.gl10.glDepthFunc(515);
		this.gl10.glEnable(2884);
		this.gl10.glCullFace(1029);
	}

	/**
	 * Turns on the capability and client array that fillRect and fillTriangle switch off
	 * temporarily, and sets blending and the texture environment.
	 */
	public final void enableClientStates() {
		this.gl10.glEnable(3553);
		this.gl10.glBlendFunc(770, 771);
		this.gl10.glEnable(3042);
		this.gl10.glTexEnvx(8960, 8704, 8448);
		this.gl10.glEnableClientState(32884);
		this.gl10.glEnableClientState(32888);
		this.gl10.glDisableClientState(32886);
		this.gl10.glDisableClientState(32885);
	}

	/**
	 * Capability 2896 is enabled while light 16384 gets its position, ambient and diffuse values,
	 * then disabled again before the depth settings.
	 */
	public final void initLighting() {
		this.gl10.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
		this.gl10.glEnable(2896);
		this.gl10.glEnable(16384);
		this.gl10.glDisable(2977);
		this.gl10.glMatrixMode(5888);
		this.gl10.glLoadIdentity();
		float[] lightPosition = new float[]{0.0F, 1000.0F, 0.0F, 0.0F};
		float[] lightAmbient = new float[]{0.76F, 0.76F, 0.76F, 1.0F};
		float[] lightDiffuse = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
		this.gl10.glLightfv(16384, 4611, lightPosition, 0);
		this.gl10.glLightfv(16384, 4608, lightAmbient, 0);
		this.gl10.glLightfv(16384, 4609, lightDiffuse, 0);
		this.gl10.glDisable(2896);
		this.gl10.glDepthFunc(515);
		this.gl10.glDisable(3008);
		this.gl10.glDepthMask(true);
		this.gl10.glClearDepthf(1.0F);
	}

	/**
	 * Loads identity in both matrix modes, then applies rotation about z and a y flip so screen
	 * pixels with y growing downward map to the top of the view. Also disables 3089, the
	 * capability pushClipRect enables, so clipping is off until the next push.
	 */
	public final void beginFrame() {
		this.enableClientStates();
		this.setColor(-1);
		this.gl10.glMatrixMode(5889);
		this.gl10.glLoadIdentity();
		this.gl10.glMatrixMode(5888);
		this.gl10.glLoadIdentity();
		this.gl10.glRotatef(this.rotation, 0.0F, 0.0F, 65536.0F);
		this.gl10.glScalef(1.0F, -1.0F, 1.0F);
		this.gl10.glEnable(3042);
		this.gl10.glBlendFunc(770, 771);
		this.gl10.glDisable(2929);
		this.gl10.glDisable(2884);
		this.gl10.glDisable(3089);
		this.gl10.glDisable(2896);
	}

	/**
	 * Writes modelMatrix × projectionMatrix into combinedMatrix in 16.16 long arithmetic, in the
	 * same layout as multiplyMatrix, and sets dirty.
	 */
	public final void multiplyMatrices() {
		this.dirty = 1;
		long[] rv = this.combinedMatrix;
		long[] lhs = this.modelMatrix;
		long[] rhs = this.projectionMatrix;

		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 4; i++) {
				rv[j * 4 + i] = (lhs[j * 4 + 0] * rhs[i + 0]
						+ lhs[j * 4 + 1] * rhs[i + 4]
						+ lhs[j * 4 + 2] * rhs[i + 8]
						+ lhs[j * 4 + 3] * rhs[i + 12]) >> 16;
			}
		}

	}
}
