/*
 * Shows a title with one selected item from the items array, with triangle arrows on either side
 * that are drawn only when a neighbouring item exists. attachTo forces extra flag bits, trims a
 * scratch rect and runs layout, which places the title origin and puts dragPoint just past the
 * measured title. paint lays out lazily, positions the item from dragPoint, inset and pointer,
 * records the arrow rectangles in upArrowBounds and downArrowBounds, then draws title, item and
 * children inside a clip it pushes and pops. Key events map to moveUp, moveDown or commands
 * forwarded to the parent.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Point;
import app.render.data.Rect;

// Option selector: title text plus a selected item switched with arrow buttons
public final class MenuView extends ListMenu {

    /**
     * Starts with no items, one column and the first item selected. pointer.x is the gap that
     * paint adds between the end of the title and the item: padding 2 gives 10 px.
     */
    public MenuView() {
        super();
        upArrowBounds = new Rect();
        downArrowBounds = new Rect();
        pointer = new Point();
        dragPoint = new Point();
        itemCount = 0;
        items = null;
        columns = 1;
        tabStops[0] = 44;
        sortStart = 0;
        pointer.x = padding * 5;
        pointer.y = 0;
        selectedIndex = 0;
    }

    @Override
    public final void forwardToParent(int eventType, int keyCode, int keyArg) {
        // Only event type 0x100 is handled. Any other type, and any key not listed below, is
        // ignored and does not reach the parent.
        switch (eventType) {
        case 0x100:
            switch (keyCode) {
            // Keys 0x26 and 0x28 both release pointer capture first and then send command 0x111
            // with commandId tagged by 0x5_0000. Key 0x41 sends the same command tagged 0x2_0000
            // without cancelling capture. With no parent these keys do nothing beyond the cancel.
            case 0x26: cancelCapture();
                       if (parent != null) parent.forwardToParent(0x111, 0x5_0000 | commandId, keyArg);
                       break;
            case 0x27: moveDown(keyArg); break;
            case 0x28: cancelCapture();
                       if (parent != null) parent.forwardToParent(0x111, 0x5_0000 | commandId, keyArg);
                       break;
            case 0x41: if (parent != null) parent.forwardToParent(0x111, 0x2_0000 | commandId, keyArg); break;
            case 0x25: moveUp(keyArg); break;
            }
            break;
        }
    }

    @Override
    final boolean release() {
        // Runs the superclass release and then requests a garbage collection. It returns true
        // whatever super.release returned.
        super.release();
        System.gc();
        return true;
    }

    @Override
    public final boolean attachTo(GlRenderer canvas, Widget parent, Rect bounds,
                                   String text, int layoutMode, int newFlags, int newExtraFlags,
                                   int newCommandId, int newUserData) {
        // Flag bit 0x10000 is added to both flag sets before the superclass attaches. If attaching
        // fails, nothing below runs and false is returned.
        if (super.attachTo(canvas, parent, bounds, text, layoutMode, newFlags | 0x10000, newExtraFlags | 0x10000, newCommandId, newUserData)) {
            // Style bit 0x80 makes paint draw the selected item with this widget's own
            // drawWrappedText, clipped to the screen frame, rather than the canvas call.
            styleFlags |= 0x80;
            getLocalBounds(scratch);
            // The scratch rect keeps only its rightmost eight paddings: right 300 with padding 2
            // gives left 284.
            int unit = padding * 8;
            scratch.left = scratch.right - unit;
            layout();
            fontColor = -1;
            highlightColor = 0xFF000000;
            cursorColor = 0xFF000000;
            return true;
        }
        return false;
    }

    @Override
    public final boolean paint(Layer layer) {
        // needsLayout is cleared before layout is called because layout returns early while the
        // flag is still set.
        if (needsLayout) { needsLayout = false; layout(); }
        // Nothing is drawn if style bit 0x10000000 is clear, if the layer rect is empty, or if the
        // layer misses the invalid region. Each of these cases still returns true. visible
        // receives the intersection, which is used as both clip and fill target.
        if ((styleFlags & 0x10000000) == 0) return true;
        if (isEmpty(layer.bounds)) return true;
        if (!intersectInto(visible, invalid, layer.bounds)) return true;

        canvas.pushClipRect(visible);

        // fr is the local bounds moved to screen coordinates. It clips the selected item's text.
        Rect fr = new Rect();
        getLocalBounds(fr);
        offsetToScreen(fr);

        // Both fills paint visible in borderColor: the first unless extra bit 0x20 is set, the
        // second when extra bit 0x80000 is set, so both may run.
        if ((extraFlags & 0x20) == 0)
            canvas.fillRect(visible, borderColor);

        if ((extraFlags & 0x80000) != 0)
            canvas.fillRect(visible, borderColor);

        // Frames are chosen in priority order. Both 0xC0_0000 bits give paintFrame plus drawText,
        // 0x80_0000 alone a flat frame, 0x40_0000 alone paintFrame, and 0x4_0000 a sunken frame
        // only when neither higher bit is set.
        if ((styleFlags & 0xC0_0000) == 0xC0_0000) {
            paintFrame();
            drawText();
        } else if ((styleFlags & 0x80_0000) != 0) {
            paintFlatFrame();
        } else if ((styleFlags & 0x40_0000) != 0) {
            paintFrame();
        } else if ((styleFlags & 0x4_0000) != 0) {
            paintSunkenFrame();
        }

        // Draw selection indicator
        hitPoint.x = dragPoint.x + inset.x + pointer.x;
        hitPoint.y = dragPoint.y + inset.y + pointer.y;

        // The arrows are laid out only when an item is selected and itemCount is positive.
        // Otherwise the arrow bounds keep what the previous paint stored.
        if (selectedIndex >= 0 && itemCount > 0) {
            int itemW = 0;
            // measureWidth packs the height into the high 16 bits, and only that half is used, so
            // the arrows scale with the text line. With a null items array the word "none" is
            // measured instead.
            if (items != null && selectedIndex >= 0)
                itemW = canvas.measureWidth(icon, items[selectedIndex].text);
            else
                itemW = canvas.measureWidth(icon, "none");
            int textH = (itemW >> 16) & 0xFFFF;

            // arrowSize is the text height plus 6, so 16 px text gives 22. arrowOff places the
            // down arrow maxWidth plus four paddings past the item start.
            int arrowSize = textH + 6;
            int arrowOff = (maxWidth + padding * 2) + padding * 2;

            // Shifting by half an arrow leaves room for the up arrow, which is drawn to the left
            // of hitPoint.x.
            hitPoint.x += arrowSize / 2;

            // Down arrow
            if (selectedIndex < itemCount - 1) {
                // The down arrow points right with its apex at the first vertex. It is drawn only
                // before the last item; otherwise its bounds collapse to an empty rect at the origin.
                triangle.left = hitPoint.x + arrowOff + arrowSize / 2;
                triangle.top = hitPoint.y + arrowSize / 2;
                triangle.width = hitPoint.x + arrowOff;
                triangle.height = hitPoint.y + arrowSize;
                triangle.offsetX = hitPoint.x + arrowOff;
                triangle.offsetY = hitPoint.y;
                canvas.fillTriangle(triangle, palette[0]);
                // downArrowBounds spans the triangle from its base x to its apex x, and from
                // hitPoint.y to hitPoint.y plus arrowSize.
                downArrowBounds.left = triangle.width;
                downArrowBounds.right = triangle.left;
                downArrowBounds.top = triangle.offsetY;
                downArrowBounds.bottom = triangle.height;
            } else {
                downArrowBounds.left = 0; downArrowBounds.right = 0;
                downArrowBounds.top = 0; downArrowBounds.bottom = 0;
            }

            // Up arrow
            if (selectedIndex > 0) {
                // The up arrow points left: its apex lies half an arrow left of a base that sits
                // one padding left of the item and spans arrowSize vertically. Its bounds are
                // recorded only when an earlier item exists and are zeroed otherwise.
                triangle.left = hitPoint.x - padding - arrowSize / 2;
                triangle.top = hitPoint.y + arrowSize / 2;
                triangle.width = hitPoint.x - padding;
                triangle.height = hitPoint.y;
                triangle.offsetX = hitPoint.x - padding;
                triangle.offsetY = hitPoint.y + arrowSize;
                canvas.fillTriangle(triangle, palette[0]);
                upArrowBounds.left = triangle.left;
                upArrowBounds.right = triangle.width;
                upArrowBounds.top = triangle.height;
                upArrowBounds.bottom = triangle.offsetY;
            } else {
                upArrowBounds.left = 0; upArrowBounds.right = 0;
                upArrowBounds.top = 0; upArrowBounds.bottom = 0;
            }

            // After the arrows, the item text moves a further quarter arrow right. With arrowSize
            // 22, integer division gives 22 / 2 / 2 = 5 px.
            hitPoint.x += arrowSize / 2 / 2;
        }

        // Draw main title text
        canvas.drawWrappedText(icon, origin.x, origin.y, text, accentColor, textColor,
                (extraFlags & 0x200000) != 0, visible, false, false);

        // Draw selected item
        if (selectedIndex >= 0 && selectedIndex < itemCount) {
            // Here items is read without a null check, so it must hold at least itemCount entries
            // whenever an index in range is selected.
            if ((styleFlags & 0x80) != 0) {
                drawWrappedText(hitPoint.x, hitPoint.y, items[selectedIndex].text,
                        borderColor, cursorColor, fr);
            } else {
                canvas.drawWrappedText(icon, hitPoint.x, hitPoint.y, items[selectedIndex].text,
                        borderColor, cursorColor, (extraFlags & 0x200000) != 0, fr, false, false);
            }
        }

        // Children paint after the widget's own content, inside the same clip, which is popped
        // just before returning.
        int cc = childCount;
        for (int i = 0; i < cc; i++) children[i].paint(layer);

        canvas.popClipRect();
        return true;
    }

    @Override
    final boolean layout() {
        // While needsLayout is set, layout is deferred and returns false. The next paint clears
        // the flag and lays out.
        if (needsLayout) return false;
        super.layout();
        // The low 16 bits are the title width and the high 16 bits its height. The title is
        // indented by a quarter of the icon bitmap width and centred vertically plus one pixel:
        // area 0..40 with 16 px text gives y = 13.
        int textSize = canvas.measureWidth(icon, text);
        int ch = textSize & 0xFFFF;
        origin.x = area.left + icon.bitmapWidth / 4;
        int topY = area.top;
        origin.y = (area.bottom - area.top - ((textSize >> 16) & 0xFFFF)) / 2 + topY + 1;

        // Style bit 0x80_0000, which paint uses for the flat frame, pushes the title 4 px right
        // and 4 px down.
        if ((styleFlags & 0x80_0000) != 0) {
            origin.x += 4;
            origin.y += 4;
        }

        // dragPoint marks the end of the title. paint builds the item and arrow positions from it.
        dragPoint.x = ch + origin.x;
        dragPoint.y = origin.y;
        getLocalBounds(scratch);
        visibleRows = 100;
        scrollOffset = 0;
        return true;
    }
}
