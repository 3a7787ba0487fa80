/*
 * A vertically scrolling list of text rows under a header line, with a selection cursor and up and
 * down arrow zones on its right edge. addItem grows the entry array one slot per call and can keep
 * it sorted. layout derives the header origin, the first-row position, the number of rows that
 * fit, and a scroll offset that keeps the selection visible. paint draws the header and that
 * window of rows. Arrow keys and arrow presses move selectedIndex and scrollOffset together and
 * report changes to the parent as message 273. refresh toggles input capture.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Point;
import app.render.data.Rect;

public class ListMenu extends Widget {
    int fontColor;
    int highlightColor;
    int cursorColor;
    ListEntry[] items;
    /**
     * Per-gap x offsets from a row's start. Only slot 0 is set, to 44, so only the first tab gap
     * is aligned unless more are filled.
     */
    int[] tabStops;
    /**
     * Widest entry measured by addItem, in pixels. Nothing here lowers it.
     */
    public int maxWidth;
    /**
     * Screen-space arrow zones, set in attachTo and tested with a tolerance in dispatchPress.
     */
    Rect upArrowBounds;
    Rect downArrowBounds;
    Point pointer;
    /**
     * Top-left of the first row below the header, computed by layout.
     */
    Point dragPoint;
    /**
     * Highlight band: left and right come from layout, and top and bottom are set per row in
     * paint.
     */
    Rect highlightBounds;
    Rect contentBounds;
    int itemCount;
    int selectedIndex;
    int columns;
    /**
     * First index that sorted insertion compares against. Entries before it keep insertion order.
     */
    int sortStart;
    int visibleRows;
    /**
     * Index of the entry drawn in the top row.
     */
    int scrollOffset;

    public ListMenu() {
        this.items = null;
        this.tabStops = new int[16];
        this.maxWidth = 0;
        this.upArrowBounds = new Rect();
        this.downArrowBounds = new Rect();
        this.pointer = new Point();
        this.dragPoint = new Point();
        this.highlightBounds = new Rect();
        this.contentBounds = new Rect();
        this.itemCount = 0;
        this.items = null;
        this.selectedIndex = 0;
        this.columns = 1;
        this.tabStops[0] = 44;
        this.sortStart = 0;
        this.pointer.x = this.padding * 5;
        this.pointer.y = 0;
        this.visibleRows = 0;
        this.scrollOffset = 0;
    }

    /**
     * Widens the rectangle by padding * 10 on each side horizontally and by padding * 2
     * vertically, edges inclusive. Example: with padding 2, left 300 and right 316, any x from 280
     * to 336 is accepted.
     */
    private boolean isPointInBounds(Point p, Rect bounds) {
        System.out.println("x " + p.x + " arrowX1 " + bounds.left + " arrowX2 " + bounds.right + " y " + p.y + " arrowY1 " + bounds.top + " arrowY2 " + bounds.bottom);
        return p.x >= bounds.left - this.padding * 10 && p.x <= bounds.right + this.padding * 10 && p.y >= bounds.top - this.padding * 2 && p.y <= bounds.bottom + this.padding * 2;
    }

    /**
     * Reallocates the array one slot larger on every call, copying all existing references, and
     * returns the new entry's index.
     */
    public final int addItem(String text) {
        int oldCount = this.itemCount++;
        ListEntry[] newItems = new ListEntry[this.itemCount];

        int i;
        int pos;
        int j;
        for (i = 0; i < oldCount; ++i) {
            newItems[i] = this.items[i];
        }

        this.items = null;
        this.items = newItems;
        pos = oldCount;
        // With style bit 2, the text goes before the first entry from sortStart on that
        // String.compareTo ranks greater, and later entries shift up one index. Example: adding c
        // to [b, d] passes b, stops at d, moves d to slot 2 and stores c at 1.
        if ((this.styleFlags & 2) != 0) {
            if (this.itemCount > this.sortStart) {
                for (i = this.sortStart; i < this.itemCount - 1; ++i) {
                    if (text.compareTo(this.items[i].text) < 0) {
                        for (j = this.itemCount - 1; j > i; --j) {
                            this.items[j] = this.items[j - 1];
                        }

                        pos = i;
                        break;
                    }
                }
            } else {
                // When itemCount does not exceed sortStart, the entry is simply appended.
                pos = this.itemCount - 1;
            }
        }

        this.items[pos] = new ListEntry();
        this.items[pos].text = text;
        this.items[pos].value = 0;
        // The low 16 bits of measureWidth are the width; layout takes the height from the high 16.
        i = GlRenderer.measureWidth(this.icon, text) & '\uffff';
        if (i > this.maxWidth) {
            this.maxWidth = i;
        }

        return pos;
    }

    /**
     * Moves the cursor down one row and scrolls when it would pass the last visible row. At the
     * last entry it does nothing. Example: with visibleRows 5 and scrollOffset 0, moving
     * selectedIndex from 4 to 5 gives 5 - 0 >= 5, so scrollOffset becomes 1.
     */
    final void moveDown(int src) {
        if (this.selectedIndex < this.itemCount - 1) {
            ++this.selectedIndex;
            if (this.selectedIndex - this.scrollOffset >= this.visibleRows) {
                ++this.scrollOffset;
            }

            this.updateBounds(false);
            if (this.parent != null) {
                this.parent.forwardToParent(273, 65536 | this.commandId, src);
            }
        }

    }

    /**
     * Splits text at tabs and draws each piece left to right. After each piece the pen moves past
     * its width, then jumps to x + tabStops[n] for the nth gap if that is further right. Example:
     * x 10 and the text ab, tab, cd with ab 12 wide: the pen reaches 22, snaps to 54, and cd
     * starts at 54.
     */
    final void drawWrappedText(int x, int y, String text, int color, int backgroundColor, Rect bounds) {
        int len = text.length();
        int pos = 0;
        int tabIdx = 0;
        int curX = x;

        while (len > 0) {
            String token;
            for (token = ""; len > 0 && text.charAt(pos) != '\t'; --len) {
                token = token + text.charAt(pos);
                ++pos;
            }

            // Steps over the tab. A trailing tab ends the loop without an empty piece, while a
            // leading tab draws an empty piece first.
            ++pos;
            if (len > 0) {
                --len;
            }

            this.canvas.drawWrappedText(this.icon, curX, y, token, color, backgroundColor, (this.extraFlags & 2097152) != 0, bounds, false, false);
            curX += GlRenderer.measureWidth(this.icon, token) & '\uffff';
            if (this.tabStops[tabIdx] + x > curX) {
                curX = this.tabStops[tabIdx] + x;
            }

            ++tabIdx;
        }

    }

    @Override
    boolean release() {
        this.contentBounds = null;

        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].text = null;
        }

        this.items = null;
        this.upArrowBounds = null;
        this.downArrowBounds = null;
        this.pointer = null;
        this.dragPoint = null;
        super.release();
        System.gc();
        return true;
    }

    @Override
    public boolean attachTo(GlRenderer canvas, Widget parent, Rect bounds, String text, int layoutMode, int newFlags, int newExtraFlags, int newCommandId, int newUserData) {
        // Both flag sets gain 65536 before the base attach. MenuScreen hands arrow keys to a
        // hovered child carrying that extra flag when it has no focus link that way. Nothing below
        // runs if the base attach fails.
        if (super.attachTo(canvas, parent, bounds, text, layoutMode, newFlags | 65536, newExtraFlags | 65536, newCommandId, newUserData)) {
            this.styleFlags |= 128;
            this.getLocalBounds(this.scratch);
            // The scroll strip is padding * 8 wide on the right edge, and each arrow is a square
            // of that side. Example: padding 2 gives a 16 px strip and 16 by 16 arrows.
            int scrollWidth = this.padding * 8;
            this.scratch.left = this.scratch.right - scrollWidth;
            // The arrows are the top and bottom squares of the strip, in screen coordinates.
            this.offsetToScreen(this.scratch);
            this.upArrowBounds.copyFrom(this.scratch);
            this.upArrowBounds.bottom = this.scratch.top + scrollWidth;
            this.downArrowBounds.copyFrom(this.scratch);
            this.downArrowBounds.top = this.scratch.bottom - scrollWidth;
            this.layout();
            this.fontColor = -1;
            this.highlightColor = -16777216;
            this.cursorColor = -16777216;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean paint(Layer layer) {
        // Clearing needsLayout first is what lets the deferred layout proceed.
        if (this.needsLayout) {
            this.needsLayout = false;
            this.layout();
        }

        if ((this.styleFlags & 268435456) != 0 && !isEmpty(layer.bounds) && intersectInto(this.visible, this.contentBounds, layer.bounds)) {
            this.canvas.pushClipRect(this.visible);
            // Screen-space widget rectangle, used to clip each row's text.
            Rect localBounds = new Rect();
            this.getLocalBounds(localBounds);
            this.offsetToScreen(localBounds);
            int i;
            // The border colour fill runs unless extraFlags has 32, and again if it has 524288.
            if ((this.extraFlags & 32) == 0) {
                this.canvas.fillRect(this.visible, this.borderColor);
            }

            if ((this.extraFlags & 524288) != 0) {
                this.canvas.fillRect(this.visible, this.borderColor);
            }

            int visibleCount;
            // When both the 8388608 and 4194304 bits are set, the list gets a full frame and text.
            // Any one of those, or 262144 alone, gets a flat frame around contentBounds.
            if ((this.styleFlags & 12582912) == 12582912) {
                this.paintFrame();
                this.drawText();
            } else if ((this.styleFlags & 8388608) != 0) {
                this.drawFlatFrame(this.contentBounds);
            } else if ((this.styleFlags & 4194304) != 0) {
                this.drawFlatFrame(this.contentBounds);
            } else if ((this.styleFlags & 262144) != 0) {
                this.drawFlatFrame(this.contentBounds);
            }

            // hitPoint serves as the row pen, starting at the first row plus inset. Any pointer
            // position stored there is overwritten.
            this.hitPoint.x = this.dragPoint.x + this.inset.x;
            this.hitPoint.y = this.dragPoint.y + this.inset.y;
            // While closing with extraFlags 512 and an image, the image is drawn behind the
            // header, as wide as the header text plus padding on each side.
            if (this.closing) {
                if ((this.extraFlags & 512) != 0 && this.image != null) {
                    i = GlRenderer.measureWidth(this.icon, this.text) & '\uffff';
                    this.scratch.copyFrom(this.area);
                    this.scratch.right = i + this.scratch.left + this.padding * 2;
                    this.canvas.drawTexturedRectNoClip(this.image, this.scratch, null);
                }
            }

            this.drawWrappedText(this.origin.x, this.origin.y, this.text, this.fontColor, this.cursorColor, this.visible);
            // Clips the row count to the entries left. Example: 7 items, scrollOffset 4 and
            // visibleRows 5 draw 3 rows.
            visibleCount = this.visibleRows;
            if (this.scrollOffset + visibleCount > this.itemCount) {
                visibleCount = this.itemCount - this.scrollOffset;
            }

            for (i = 0; i < visibleCount; ++i) {
                if (this.selectedIndex == this.scrollOffset + i) {
                    // The selected row is filled with cursorColor, icon.bitmapWidth tall, before
                    // its text is drawn.
                    this.highlightBounds.left = this.hitPoint.x;
                    this.highlightBounds.top = this.hitPoint.y;
                    this.highlightBounds.bottom = this.hitPoint.y + this.icon.bitmapWidth;
                    this.canvas.fillRect(this.highlightBounds, this.cursorColor);
                }

                this.drawWrappedText(this.hitPoint.x, this.hitPoint.y, this.items[this.scrollOffset + i].text, this.fontColor, this.cursorColor, localBounds);
                // Row pitch is icon.bitmapWidth plus 2 px.
                this.hitPoint.y += this.icon.bitmapWidth + 2;
            }

            for (i = 0; i < this.childCount; ++i) {
                this.children[i].paint(layer);
            }

            this.canvas.popClipRect();
            return true;
        } else {
            return true;
        }
    }

    @Override
    public final boolean restore() {
        // Reports commandId ORed with 327680, the same code the left and right keys send. parent
        // must be set.
        super.restore();
        int param1 = this.commandId | 327680;
        this.parent.forwardToParent(273, param1, 0);
        return true;
    }

    @Override
    public void forwardToParent(int messageType, int param1, int param2) {
        switch (messageType) {
        case 256:
            switch (param1) {
            // Left and right both drop capture and report the same code to the parent.
            case 37: // LEFT
                this.cancelCapture();
                if (this.parent != null) {
                    this.parent.forwardToParent(273, this.commandId | 327680, param2);
                }
                break;
            case 38: // UP
                this.moveUp(param2);
                break;
            case 39: // RIGHT
                this.cancelCapture();
                if (this.parent != null) {
                    this.parent.forwardToParent(273, this.commandId | 327680, param2);
                }
                break;
            case 40: // DOWN
                this.moveDown(param2);
                break;
            // Select reports commandId ORed with 131072 without changing the selection.
            case 65: // SELECT
                if (this.parent != null) {
                    this.parent.forwardToParent(273, 131072 | this.commandId, param2);
                }
            }
        }
    }

    @Override
    public final boolean dismiss(Widget next) {
        // Reports commandId ORed with 262144. A press inside the list, outside the arrows, reaches
        // here.
        super.dismiss(next);
        int param1 = this.commandId | 262144;
        this.parent.forwardToParent(273, param1, 0);
        return true;
    }

    /**
     * Moves the cursor up one row. When the cursor is on the top visible row, the view scrolls
     * with it, and only the other branch reports to the parent. At index 0 nothing happens.
     */
    final void moveUp(int src) {
        if (this.scrollOffset == this.selectedIndex) {
            if (this.selectedIndex != 0) {
                --this.selectedIndex;
                --this.scrollOffset;
                this.updateBounds(false);
            }
        } else if (this.selectedIndex != 0) {
            --this.selectedIndex;
            this.updateBounds(false);
            if (this.parent != null) {
                this.parent.forwardToParent(273, 65536 | this.commandId, src);
            }
        }

    }

    @Override
    boolean layout() {
        boolean done = false;
        if (!this.needsLayout) {
            super.layout();
            // upper 16 bits of the measured value hold the text height
            int lineHeight = GlRenderer.measureWidth(this.icon, this.text) >> 16 & '\uffff';
            this.origin.x = this.area.left;
            this.origin.y = this.area.top;
            // A framed list insets the header by 4 px on both axes and shifts the first row and
            // the highlight edge by 4 more.
            if ((this.styleFlags & 8388608) != 0) {
                this.origin.x += 4;
                this.origin.y += 4;
            }

            this.dragPoint.x = this.origin.x;
            this.highlightBounds.left = this.dragPoint.x;
            this.highlightBounds.right = this.area.right;
            this.dragPoint.y = this.origin.y + lineHeight + 4;
            if ((this.styleFlags & 8388608) != 0) {
                this.dragPoint.y += 4;
                this.highlightBounds.right -= 4;
            }

            this.getLocalBounds(this.scratch);
            this.contentBounds.copyFrom(this.area);
            // Each row takes lineHeight + 2, with 6 px kept at the bottom. Example: area bottom
            // 300, first row at 120 and lineHeight 16 give 174 / 18 = 9 rows.
            this.visibleRows = (this.area.bottom - this.dragPoint.y - 6) / (lineHeight + 2);
            // If the selection lies beyond the first window, scrolls so it becomes the last
            // visible row. Example: selectedIndex 12 with 9 rows gives scrollOffset 12 - 9 + 1 =
            // 4, showing rows 4 to 12.
            if (this.selectedIndex != -1) {
                this.scrollOffset = 0;
                if (this.selectedIndex >= this.visibleRows) {
                    this.scrollOffset = this.selectedIndex - this.visibleRows + 1;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }
            }

            done = true;
        }

        return done;
    }

    @Override
    public final boolean dispatchPress(int not_used, int packed) {
        if ((this.styleFlags & 268435456) != 0) {
            this.hitPoint.y = packed >> 16 & '\uffff';
            this.hitPoint.x = packed & '\uffff';
            // Arrow zones are tested first, with their tolerance, so a press near an arrow steps
            // the selection even inside the list. The result is false in every case.
            if (this.isPointInBounds(this.hitPoint, this.upArrowBounds)) {
                this.moveUp(packed);
            } else if (this.isPointInBounds(this.hitPoint, this.downArrowBounds)) {
                this.moveDown(packed);
            } else if (this.contains(this.hitPoint)) {
                this.closing = true;
                this.dismiss(null);
            }
        }

        return false;
    }

    /**
     * Returns the prior index and changes the cursor only for an index from 0 to itemCount - 1. A
     * negative index returns -1 and changes nothing. scrollOffset waits for the next layout.
     */
    public final int setSelectedIndex(int index) {
        int oldIndex = this.selectedIndex;
        if (index < 0) {
            oldIndex = -1;
        } else if (index < this.itemCount) {
            this.selectedIndex = index;
        }

        return oldIndex;
    }

    @Override
    public final boolean dispatchRelease(int not_used, int packed) {
        return false;
    }

    @Override
    public final boolean refresh() {
        // While this list holds capture, MenuScreen sends it every key except 13 when an okButton
        // is set.
        if (this.captureOwner == this) {
            this.cancelCapture();
        } else {
            this.setCapture(this);
        }

        return true;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
}
