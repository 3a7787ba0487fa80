/*
 * A tree of rectangular UI nodes that lay themselves out in screen pixels, paint a background,
 * frame and title, and route pointer events to the child under the pointer. attachTo turns
 * fractional bounds into pixels, appends the node to its parent's children array and takes over
 * the parent's font. Layout waits while needsLayout is set: the first paint clears the flag,
 * computes the absolute area, then fills, frames and paints children in array order. Each layout
 * or state change grows the area into a damage rectangle that commitDamage merges into every
 * ancestor. A capture owner stored on the whole ancestor chain redirects move and release events
 * past normal hit testing.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.TextureImage;
import app.render.data.Layer;
import app.render.data.Metrics;
import app.render.data.Point;
import app.render.data.Rect;

public class Widget {

    /**
     * Starts with needsLayout set, so every layout call returns false until the first paint.
     * Palette slots 0 and 1 light the top and left bevel edges, 3 and 4 shade the bottom and
     * right, and 2 is the plain background fill; padding 4 is replaced by canvas.pixelUnit in
     * attachTo.
     */
    public Widget() {
        frame.left = 0;
        frame.top = 0;
        frame.right = 0;
        frame.bottom = 0;
        area.copyFrom(frame);
        damage.visible = true;
        damage.bounds.copyFrom(area);
        styleFlags = 0;
        extraFlags = 0;
        commandId = 0;
        userData = 0;
        childCount = 0;
        children = null;
        icon = null;
        accentColor = 0;
        borderColor = 13882323;
        textColor = 4144959;
        backdropColor = 107;
        palette[0] = 16777215;
        palette[1] = 14737632;
        palette[2] = 13882323;
        palette[3] = 8355711;
        palette[4] = 4144959;
        textColor = 0;
        text = null;
        image = null;
        mode = 0;
        inset.x = 0;
        inset.y = 0;
        hoveredChild = null;
        captureOwner = null;
        state = 0;
        padding = 4;
        detached = false;
        closing = false;
        prevFocus = null;
        nextFocus = null;
        upFocus = null;
        downFocus = null;
        pressedImage = null;
        needsLayout = true;
    }

    /**
     * Needs a non-null renderer, since its screen size and fonts are read at once. Always returns
     * true; the closing layout call does nothing while needsLayout is still set from construction.
     */
    public boolean attachTo(GlRenderer renderer, Widget parentWidget, Rect bounds, String label, int layoutMode, int newFlags, int newExtraFlags, int newCommandId, int newUserData) {
        mode = layoutMode;
        canvas = renderer;
        parent = parentWidget;
        // Bounds are given in 1/65536 of the screen; the scale is the screen size in pixels.
        int scaleX = canvas.screenWidth;
        int scaleY = canvas.screenHeight;
        // The products stay in int range only while the screen size times a coordinate is below
        // 2^31, which full-range bounds up to 65536 reach at a screen size of 32768.
        frame.left = (scaleX * bounds.left) >> 16;
        frame.top = (scaleY * bounds.top) >> 16;
        // Width is scaled separately and then added to the scaled left, so rounding applies to the
        // size and not to the right edge. With scaleX 800, left 6554 and right 19661 give
        // frame 80..239.
        frame.right = frame.left + (scaleX * (bounds.right - bounds.left) >> 16);
        frame.bottom = frame.top + (scaleY * (bounds.bottom - bounds.top) >> 16);
        padding = canvas.pixelUnit;
        text = label;
        styleFlags = newFlags;
        extraFlags = newExtraFlags;
        commandId = newCommandId;
        userData = newUserData;
        icon = canvas.firstFont();
        if (parent != null) {
            Widget owner = parent;
            owner.childCount++;
            Widget expanded[];
            expanded = new Widget[owner.childCount];
            // childCount was already raised, so this copies exactly the old entries and leaves the
            // last slot for this widget.
            for (int i = 0; i < owner.childCount - 1; i++) {
                expanded[i] = owner.children[i];
            }

            expanded[owner.childCount - 1] = this;
            owner.children = null;
            owner.children = expanded;
            // Drops the reference taken from firstFont and shares the parent's font with one more
            // retain, so parent and child hold separate counts on it; a parent without a font
            // leaves icon null.
            if (icon != null) {
                icon.release();
            }
            Widget fontOwner = parent;
            if (fontOwner.icon != null) {
                fontOwner.icon.retain();
            }
            icon = fontOwner.icon;
        }

        layout();
        return true;
    }

    /**
     * Gives the content size with the origin at 0,0: frame 80..239 with inset.x 1 gives right 159
     * - 2 = 157.
     */
    public final boolean getLocalBounds(Rect out) {
        out.left = 0;
        out.top = 0;
        out.right = frame.right - frame.left;
        out.bottom = frame.bottom - frame.top;
        out.right -= inset.x * 2;
        out.bottom -= inset.y * 2;
        return true;
    }

    /**
     * Ancestors are offset first, so the sum of every frame origin and inset from the root down to
     * this widget is added; layout relies on this to turn a 0-based rectangle into screen pixels.
     */
    public final boolean offsetToScreen(Rect rect) {
        if (parent != null) {
            parent.offsetToScreen(rect);
        }
        rect.left += frame.left;
        rect.top += frame.top;
        rect.right += frame.left;
        rect.bottom += frame.top;
        rect.left += inset.x;
        rect.top += inset.y;
        rect.right += inset.x;
        rect.bottom += inset.y;
        return true;
    }

    /**
     * Reads exactly five entries, so a shorter array throws ArrayIndexOutOfBoundsException after
     * copying the entries that precede the missing one.
     */
    public final boolean setPalette(int colors[]) {
        for (int i = 0; i < 5; i++) {
            palette[i] = colors[i];
        }

        return true;
    }

    public final boolean setAccentColor(int color) {
        accentColor = color;
        return true;
    }

    public final boolean setBorderColor(int color) {
        borderColor = color;
        return true;
    }

    public final boolean setTextColor(int color) {
        textColor = color;
        return true;
    }

    /**
     * out may be the same object as first, as commitDamage passes it, because first's edges are
     * copied before second is compared. No emptiness check is made, so an empty second still
     * widens the result.
     */
    static void unionInto(Rect out, Rect first, Rect second) {
        out.left = first.left;
        out.right = first.right;
        out.top = first.top;
        out.bottom = first.bottom;
        if (second.left < out.left) {
            out.left = second.left;
        }
        if (second.top < out.top) {
            out.top = second.top;
        }
        if (second.right > out.right) {
            out.right = second.right;
        }
        if (second.bottom > out.bottom) {
            out.bottom = second.bottom;
        }
    }

    /**
     * Zero width or zero height already counts as empty, and so does the inverted damage rectangle
     * that paint leaves behind.
     */
    static boolean isEmpty(Rect rect) {
        return rect.left >= rect.right || rect.top >= rect.bottom;
    }

    /**
     * Only 0 (clear the visible bit) and 5 (set it) change anything. Other values leave styleFlags as
     * they are but still call layout. Invisible widgets are skipped by paint and by hover
     * hit-testing.
     */
    public final boolean setVisibility(int visibility) {
        switch (visibility) {
            case 0:
                // The mask clears only bit 0x10000000, the bit that paint and updateHover test.
                styleFlags &= 0xefffffff;
                break;

            case 5:
                styleFlags |= 0x10000000;
                break;

            default:
                break;
        }
        layout();
        return true;
    }

    /**
     * Because needsLayout is set first, the layout call returns at once and the new text is
     * measured at the next paint.
     */
    public final boolean setText(String value) {
        text = value;
        needsLayout = true;
        layout();
        return true;
    }

    /**
     * The old image gets tryRemove before being overwritten; no retain is called on the new
     * texture, unlike setIcon.
     */
    public final boolean setImage(TextureImage texture) {
        if (image != null && image.tryRemove()) {
            image = null;
        }
        image = texture;
        layout();
        return true;
    }

    /**
     * A failed lookup returns false and keeps the current image.
     */
    public final boolean setImageByName(String name, String group, String variant) {
        TextureImage texture = canvas.getTexture(name, group, variant);
        if (texture != null) {
            setImage(texture);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retaining before releasing keeps the count above zero when the current font is passed in
     * again; a null font throws NullPointerException.
     */
    public final boolean setIcon(TextRenderer font) {
        font.retain();
        if (icon != null) {
            icon.release();
        }
        icon = font;
        needsLayout = true;
        layout();
        return true;
    }

    /**
     * Unlike setIcon, the looked-up font is stored without a retain call; on a failed lookup the
     * current font is kept and false is returned.
     */
    public final boolean setIconByName(String name, String group, String variant) {
        TextRenderer font = canvas.getFont(name, group, variant);
        if (font != null) {
            if (icon != null) {
                icon.release();
            }
            icon = font;
            needsLayout = true;
            layout();
            return true;
        } else {
            return false;
        }
    }

    boolean layout() {
        // Layout is deferred: it only runs once paint has cleared the pending flag.
        if (needsLayout) {
            return false;
        }
        int centerX = 0;
        int centerY = 0;
        // Centering applies only with flag 0x800 in layout mode 0. Inside a parent whose local
        // width is 400, a widget 160 wide gets centerX (400 - 160) / 2 = 120.
        if ((styleFlags & 0x800) != 0 && mode == 0) {
            if (parent != null) {
                parent.getLocalBounds(scratch);
            } else {
                scratch.left = 0;
                scratch.top = 0;
                scratch.right = canvas.viewWidth;
                scratch.bottom = canvas.viewHeight;
            }
            int widgetW = frame.right - frame.left;
            int widgetH = frame.bottom - frame.top;
            centerX = (scratch.right - scratch.left - widgetW) / 2;
            centerY = (scratch.bottom - scratch.top - widgetH) / 2;
        }
        inset.x = 0;
        inset.y = 0;
        // A flat frame (0x800000) insets content by a quarter of padding, 1 pixel at padding 4;
        // the raised (0x400000) and sunken (0x40000) styles add nothing here.
        if ((styleFlags & 0x800000) != 0) {
            inset.x += padding / 4;
            inset.y += padding / 4;
        }
        if ((styleFlags & 0x400000) != 0) {
            inset.x += 0;
            inset.y += 0;
        }
        if ((styleFlags & 0x40000) != 0) {
            inset.x += 0;
            inset.y += 0;
        }
        // Both 0x800000 and 0x400000 set selects the titled style, which pushes content below a
        // title band one font height plus two paddings tall: bitmapWidth 16 and padding 4 add 24,
        // for inset.y 25. This dereferences icon, so the titled style needs a font.
        if ((styleFlags & 0xc00000) == 12582912) {
            inset.y += icon.bitmapWidth + padding * 2;
        }
        area.left = 0;
        area.top = 0;
        area.right = frame.right - frame.left;
        area.bottom = frame.bottom - frame.top;
        // offsetToScreen also adds this widget's own inset, which the next four lines take off
        // again, leaving the frame in screen pixels with ancestors' insets still counted.
        offsetToScreen(area);
        area.left -= inset.x;
        area.right -= inset.x;
        area.top -= inset.y;
        area.bottom -= inset.y;
        area.left += centerX;
        area.top += centerY;
        area.right += centerX;
        area.bottom += centerY;
        // Text starts a quarter of the font height inside the area, 4 for bitmapWidth 16, or 4
        // pixels when there is no font; flat-framed widgets add 4 more.
        int offset = 4;
        if (icon != null) {
            offset = icon.bitmapWidth / 4;
        }
        origin.x = area.left + offset;
        origin.y = area.top + offset;
        if ((styleFlags & 0x800000) != 0) {
            origin.x += 4;
            origin.y += 4;
        }
        updateBounds(false);
        return true;
    }

    /**
     * Stores the owner on this widget and every ancestor, so an event entering at the root reaches
     * the owner without hit testing.
     */
    public final boolean setCapture(Widget owner) {
        captureOwner = owner;
        if (parent != null) {
            parent.setCapture(owner);
        }
        return true;
    }

    /**
     * Clears the owner along the whole ancestor chain and always returns false.
     */
    public final boolean cancelCapture() {
        captureOwner = null;
        if (parent != null) {
            parent.cancelCapture();
        }
        return false;
    }

    /**
     * Draws a raised border of two strips, each padding / 2 thick, 2 pixels at padding 4. The
     * full-length outer bottom and right strips go last, so they paint over the corners left by
     * the top and left strips.
     */
    final void drawBevel(Rect bounds) {
        scratch.left = bounds.left;
        scratch.right = bounds.right;
        scratch.top = bounds.top;
        scratch.bottom = bounds.top + padding / 2;
        canvas.fillRect(scratch, palette[0]);
        scratch.left = bounds.left + padding / 2;
        scratch.right = bounds.right - padding / 2;
        scratch.top = bounds.top + padding / 2;
        scratch.bottom = bounds.top + padding;
        canvas.fillRect(scratch, palette[1]);
        scratch.left = bounds.left;
        scratch.right = bounds.left + padding / 2;
        scratch.top = bounds.top;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[0]);
        scratch.left = bounds.left + padding / 2;
        scratch.right = bounds.left + padding;
        scratch.top = bounds.top + padding / 2;
        scratch.bottom = bounds.bottom - padding / 2;
        canvas.fillRect(scratch, palette[1]);
        scratch.left = bounds.left + padding / 2;
        scratch.right = bounds.right - padding / 2;
        scratch.top = bounds.bottom - padding;
        scratch.bottom = bounds.bottom - padding / 2;
        canvas.fillRect(scratch, palette[3]);
        scratch.left = bounds.left;
        scratch.right = bounds.right;
        scratch.top = bounds.bottom - padding / 2;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[4]);
        scratch.left = bounds.right - padding;
        scratch.right = bounds.right - padding / 2;
        scratch.top = bounds.top + padding / 2;
        scratch.bottom = bounds.bottom - padding / 2;
        canvas.fillRect(scratch, palette[3]);
        scratch.left = bounds.right - padding / 2;
        scratch.right = bounds.right;
        scratch.top = bounds.top;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[4]);
    }

    /**
     * Same layout as drawBevel with the colors swapped and strips of padding / 4, so the dark
     * slots 4 and 3 sit top and left and the light slots 1 and 0 bottom and right; at padding 4
     * each strip is 1 pixel.
     */
    final void drawThinBevel(Rect bounds) {
        scratch.left = bounds.left;
        scratch.right = bounds.right;
        scratch.top = bounds.top;
        scratch.bottom = bounds.top + padding / 4;
        canvas.fillRect(scratch, palette[4]);
        scratch.left = bounds.left + padding / 4;
        scratch.right = bounds.right - padding / 4;
        scratch.top = bounds.top + padding / 4;
        scratch.bottom = bounds.top + padding / 2;
        canvas.fillRect(scratch, palette[3]);
        scratch.left = bounds.left;
        scratch.right = bounds.left + padding / 4;
        scratch.top = bounds.top;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[4]);
        scratch.left = bounds.left + padding / 4;
        scratch.right = bounds.left + padding / 2;
        scratch.top = bounds.top + padding / 4;
        scratch.bottom = bounds.bottom - padding / 4;
        canvas.fillRect(scratch, palette[3]);
        scratch.left = bounds.left + padding / 4;
        scratch.right = bounds.right - padding / 4;
        scratch.top = bounds.bottom - padding / 2;
        scratch.bottom = bounds.bottom - padding / 4;
        canvas.fillRect(scratch, palette[1]);
        scratch.left = bounds.left;
        scratch.right = bounds.right;
        scratch.top = bounds.bottom - padding / 4;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[0]);
        scratch.left = bounds.right - padding / 2;
        scratch.right = bounds.right - padding / 4;
        scratch.top = bounds.top + padding / 4;
        scratch.bottom = bounds.bottom - padding / 4;
        canvas.fillRect(scratch, palette[1]);
        scratch.left = bounds.right - padding / 4;
        scratch.right = bounds.right;
        scratch.top = bounds.top;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[0]);
    }

    /**
     * Four padding / 2 strips in palette[0], overlapping at the corners.
     */
    final void drawFlatFrame(Rect bounds) {
        scratch.left = bounds.left;
        scratch.right = bounds.right;
        scratch.top = bounds.top;
        scratch.bottom = bounds.top + padding / 2;
        canvas.fillRect(scratch, palette[0]);
        scratch.left = bounds.left;
        scratch.right = bounds.left + padding / 2;
        scratch.top = bounds.top;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[0]);
        scratch.left = bounds.left;
        scratch.right = bounds.right;
        scratch.top = bounds.bottom - padding / 2;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[0]);
        scratch.left = bounds.right - padding / 2;
        scratch.right = bounds.right;
        scratch.top = bounds.top;
        scratch.bottom = bounds.bottom;
        canvas.fillRect(scratch, palette[0]);
    }

    /**
     * The Metrics fields are used as three vertex pairs: left/top, width/height and
     * offsetX/offsetY. For bounds 0..30 by 0..20, stepX 10 gives a single vertex at (10,10) and
     * two at (20,5) and (20,15).
     */
    final void drawLeftArrow(Rect bounds) {
        int halfHeight = (bounds.bottom - bounds.top) / 2;
        int stepX = (bounds.right - bounds.left) / 3;
        int baseX = bounds.left + stepX;
        int midY = bounds.top + (bounds.bottom - bounds.top) / 2;
        triangle.left = baseX;
        triangle.top = midY;
        triangle.width = baseX + stepX;
        triangle.height = midY - halfHeight / 2;
        triangle.offsetX = baseX + stepX;
        triangle.offsetY = midY + halfHeight / 2;
        canvas.fillTriangle(triangle, accentColor);
    }

    /**
     * Mirrors drawLeftArrow: the single vertex sits at two thirds of the width and the other two
     * at one third, spanning the middle half of the height.
     */
    final void drawRightArrow(Rect bounds) {
        int halfHeight = (bounds.bottom - bounds.top) / 2;
        int stepX = (bounds.right - bounds.left) / 3;
        int baseX = bounds.left + stepX * 2;
        int midY = bounds.top + (bounds.bottom - bounds.top) / 2;
        triangle.left = baseX;
        triangle.top = midY;
        triangle.width = baseX - stepX;
        triangle.height = midY + halfHeight / 2;
        triangle.offsetX = baseX - stepX;
        triangle.offsetY = midY - halfHeight / 2;
        canvas.fillTriangle(triangle, accentColor);
    }

    /**
     * The single vertex is at the horizontal center, two thirds down; the other two are one third
     * down, a quarter of the width either side. For bounds 0..20 by 0..30 that is (10,20), (5,10)
     * and (15,10).
     */
    final void drawUpArrow(Rect bounds) {
        int unitY = (bounds.bottom - bounds.top) / 3;
        int halfWidth = (bounds.right - bounds.left) / 2;
        int baseX = bounds.left + (bounds.right - bounds.left) / 2;
        int baseY = bounds.top + unitY * 2;
        triangle.left = baseX;
        triangle.top = baseY;
        triangle.width = baseX - halfWidth / 2;
        triangle.height = baseY - unitY;
        triangle.offsetX = baseX + halfWidth / 2;
        triangle.offsetY = baseY - unitY;
        canvas.fillTriangle(triangle, accentColor);
    }

    /**
     * The single vertex is at the horizontal center, one third down; the other two are two thirds
     * down, a quarter of the width either side of center.
     */
    final void drawDownArrow(Rect bounds) {
        int unitY = (bounds.bottom - bounds.top) / 3;
        int halfWidth = (bounds.right - bounds.left) / 2;
        int baseX = bounds.left + (bounds.right - bounds.left) / 2;
        int baseY = bounds.top + unitY;
        triangle.left = baseX;
        triangle.top = baseY;
        triangle.width = baseX + halfWidth / 2;
        triangle.height = baseY + unitY;
        triangle.offsetX = baseX - halfWidth / 2;
        triangle.offsetY = baseY + unitY;
        canvas.fillTriangle(triangle, accentColor);
    }

    /**
     * Fills the title band, inset by padding and one font height plus two paddings tall, clipped
     * to the area, then draws the text at origin. Needs a non-null icon; paint calls it only for
     * the titled style.
     */
    public final void drawText() {
        scratch.left = area.left + padding;
        scratch.top = area.top + padding;
        scratch.right = area.right - padding;
        scratch.bottom = scratch.top + (icon.bitmapWidth + padding * 2);
        if (intersectInto(visible, area, scratch)) {
            canvas.pushClipRect(visible);
            canvas.fillRect(visible, borderColor);
            canvas.drawWrappedText(icon, origin.x, origin.y, text, accentColor, textColor, false, scratch, false, false);
            canvas.popClipRect();
        }
    }

    /**
     * Orders the pair so the first starts no later, then rejects it if the second starts at or
     * after the first's end, so edges that only touch count as no overlap; out is left untouched
     * on false. Sorting all four edges puts the overlap in the middle two: x ranges 0..10 and
     * 5..20 sort to 0,5,10,20 and give 5..10, and nested ranges 0..20 and 5..10 give 5..10 as
     * well. edgeX and edgeY are instance fields reused by every call.
     */
    final boolean intersectInto(Rect out, Rect first, Rect second) {
        boolean intersected = false;
        edgeX[0] = first.left;
        edgeX[1] = first.right;
        edgeX[2] = second.left;
        edgeX[3] = second.right;
        edgeY[0] = first.top;
        edgeY[1] = first.bottom;
        edgeY[2] = second.top;
        edgeY[3] = second.bottom;
        if (edgeX[0] > edgeX[2]) {
            int swapVal = edgeX[0];
            edgeX[0] = edgeX[2];
            edgeX[2] = swapVal;
            swapVal = edgeX[1];
            edgeX[1] = edgeX[3];
            edgeX[3] = swapVal;
        }
        if (edgeX[2] >= edgeX[1]) {
            return intersected;
        }
        if (edgeY[0] > edgeY[2]) {
            int swapVal = edgeY[0];
            edgeY[0] = edgeY[2];
            edgeY[2] = swapVal;
            swapVal = edgeY[1];
            edgeY[1] = edgeY[3];
            edgeY[3] = swapVal;
        }
        if (edgeY[2] >= edgeY[1]) {
            return intersected;
        }
        intersected = true;
        for (int passIdx = 0; passIdx < 3; passIdx++) {
            for (int compareIdx = passIdx + 1; compareIdx < 4; compareIdx++) {
                if (edgeX[compareIdx] < edgeX[passIdx]) {
                    int swapVal = edgeX[compareIdx];
                    edgeX[compareIdx] = edgeX[passIdx];
                    edgeX[passIdx] = swapVal;
                }
                if (edgeY[compareIdx] < edgeY[passIdx]) {
                    int swapVal = edgeY[compareIdx];
                    edgeY[compareIdx] = edgeY[passIdx];
                    edgeY[passIdx] = swapVal;
                }
            }

        }

        out.left = edgeX[1];
        out.right = edgeX[2];
        out.top = edgeY[1];
        out.bottom = edgeY[2];
        return true;
    }

    final void paintFlatFrame() {
        drawFlatFrame(area);
    }

    final void paintFrame() {
        drawBevel(area);
    }

    final void paintSunkenFrame() {
        drawThinBevel(area);
    }

    /**
     * The deferred layout runs here on the first paint. Invisible widgets return before drawing
     * and skip their children as well. The background is skipped in mode 3. Without extraFlags
     * 0x20, the image is stretched over the whole area, clipped to the visible part, or palette[2]
     * is filled. With 0x20 and 0x80000, the area shrunk by the inset is filled with borderColor.
     */
    public boolean paint(Layer layer) {
        if (needsLayout) {
            needsLayout = false;
            layout();
        }
        if ((styleFlags & 0x10000000) == 0) {
            return true;
        }
        if (intersectInto(visible, area, layer.bounds)) {
            if (mode != 3) {
                if ((extraFlags & 0x20) == 0) {
                    if (image != null) {
                        canvas.pushClipRect(visible);
                        scratch.left = 0;
                        scratch.top = 0;
                        scratch.right = image.imageWidth;
                        scratch.bottom = image.imageHeight;
                        canvas.redrawTexture(image, area, scratch);
                        canvas.popClipRect();
                    } else {
                        canvas.fillRect(visible, palette[2]);
                    }
                } else if ((extraFlags & 0x80000) != 0) {
                    Rect clipped = new Rect();
                    Rect inner = new Rect();
                    inner.copyFrom(area);
                    inner.left += inset.x;
                    inner.top += inset.y;
                    inner.right -= inset.x;
                    inner.bottom -= inset.y;
                    intersectInto(clipped, inner, layer.bounds);
                    canvas.fillRect(clipped, borderColor);
                }
            }
            // Each style is picked by the branch order: both bits give a raised frame with title,
            // 0x800000 alone a flat frame, 0x400000 alone a raised one, then 0x40000 a sunken one.
            if ((styleFlags & 0xc00000) == 12582912) {
                paintFrame();
                drawText();
            } else if ((styleFlags & 0x800000) != 0) {
                paintFlatFrame();
            } else if ((styleFlags & 0x400000) != 0) {
                paintFrame();
            } else if ((styleFlags & 0x40000) != 0) {
                paintSunkenFrame();
            }
            // Children paint after their parent and in attach order, so later children cover
            // earlier ones.
            for (int i = 0; i < childCount; i++) {
                children[i].paint(layer);
            }

        }
        // Leaves damage inverted, left at area.right and right at area.left, which isEmpty reports
        // as empty. A later union with a dirty rectangle inside the area yields just that
        // rectangle: area 80..239 with dirty 100..120 gives 100..120.
        damage.bounds.right = area.left;
        damage.bounds.left = area.right;
        damage.bounds.bottom = area.top;
        damage.bounds.top = area.bottom;
        return true;
    }

    /**
     * Grows the area by one and a half paddings on each side, 6 pixels at padding 4, keeps a copy
     * in invalid and merges it into every ancestor.
     */
    boolean updateBounds(boolean markVisible) {
        damage.bounds.copyFrom(area);
        damage.bounds.left -= padding + (padding / 2);
        damage.bounds.right += padding + (padding / 2);
        damage.bounds.top -= padding + (padding / 2);
        damage.bounds.bottom += padding + (padding / 2);
        invalid.copyFrom(damage.bounds);
        damage.visible = markVisible;
        if (parent != null) {
            parent.commitDamage(damage.bounds, markVisible);
        }
        return true;
    }

    /**
     * Called on a newly hovered child with the child hovered before, which is restored first.
     * Children are dismissed recursively without a predecessor. Message 273 carries 0x60000 ORed
     * with commandId; this class passes it up the parent chain and stops at the root.
     */
    public boolean dismiss(Widget previous) {
        detached = true;
        closing = true;
        if (previous != null) {
            previous.restore();
        }
        for (int i = 0; i < childCount; i++) {
            children[i].dismiss(null);
        }

        if (parent != null) {
            parent.forwardToParent(273, 0x60000 | commandId, 0);
        }
        updateBounds(false);
        return true;
    }

    /**
     * Clears both flags down the whole subtree and republishes damage.
     */
    public boolean restore() {
        closing = false;
        detached = false;
        for (int i = 0; i < childCount; i++) {
            children[i].restore();
        }

        updateBounds(false);
        return true;
    }

    public boolean refresh() {
        updateBounds(false);
        return true;
    }

    /**
     * Sets the visible flag whatever markVisible is, and each ancestor forwards its own grown
     * union, so the root ends up with the union of every damaged descendant.
     */
    boolean commitDamage(Rect dirty, boolean markVisible) {
        damage.visible = true;
        unionInto(damage.bounds, damage.bounds, dirty);
        if (parent != null) {
            parent.commitDamage(damage.bounds, markVisible);
        }
        return true;
    }

    /**
     * Hit testing reaches two paddings beyond the area, inclusive: area x 80..239 at padding 4
     * accepts 72..247.
     */
    public final boolean contains(Point point) {
        return point.x >= area.left - padding * 2 && point.x <= area.right + padding * 2 && point.y >= area.top - padding * 2 && point.y <= area.bottom + padding * 2;
    }

    /**
     * The last visible child in array order that contains the point wins, matching paint's
     * stacking. dismiss fires only when that child differs from the previous one; leaving all
     * children sets hoveredChild to null without restoring the previous child.
     */
    private void updateHover(Point point) {
        Widget previous = hoveredChild;
        hoveredChild = null;
        for (int i = 0; i < childCount; i++) {
            if ((children[i].styleFlags & 0x10000000) != 0 && children[i].contains(point)) {
                hoveredChild = children[i];
            }
        }

        if (hoveredChild != null && hoveredChild != previous) {
            hoveredChild.dismiss(previous);
        }
    }

    // The pointer position is packed as (y << 16) | x.
    public boolean dispatchMove(int code, int position) {
        // An owner equal to this widget falls through to hit testing; with the whole chain holding
        // the same owner, the root forwards straight to it.
        if (captureOwner != null && captureOwner != this) {
            return captureOwner.dispatchMove(code, position);
        }
        // Both halves are masked to 16 bits, so coordinates run 0..65535 and negative positions
        // come out large.
        hitPoint.y = (position >> 16) & 0xffff;
        hitPoint.x = position & 0xffff;
        if (contains(hitPoint)) {
            updateHover(hitPoint);
            if (hoveredChild != null) {
                return hoveredChild.dispatchMove(code, position);
            }
        }
        return false;
    }

    public boolean dispatchRelease(int code, int position) {
        if (captureOwner != null) {
            Widget owner = captureOwner;
            // Capture ends for this widget before the release is forwarded, so an owner that holds
            // itself takes the release as an uncaptured one.
            captureOwner = null;
            return owner.dispatchRelease(code, position);
        }
        hitPoint.y = (position >> 16) & 0xffff;
        hitPoint.x = position & 0xffff;
        if (contains(hitPoint)) {
            updateHover(hitPoint);
            if (hoveredChild != null) {
                return hoveredChild.dispatchRelease(code, position);
            }
        }
        return false;
    }

    /**
     * Capture is not consulted, so a press always follows hit testing from this widget down.
     */
    public boolean dispatchPress(int code, int position) {
        hitPoint.y = (position >> 16) & 0xffff;
        hitPoint.x = position & 0xffff;
        if (contains(hitPoint)) {
            updateHover(hitPoint);
            if (hoveredChild != null) {
                return hoveredChild.dispatchPress(code, position);
            }
        }
        return false;
    }

    /**
     * In this class the triple only climbs to the root and is dropped there.
     */
    public void forwardToParent(int message, int wParam, int lParam) {
        if (parent != null) {
            parent.forwardToParent(message, wParam, lParam);
        }
    }

    /**
     * Frees the subtree children first, then nulls the geometry fields, so any later layout, paint
     * or hit test on this widget throws NullPointerException. The widget stays in its parent's
     * children array.
     */
    boolean release() {
        for (int i = 0; i < childCount; i++) {
            children[i].release();
        }

        children = null;
        if (icon != null && icon.tryRemove()) {
            icon = null;
        }
        if (image != null && image.tryRemove()) {
            image = null;
        }
        if (pressedImage != null && pressedImage.tryRemove()) {
            pressedImage = null;
        }
        frame = null;
        area = null;
        origin = null;
        inset = null;
        damage = null;
        palette = null;
        scratch = null;
        triangle = null;
        hitPoint = null;
        visible = null;
        return true;
    }

    /**
     * Layout mode from attachTo: 0 allows centering and 3 skips the background in paint.
     */
    int mode;
    String text = null;
    /**
     * Frame in pixels, relative to the parent's content origin.
     */
    public Rect frame = new Rect();
    /**
     * Absolute screen rectangle computed by layout; paint, hit testing and damage all use it.
     */
    public Rect area = new Rect();
    Rect invalid = new Rect();
    Point origin = new Point();
    Point inset = new Point();
    /**
     * Accumulated damage: bounds and a visible flag that commitDamage sets.
     */
    Layer damage = new Layer();
    public int[] palette = new int[5];
    /**
     * Shared temporary overwritten by layout, the bevel helpers, drawText and paint.
     */
    Rect scratch = new Rect();
    Metrics triangle = new Metrics();
    Point hitPoint = new Point();
    Rect visible = new Rect();
    int edgeX[] = new int[4];
    int edgeY[] = new int[4];
    public GlRenderer canvas = null;
    public Widget parent = null;
    /**
     * Bit 0x10000000 marks the widget visible; 0x800, 0x800000, 0x400000 and 0x40000 choose
     * centering and frame style.
     */
    public int styleFlags;
    public int extraFlags;
    protected int commandId;
    int userData;
    /**
     * Kept equal to children.length by attachTo.
     */
    int childCount;
    Widget children[];
    /**
     * Reference-counted font used for text and for the title band height.
     */
    public TextRenderer icon;
    public int accentColor;
    int borderColor;
    public int textColor;
    int backdropColor;
    public TextureImage image;
    int mode4;
    Widget hoveredChild;
    Widget captureOwner;
    int state;
    /**
     * Pixel unit copied from the renderer; frame strips, title band, damage margin and hit slop
     * are all derived from it.
     */
    int padding;
    boolean detached;
    boolean closing;
    public Widget prevFocus;
    public Widget nextFocus;
    public Widget upFocus;
    public Widget downFocus;
    public TextureImage pressedImage;
    /**
     * While set, layout returns at once; paint clears it before laying out.
     */
    boolean needsLayout;

}
