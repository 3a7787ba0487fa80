/*
 * Draws rectangular regions of one texture as sprites through the renderer, with up to 16 source
 * clip rectangles and one shared colour tint. init must run before setClip or drawSprite; until
 * then capacity is 0 and drawSprite returns without drawing.
 */
package app.render;

import app.render.data.Rect;

public final class SpriteBatch {
    public TextureImage texture;
    GlRenderer renderer;
    Rect[] clipRects;
    public int alpha;
    int blue;
    int green;
    int red;
    int capacity;
    int cursor;
    Rect dest;
    Rect src;

    public SpriteBatch() {
        texture = null;
        clipRects = null;
        this.red = 255;
        this.green = 255;
        this.blue = 255;
        this.alpha = 255;
        capacity = 0;
        cursor = 0;
        dest = new Rect();
        src = new Rect();
    }

    public final void drawSprite(int frameIndex, int dstX, int dstY, int dstW, int dstH) {
        if (capacity == 0) {
            return;
        }
        dest.left = dstX;
        dest.top = dstY;
        dest.right = dest.left + dstW;
        dest.bottom = dest.top + dstH;
        // Packs the colour as ARGB in one int: alpha 128 with red, green and blue at 255 gives
        // 0x80FFFFFF.
        final int packedColor = this.alpha << 24 | this.red << 16 | this.green << 8 | this.blue;
        renderer.drawTexturedRect(texture, dest, clipRects[frameIndex], packedColor);
    }

    /**
     * A null rect clips to the whole texture from texWidth and texHeight; index must be below the
     * 16 slots that init allocates.
     */
    public final void setClip(int index, Rect rect) {
        clipRects[index] = new Rect();
        if (rect != null) {
            clipRects[index].copyFrom(rect);
        } else {
            clipRects[index].left = 0;
            clipRects[index].top = 0;
            clipRects[index].right = texture.texWidth;
            clipRects[index].bottom = texture.texHeight;
        }
    }

    public final void init(GlRenderer renderer, TextureImage tex) {
        this.renderer = renderer;
        texture = tex;
        capacity = 16;
        clipRects = new Rect[capacity];
    }

}
