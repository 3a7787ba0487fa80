/*
 * Lays out a list of pages one after another along one axis of area, scrolls them by pointer drags
 * with fling momentum and an eased snap back at the ends, and reports a tapped page to the parent.
 * dispatchPress anchors scrollBase. dispatchMove turns each pointer sample into pendingScroll and
 * a velocity, stepping firstIndex by whole page extents. dispatchRelease either selects the tapped
 * page or starts flinging or snapping, which paint advances once per frame before drawing pages
 * from firstIndex onward. The parent must be a MenuScreen, whose eventTime is the clock, and a
 * page must exist before items are added to it.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.TextureImage;
import app.render.data.Layer;
import app.render.data.Point;
import app.render.data.Rect;

/**
 * Paged strip widget: lays out a list of pages along one axis, scrolls them by
 * dragging with fling momentum and snapping back at the ends. A tap selects the
 * page under the pointer and notifies the parent.
 *
 * <p>Pages are added with {@link #addPage}; items are attached to a page with
 * {@link #addIconItem}, {@link #addTextItem} and {@link #addLabelItem}.</p>
 */
public final class Pager extends Widget {
    /**
     * Grown by one element per addPage call. It is null before the first page and after clearPages
     * or release. Each entry's x and y are the page's extents, and only the one along the paging
     * axis places pages.
     */
    LayoutState[] pages;
    /**
     * Kept equal to pages.length by addPage. The input handlers and the paint loop test it for
     * zero before indexing pages.
     */
    int pageCount;
    /**
     * Number of page-0 extents that fit whole into the area's length along the paging axis, for
     * example 300 / 60 = 5. While scrolling forward, firstIndex is capped at pageCount -
     * visibleCount.
     */
    int visibleCount;
    /**
     * Index of the first page drawn. Its start sits at the area's start plus inset, shifted by
     * pendingScroll.
     */
    int firstIndex;
    /**
     * -1 when nothing is selected. It is set by a tap in dispatchRelease or by scrollToPage, and
     * the page at this index is drawn with its selected texture or colour.
     */
    int selectedIndex;

    int anchor;
    /**
     * Pixel offset of firstIndex's page from its resting position. The stepping loops keep it at
     * or above minus that page's extent. It is positive only at page 0, where it is capped at page
     * 0's extent and later eased back by snapping.
     */
    int pendingScroll;
    int pageMargin;
    /**
     * Set by a fast release. While it is set, paint moves pendingScroll by velocity each frame. It
     * clears when an end is hit, on a tap release, or on the next press inside the area.
     */
    boolean flinging;
    /**
     * While set, paint scales pendingScroll by 0.85 each frame until it is within 2 pixels of
     * zero, which returns firstIndex's page to its resting position.
     */
    boolean snapping;
    /**
     * Pointer coordinate at which pendingScroll would be zero, so each move computes pendingScroll
     * as pointer minus scrollBase. Whenever firstIndex steps by one page, scrollBase shifts by the
     * same extent, so the content stays under the pointer.
     */
    int scrollBase;
    /**
     * eventTime of the last drag sample or fling frame. Both dispatchMove and paint read and
     * update it, so a fling that starts on release is timed from the final drag sample.
     */
    int lastTime;
    /**
     * Pointer coordinate along the paging axis at the last sample that advanced time. Velocity and
     * the 20-pixel tap check both measure from it.
     */
    int lastPointer;
    /**
     * Pixels per tick of the parent's eventTime, which serves as the clock for drags and
     * flings.
     */
    float velocity;
    /**
     * Cleared by each paint that gets past the early returns, and set when the drawn pages reach
     * or pass the area's far end.
     */
    boolean settled;
    /**
     * Set on press and cleared when a single move sample lies more than 20 pixels from
     * lastPointer. dispatchRelease treats a release with it still set as a tap.
     */
    boolean tapPending;

    /**
     * When true, pages follow one another from area.top to area.bottom using each page's y extent
     * and the high half of packed positions. When false, they run from area.left to area.right
     * using x extents and the low half.
     */
    public boolean horizontal;
    /**
     * Copy of area taken at the end of layout. paint intersects it with the layer bounds to obtain
     * visible.
     */
    Rect rect;

    /**
     * Returns the id given to addPage for the page at index.
     */
    public final int getPageId(int index) {
        return pages[index].id;
    }

    /**
     * Appends a page and returns its index. extentX and extentY are the extents along x and y, and
     * color and selectedColor are the fill colours when unselected and
     * selected, and the two textures replace those fills in the same states. Page 0's extent along
     * the paging axis must be non-zero, since it divides the area size to count visible pages.
     */
    public final int addPage(
            int id,
            int extentX,
            int extentY,
            int color,
            int selectedColor,
            TextureImage texture,
            TextureImage selectedTexture) {
        // The array grows by exactly one per call and old references are copied into it, so the
        // third call builds a length-3 array and copies two entries. The new page gets no children
        // array here; the item adders copy itemCount - 1 old entries, which is zero for a page's
        // first item.
        pageCount++;
        LayoutState[] grown = new LayoutState[(pageCount)];
        for (int i = 0; i < pageCount - 1; i++) {
            grown[i] = pages[i];
        }
        pages = null;
        pages = grown;

        pages[pageCount - 1] = new LayoutState();
        pages[pageCount - 1].id = id;
        pages[pageCount - 1].x = extentX;
        pages[pageCount - 1].y = extentY;

        // itemCount counts this page's items and starts at zero.
        pages[pageCount - 1].itemCount = 0;

        pages[pageCount - 1].texture = texture;
        pages[pageCount - 1].selectedTexture = selectedTexture;
        pages[pageCount - 1].selectedColor = selectedColor;
        pages[pageCount - 1].color = color;

        // The returned index is what the item adders, getPageId and scrollToPage take.
        return pageCount - 1;
    }

    /**
     * Appends a text item to page paramInt1 at offset (paramInt2, paramInt3) with size paramInt4 x
     * paramInt5, and always returns 0. paramInt6 reaches drawWrappedText only while the page is
     * unselected; the selected state passes the two selected colours, which are set to zero
     * here.
     */
    public final int addTextItem(
            int paramInt1,
            int paramInt2,
            int paramInt3,
            int paramInt4,
            int paramInt5,
            final String string,
            TextRenderer wTextmenu,
            int paramInt6) {
        // paramInt1 must be an index returned by addPage. The page's item array is rebuilt one
        // larger and the itemCount - 1 existing entries are copied, so a page's first item copies
        // nothing.
        pages[paramInt1].itemCount++;
        PageEntry[] mpqList1 = new PageEntry[(pages[paramInt1].itemCount)];
        for (int i = 0; i < pages[paramInt1].itemCount - 1; i++) {
            mpqList1[i] = pages[paramInt1].children[i];
        }

        pages[paramInt1].children = null;
        pages[paramInt1].children = mpqList1;

        TextItem tTextmpq = new TextItem();
        // kind 2 makes paint cast this entry to TextItem and draw it through drawWrappedText.
        tTextmpq.kind = 2;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1] = tTextmpq;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].posX = paramInt2;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].posY = paramInt3;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].width = paramInt4;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].height = paramInt5;

        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).label =
                new String(string);
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).font =
                wTextmenu;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).color =
                paramInt6;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).height2 =
                0;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).backgroundColor = 0;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).selectedColor = 0;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).gap = 0;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).selectedBackgroundColor =
                0;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).selected =
                true;
        ((TextItem) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).enabled =
                true;

        // enabled, set to true above, is passed to drawWrappedText for both the selected and the
        // unselected state.
        return 0;
    }

    /**
     * Appends a kind-3 item to page paramInt1 at offset (paramInt2, paramInt3) with size paramInt4
     * x paramInt5, and always returns 0. Only names are stored: string1 for the normal image and
     * string2 for the pressed one, with string3 and string4 passed alongside either to
     * canvas.getTexture. The textures are loaded later, in paint.
     */
    public final int addLabelItem(
            int paramInt1,
            int paramInt2,
            int paramInt3,
            int paramInt4,
            int paramInt5,
            final String string1,
            final String string2,
            final String string3,
            String string4) {
        pages[paramInt1].itemCount++;
        PageEntry[] mpqList1 = new PageEntry[(pages[paramInt1].itemCount)];

        for (int i = 0; i < pages[paramInt1].itemCount - 1; i++) {
            mpqList1[i] = pages[paramInt1].children[i];
        }

        pages[paramInt1].children = null;
        pages[paramInt1].children = mpqList1;

        MenuItemSpec mpqMenuItem1 = new MenuItemSpec();
        // kind 3 makes paint load and draw this entry's textures, and makes release give them up.
        mpqMenuItem1.kind = 3;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1] = mpqMenuItem1;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].posX = paramInt2;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].posY = paramInt3;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].width = paramInt4;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].height = paramInt5;

        ((MenuItemSpec) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).imageName =
                string1;
        ((MenuItemSpec) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).pressedImageName =
                string2;
        ((MenuItemSpec) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).location =
                string3;
        ((MenuItemSpec) pages[paramInt1].children[pages[paramInt1].itemCount - 1]).archive =
                string4;

        return 0;
    }

    /**
     * Messages sent to this widget through forwardToParent stop here and are not passed on.
     */
    @Override
    public final void forwardToParent(int paramInt1, int paramInt2, int paramInt3) {
    }

    /**
     * Gives up each kind-3 item's textures. A reference is cleared only when tryRemove returns
     * true; otherwise the item keeps it. It then drops the page array and returns true.
     */
    @Override
    final boolean release() {
        for (int i = 0; i < pageCount; i++) {
            LayoutState hState = pages[i];

            for (int j = 0; j < hState.itemCount; j++) {
                PageEntry oP = hState.children[j];

                // Only kind-3 items are handled, because only their textures are created inside
                // this class, by canvas.getTexture in paint. Overlay and page textures come from
                // callers.
                if ((oP.kind == 3)) {
                    if (((MenuItemSpec) oP).normalImage != null) {
                        if (((MenuItemSpec) oP).normalImage.tryRemove()) {
                            ((MenuItemSpec) oP).normalImage = null;
                        }
                    }
                    if (((MenuItemSpec) oP).pressedImage != null) {
                        if (((MenuItemSpec) oP).pressedImage.tryRemove()) {
                            ((MenuItemSpec) oP).pressedImage = null;
                        }
                    }
                }
            }
        }

        pages = null;
        return true;
    }

    /**
     * Handles one drag sample. It sets pendingScroll to pointer minus scrollBase, updates
     * velocity, then steps firstIndex by whole page extents so pendingScroll stays within one page
     * of firstIndex's page. It always returns false, even after scrolling.
     */
    @Override
    public final boolean dispatchMove(int code, int position) {
        // Bit 0x10000000 of styleFlags gates both input and drawing. Without it the sample is
        // ignored.
        if ((styleFlags & 0x10000000) == 0) {
            return false;
        }
        if (pageCount == 0) {
            return false;
        }

        // The high 16 bits go to hitPoint.x and the low 16 bits to hitPoint.y, so position
        // 0x00640032 gives x 100 and y 50.
        hitPoint.x = (position >> 16 & 0xffff);
        hitPoint.y = (position & 0xffff);
        if (horizontal) {
            // dispatchPress set scrollBase to the press point minus the old pendingScroll, so a
            // drag continues from where the strip rested. Pressing at 200 with pendingScroll -10
            // gives scrollBase 210, and a move to 180 then gives -30.
            pendingScroll = (hitPoint.x - scrollBase);
            // The 20-pixel test compares against the previous sample, not the press point, so slow
            // drags in small steps keep tapPending set.
            if (Math.abs(hitPoint.x - lastPointer) > 20) {
                tapPending = false;
            }
        } else {
            pendingScroll = (hitPoint.y - scrollBase);
            if (Math.abs(hitPoint.y - lastPointer) > 20) {
                tapPending = false;
            }
        }
        // Ticks elapsed since the last sample. For example, 12 pixels over 4 ticks gives a
        // velocity of 3.0. A sample in the same tick keeps the last velocity and pointer, so the
        // next one measures its step.
        int k = ((MenuScreen) parent).eventTime - lastTime;
        if (horizontal && k > 0) {
            velocity = (float) (hitPoint.x - lastPointer) / k;
            lastPointer = hitPoint.x;
        } else if (k > 0) {
            velocity = (float) (hitPoint.y - lastPointer) / k;
            lastPointer = hitPoint.y;
        }
        lastTime = ((MenuScreen) parent).eventTime;

        // Dragging towards earlier pages: each previous page's extent is subtracted and firstIndex
        // steps back, so 70 with a 60-pixel previous page becomes 10. At page 0 the offset is
        // capped at page 0's extent, which lets the strip be pulled past its start by at most one
        // page.
        if (pendingScroll > 0) {
            while (pendingScroll > 0) {
                if (firstIndex > 0) {
                    if (horizontal) {
                        pendingScroll -= pages[firstIndex - 1].y;
                        scrollBase += pages[firstIndex - 1].y;
                    } else {
                        pendingScroll -= pages[firstIndex - 1].x;
                        scrollBase += pages[firstIndex - 1].x;
                    }
                    firstIndex -= 1;
                } else {
                    if (horizontal) {
                        if (pendingScroll > pages[firstIndex].y) {
                            pendingScroll = pages[firstIndex].y;
                        }
                    } else {
                        if (pendingScroll > pages[firstIndex].x) {
                            pendingScroll = pages[firstIndex].x;
                        }
                    }
                    return false;
                }
            }
        } else {
            // visibleCount divides by page 0's extent, so that extent must be non-zero. Once
            // pendingScroll drops below minus firstIndex's extent, the loop advances: -70 with a
            // 60-pixel page becomes -10 and firstIndex grows by one. At pageCount - visibleCount
            // it stops and clamps instead; with 10 pages and 5 visible, firstIndex stops at 5.
            if (horizontal) {
                visibleCount = ((area.bottom - area.top) / pages[0].y);
                while (pendingScroll < -pages[firstIndex].y) {
                    if (firstIndex < pageCount - visibleCount) {
                        pendingScroll += pages[firstIndex].y;
                        scrollBase -= pages[firstIndex].y;
                        firstIndex += 1;
                    } else {
                        if (pendingScroll < -pages[firstIndex].y) {
                            pendingScroll = -pages[firstIndex].y;
                        }
                        return false;
                    }
                }
            } else {
                visibleCount = ((area.right - area.left) / pages[0].x);
                while (pendingScroll < -pages[firstIndex].x) {
                    if (firstIndex < pageCount - visibleCount) {
                        pendingScroll += pages[firstIndex].x;
                        scrollBase -= pages[firstIndex].x;
                        firstIndex += 1;
                    } else {
                        if (pendingScroll < -pages[firstIndex].x) {
                            pendingScroll = -pages[firstIndex].x;
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * After the base attach succeeds, the strip is laid out at once. A false result from the base
     * skips layout and is returned as is.
     */
    @Override
    public final boolean attachTo(
            GlRenderer renderer,
            Widget parentWidget,
            Rect bounds,
            String label,
            int layoutMode,
            int newFlags,
            int newExtraFlags,
            int newCommandId,
            int newUserData) {
        if (super.attachTo(
                renderer, parentWidget, bounds, label, layoutMode, newFlags, newExtraFlags, newCommandId, newUserData)) {
            getLocalBounds(scratch);
            int k = padding * 4;
            scratch.left = (scratch.right - k);
            // layout() returns early while needsLayout is set; in that case paint runs it before
            // the next frame.
            layout();
            return true;
        }
        return false;
    }

    /**
     * Draws one frame. It runs any deferred layout, advances snapping and flinging, fills the
     * background and frame, then draws pages from firstIndex, each followed by its items in the
     * order they were added. Drawing stops at the area's far end or after the last page. Child
     * widgets paint last, inside the same clip.
     */
    @Override
    public final boolean paint(Layer mLayer0) {
        // Layout is deferred to here when needsLayout was set during attach or earlier changes.
        if (needsLayout) {
            needsLayout = false;
            layout();
        }

        if ((styleFlags & 0x10000000) == 0) {
            return true;
        }

        if (isEmpty(mLayer0.bounds)) {
            return true;
        }

        // When intersectInto reports no overlap between rect and the layer bounds, nothing is
        // drawn. Otherwise visible serves as the fill rectangle and the clip below.
        if (intersectInto(visible, rect, mLayer0.bounds) == false) {
            return true;
        }

        settled = false;

        // ease back towards the resting position after hitting an end
        if (snapping) {
            // The cast truncates towards zero, so both signs shrink. For example 40 becomes 34,
            // then 28, 23 and 19, until the value is under 2 and is set to 0.
            pendingScroll = ((int) (pendingScroll * 0.85F));
            if (Math.abs(pendingScroll) < 2) {
                pendingScroll = 0;
                snapping = false;
            }
        }
        // momentum after a fling, decaying each frame
        if (flinging) {
            // The offset advances by elapsed ticks times velocity, while velocity decays by 5% per
            // frame regardless of ticks. With velocity 3.0 and 4 ticks, 12 pixels are added and
            // velocity becomes 2.85.
            int k = ((MenuScreen) parent).eventTime - lastTime;
            lastTime = ((MenuScreen) parent).eventTime;
            pendingScroll += (int) (k * this.velocity);
            this.velocity *= 0.95F;
            // The same page stepping as dispatchMove, except that hitting either end also stops
            // the fling and starts snapping back.
            if (pendingScroll > 0) {
                if (horizontal) {
                    for (; ; ) {
                        if (pendingScroll > 0) {
                            if (firstIndex != 0) {
                                pendingScroll -= pages[firstIndex - 1].y;
                                scrollBase += pages[firstIndex - 1].y;
                                firstIndex -= 1;
                                continue;
                            }
                            if (pendingScroll > pages[firstIndex].y) {
                                pendingScroll = pages[firstIndex].y;
                                flinging = false;
                                snapping = true;
                            }
                        }
                        break;
                    }
                } else {
                    for (; ; ) {
                        if (pendingScroll > 0) {
                            if (firstIndex != 0) {
                                pendingScroll -= pages[firstIndex - 1].x;
                                scrollBase += pages[firstIndex - 1].x;
                                firstIndex -= 1;
                                continue;
                            }

                            if (pendingScroll > pages[firstIndex].x) {
                                pendingScroll = pages[firstIndex].x;
                                flinging = false;
                                snapping = true;
                            }
                        }
                        break;
                    }
                }
            } else {
                if (pageCount == 0) {
                    return false;
                }
                if (horizontal) {
                    visibleCount = ((area.bottom - area.top) / pages[0].y);
                    for (; ; ) {
                        if (!(pendingScroll < -pages[firstIndex].y)) {
                            break;
                        }
                        if (firstIndex < pageCount - visibleCount) {
                            pendingScroll += pages[firstIndex].y;
                            scrollBase -= pages[firstIndex].y;
                            firstIndex += 1;
                        } else {
                            if (pendingScroll < -pages[firstIndex].y) {
                                pendingScroll = -pages[firstIndex].y;
                                flinging = false;
                                snapping = true;
                            }
                            break;
                        }
                    }
                } else {
                    visibleCount = ((area.right - area.left) / pages[0].x);
                    for (; ; ) {
                        if (!(pendingScroll < -pages[firstIndex].x)) {
                            break;
                        }
                        if (firstIndex < pageCount - visibleCount) {
                            pendingScroll += pages[firstIndex].x;
                            scrollBase -= pages[firstIndex].x;
                            firstIndex += 1;
                        } else {
                            if (pendingScroll < -pages[firstIndex].x) {
                                pendingScroll = -pages[firstIndex].x;
                                flinging = false;
                                snapping = true;
                            }
                            break;
                        }
                    }
                }
            }
        }

        Rect cRect = new Rect();
        getLocalBounds(cRect);
        offsetToScreen(cRect);

        // The whole visible area gets borderColor first unless extraFlags has 0x20, which also
        // suppresses the plain page fills below.
        if ((extraFlags & 0x20) == 0) {
            canvas.fillRect(visible, borderColor);
        }

        // closing is set by a tap release and cleared by a drag release, so with bit 0x80000 a
        // tapped strip is filled in a brighter colour.
        if ((extraFlags & 0x80000) != 0) {
            if (closing) {
                // brighten each colour channel by 32
                int r = (borderColor & 0xff0000) >> 16;
                int g = (borderColor & 0xff00) >> 8;
                int b = (borderColor & 0xff) >> 0;
                // Addition binds tighter than the shift, so each line computes (32 + channel)
                // shifted into place. For example, borderColor 0x204060 becomes 0x406080.
                r = 32 + r << 16;
                g = 32 + g << 8;
                b = 32 + b;
                canvas.fillRect(visible, r | g | b);
            } else {
                canvas.fillRect(visible, borderColor);
            }
        }

        // 12582912 equals 0xc00000, so this branch needs both bits 0x800000 and 0x400000 and draws
        // the frame plus the text.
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

        // hitPoint is reused as the drawing pen, keeping the swapped layout: y holds the screen x
        // start and x holds the screen y start. pendingScroll shifts only the paging axis. The
        // input handlers re-read hitPoint from their position argument each time.
        hitPoint.y = area.left + inset.x;
        hitPoint.x = area.top + inset.y;
        if (horizontal) {
            hitPoint.x += pendingScroll;
        } else {
            hitPoint.y += pendingScroll;
        }

        boolean flag1 = false;
        int i = 0;
        int j = 0;
        canvas.pushClipRect(visible);
        flag1 = false;
        i = 0;

        // With no pages the loop is skipped entirely, and only children are painted.
        if (pageCount == 0) {
            flag1 = true;
        } else {
            flag1 = false;
        }

        while (!flag1) {
            LayoutState hState = pages[firstIndex + i];
            boolean flag2 = false;

            if (firstIndex + i == selectedIndex) {
                flag2 = true;
            }

            Rect mRect0 = new Rect();

            // Each page spans the full cross extent of area and its own extent along the paging
            // axis, starting at the pen.
            if (horizontal) {
                mRect0.left = area.left;
                mRect0.top = hitPoint.x;
                mRect0.right = area.right;
                mRect0.bottom = mRect0.top + pages[(firstIndex + i)].y;
            } else {
                mRect0.left = hitPoint.y;
                mRect0.top = area.top;
                mRect0.right = mRect0.left + pages[(firstIndex + i)].x;
                mRect0.bottom = area.bottom;
            }

            // The selected page uses selectedTexture or selectedColor; other pages use texture or
            // color. Fills are skipped when extraFlags has 0x20.
            if (flag2) {
                if (hState.selectedTexture != null) {
                    // The source rectangle is the whole texture, from (0, 0) to its image size,
                    // stretched over the page rectangle.
                    Rect mRect3 = new Rect();

                    j = 0;
                    mRect3.left = j;
                    j = 0;
                    mRect3.top = j;
                    j = hState.selectedTexture.imageWidth;
                    mRect3.right = j;
                    j = hState.selectedTexture.imageHeight;
                    mRect3.bottom = j;

                    canvas.drawTexturedRectNoClip(
                            hState.selectedTexture, mRect0, mRect3);
                } else {
                    if ((extraFlags & 0x20) == 0) {
                        canvas.fillRect(mRect0, hState.selectedColor);
                    }
                }
            } else {
                if (hState.texture != null) {
                    Rect mRect3 = new Rect();

                    j = 0;
                    mRect3.left = j;
                    j = 0;
                    mRect3.top = j;
                    j = hState.texture.imageWidth;
                    mRect3.right = j;
                    j = hState.texture.imageHeight;
                    mRect3.bottom = j;

                    canvas.drawTexturedRectNoClip(
                            hState.texture, mRect0, mRect3);
                } else {
                    if ((extraFlags & 0x20) == 0) {
                        canvas.fillRect(mRect0, hState.color);
                    }
                }
            }

            // ni and nj are the page's screen origin, so item offsets posX and posY are relative
            // to the page's start, including pendingScroll.
            int n1 = firstIndex + i;
            int ni = hitPoint.y;
            int nj = hitPoint.x;
            LayoutState hState2 = pages[n1];

            Rect mRect2;
            Overlay oOverlay0;

            // Items are drawn in the order added, so later items cover earlier ones. Kinds other
            // than 1, 2 and 3 are skipped.
            for (int m = 0; m < hState2.itemCount; m++) {
                switch (hState2.children[m].kind) {
                    case 1:
                        mRect2 = new Rect();
                        oOverlay0 = (Overlay) hState2.children[m];
                        Rect mRect4 = new Rect();

                        j = 0;
                        mRect4.left = j;
                        j = 0;
                        mRect4.top = j;
                        // An overlay without a normal texture is not drawn in either state.
                        // Otherwise the normal texture's size is the source rectangle for both
                        // textures.
                        if (oOverlay0.texture != null) {
                            j = oOverlay0.texture.imageWidth;
                            mRect4.right = j;
                            j = oOverlay0.texture.imageHeight;
                            mRect4.bottom = j;

                            j = oOverlay0.posX + ni;
                            mRect2.left = j;
                            j = oOverlay0.posY + nj;
                            mRect2.top = j;
                            j = mRect2.left + oOverlay0.width;
                            mRect2.right = j;
                            j = mRect2.top + oOverlay0.height;
                            mRect2.bottom = j;

                            if (flag2) {
                                canvas.drawTexturedRectNoClip(
                                        oOverlay0.selectedTexture, mRect2, mRect4);
                            } else {
                                canvas.drawTexturedRectNoClip(
                                        oOverlay0.texture, mRect2, mRect4);
                            }
                        }

                        break;

                    case 2:
                        mRect0 = new Rect();

                        TextItem txt = (TextItem) hState2.children[m];

                        // The text box starts at the page origin plus the item offset and spans
                        // the item's width and height, which drawWrappedText receives as mRect0.
                        j = ni + txt.posX;
                        int j2 = nj + txt.posY;

                        mRect0.left = j;
                        mRect0.top = j2;
                        mRect0.right = mRect0.left + txt.width;
                        mRect0.bottom = mRect0.top + txt.height;

                        if (flag2) {
                            canvas.drawWrappedText(
                                    txt.font,
                                    j,
                                    j2,
                                    txt.label,
                                    txt.selectedColor,
                                    txt.selectedBackgroundColor,
                                    false,
                                    mRect0,
                                    txt.enabled,
                                    false);
                        } else {
                            canvas.drawWrappedText(
                                    txt.font,
                                    j,
                                    j2,
                                    txt.label,
                                    txt.color,
                                    txt.backgroundColor,
                                    false,
                                    mRect0,
                                    txt.enabled,
                                    false);
                        }
                        break;

                    case 3:
                        mRect2 = new Rect();
                        MenuItemSpec spec = (MenuItemSpec) hState2.children[m];
                        Rect mRect5 = new Rect();

                        mRect5.left = 0;
                        mRect5.top = 0;

                        // textures are created on first paint
                        if (spec.normalImage == null) {
                            // Without imageName the item is skipped for this frame and nothing is
                            // created.
                            if (spec.imageName != null) {
                                spec.normalImage = canvas.getTexture(
                                        spec.imageName,
                                        spec.location,
                                        spec.archive);
                            } else {
                                break;
                            }
                        }
                        // The pressed texture is loaded only once a normal texture exists, and is
                        // retried on later frames while it is still missing.
                        if (spec.pressedImage == null) {
                            if (spec.pressedImageName != null) {
                                spec.pressedImage = canvas.getTexture(
                                        spec.pressedImageName,
                                        spec.location,
                                        spec.archive);
                            }
                        }

                        // Both states use the normal texture's size as the source rectangle, so
                        // the pressed texture is mapped with the normal image's dimensions.
                        if (spec.normalImage != null) {
                            mRect5.right = spec.normalImage.imageWidth;
                            mRect5.bottom = spec.normalImage.imageHeight;

                            mRect2.left = spec.posX + ni;
                            mRect2.top = spec.posY + nj;
                            mRect2.right = mRect2.left + spec.width;
                            mRect2.bottom = mRect2.top + spec.height;

                            if (flag2) {
                                canvas.drawTexturedRectNoClip(
                                        spec.pressedImage, mRect2, mRect5);
                            } else {
                                canvas.drawTexturedRectNoClip(
                                        spec.normalImage, mRect2, mRect5);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // The pen advances by the page just drawn. For example, with area.top 0, bottom 300,
            // pendingScroll -20 and 60-pixel pages, pages start at -20, 40, 100, 160, 220 and 280,
            // and the pen then reaches 340, so six pages are drawn.
            i++;

            if (horizontal) {
                hitPoint.x += pages[firstIndex + i - 1].y;
                if (hitPoint.x >= area.bottom) {
                    flag1 = true;
                    settled = true;
                }
            } else {
                hitPoint.y += pages[firstIndex + i - 1].x;
                if (hitPoint.y >= area.right) {
                    flag1 = true;
                    settled = true;
                }
            }
            if (firstIndex + i >= pageCount) {
                flag1 = true;
            }
        }

        // Child widgets paint after the pages and before popClipRect, so they are clipped to
        // visible as well.
        for (j = 0; j < childCount; j++) {
            children[j].paint(mLayer0);
        }

        canvas.popClipRect();

        return true;
    }

    /**
     * Notifies the parent with message 273, passing commandId with bit 0x40000 set and 0 as the
     * extra value. For example, commandId 5 sends 0x40005. dispatchPress calls this on every press
     * inside the area.
     */
    @Override
    public final boolean dismiss(Widget wWidget0) {
        super.dismiss(wWidget0);
        int k = commandId | 0x40000;
        parent.forwardToParent(273, k, 0);

        return true;
    }

    /**
     * Selects page paramInt when it exists and returns the previous selection, or 0 when there are
     * no pages. paramInt must not exceed pageCount, since the extents before it are summed.
     * firstIndex moves only when the target starts one area length or more from the list start.
     * For example, with 60-pixel pages in a 300 area, page 7 starts at 420, so firstIndex becomes
     * 7 - 5 + 1 = 3.
     */
    public final int scrollToPage(int paramInt) {
        int result = 0;
        int i = selectedIndex;
        int j = 0;
        int k = 0;
        int i1 = 0;

        // An index at or past pageCount leaves selectedIndex unchanged, but the extents before it
        // are still summed.
        if (paramInt < pageCount) {
            selectedIndex = paramInt;
        }
        if (pageCount == 0) {
            visibleCount = 0;
        } else {
            if (horizontal) {
                visibleCount = ((area.bottom - area.top) / pages[0].y);
                i1 = 0;
                for (j = 0; j < paramInt; j++) {
                    i1 += pages[j].y;
                }
                if (i1 >= area.bottom - area.top) {
                    firstIndex = (selectedIndex - visibleCount + 1);
                    if (firstIndex < 0) {
                        firstIndex = 0;
                    }
                }
            } else {
                visibleCount = ((area.right - area.left) / pages[0].x);
                i1 = 0;
                for (k = 0; k < paramInt; k++) {
                    i1 += pages[k].x;
                }
                if (i1 >= area.right - area.left) {
                    firstIndex = (selectedIndex - visibleCount + 1);
                    if (firstIndex < 0) {
                        firstIndex = 0;
                    }
                }
            }
            // The previous selection is returned, which is -1 when nothing was selected before.
            result = i;
        }
        return result;
    }

    /**
     * Appends an overlay item at offset (paramInt2, paramInt3) with size paramInt4 x paramInt5.
     * texture is drawn when unselected and selectedTexture when selected. Always returns 0.
     */
    public final int addIconItem(
            int paramInt1,
            int paramInt2,
            int paramInt3,
            int paramInt4,
            int paramInt5,
            TextureImage texture,
            TextureImage selectedTexture) {

        // paramInt1 must be a page index from addPage. The page's item array grows by one in the
        // same way as in the other adders.
        pages[paramInt1].itemCount++;

        PageEntry[] mpqList1 = new PageEntry[(pages[paramInt1].itemCount)];

        for (int i = 0; i < pages[paramInt1].itemCount - 1; i++) {
            mpqList1[i] = pages[paramInt1].children[i];
        }

        pages[paramInt1].children = null;
        pages[paramInt1].children = mpqList1;

        Overlay oOverlay0 = new Overlay();
        // kind 1 makes paint cast this entry to Overlay.
        oOverlay0.kind = 1;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1] = oOverlay0;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].posX = paramInt2;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].posY = paramInt3;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].width = paramInt4;
        pages[paramInt1].children[pages[paramInt1].itemCount - 1].height = paramInt5;

        oOverlay0.texture = texture;
        oOverlay0.selectedTexture = selectedTexture;

        return 0;
    }

    /**
     * Returns false without doing anything while needsLayout is set. Otherwise it recomputes
     * visibleCount and sets firstIndex to selection - visibleCount + 1, so 5 visible pages with
     * selection 7 give 3. Needs at least one page whenever selectedIndex is not -1.
     */
    @Override
    final boolean layout() {
        if (needsLayout) {
            return false;
        }

        // The base layout runs first, and area is read after it, both for visibleCount and for the
        // copy into rect.
        super.layout();

        GlRenderer.measureWidth(icon, text);

        getLocalBounds(scratch);

        // With no selection, firstIndex and visibleCount keep their values and pages[0] is not
        // read, so layout also works with no pages.
        if (selectedIndex != -1) {
            firstIndex = 0;
            if (horizontal == true) {
                visibleCount = ((area.bottom - area.top) / pages[0].y);
            } else {
                visibleCount = ((area.right - area.left) / pages[0].x);
            }
            if (selectedIndex >= visibleCount) {
                firstIndex = (selectedIndex - visibleCount + 1);
                if (firstIndex < 0) {
                    firstIndex = 0;
                }
            }
        }

        // rect follows area only through layout, so paint clips to the area as it was at the last
        // layout.
        rect.copyFrom(area);

        return true;
    }

    // contains() with the axes swapped, as hitPoint holds screen y in x and screen x in y.
    private boolean containsPoint(Point p) {
        // The box is area grown by 2 * padding on every side. With padding 5, a point 10 pixels
        // left of area.left still counts.
        return p.y >= area.left - padding * 2 && p.y <= area.right + padding * 2 && p.x >= area.top - padding * 2 && p.x <= area.bottom + padding * 2;
    }

    /**
     * Begins a drag. A press inside the padded area dismisses, stops any fling and anchors
     * scrollBase so the current pendingScroll is kept. lastPointer is set for every press that has
     * pages. Always returns false.
     */
    @Override
    public final boolean dispatchPress(int code, int position) {

        if ((styleFlags & 0x10000000) == 0) {
            return false;
        }
        hitPoint.x = (position >> 16 & 0xffff);
        hitPoint.y = (position & 0xffff);

        // tapPending is set before the page check, so any release can count as a tap until a move
        // sample clears it.
        tapPending = true;
        if (pageCount == 0) {
            return false;
        }

        if (containsPoint(hitPoint)) {
            dismiss(null);

            int k = horizontal ? hitPoint.x : hitPoint.y;

            lastTime = ((MenuScreen) parent).eventTime;
            // Taking pendingScroll off the pointer means the next move yields the same offset. For
            // example, a press at 200 with pendingScroll -10 gives scrollBase 210.
            scrollBase = k;
            scrollBase -= pendingScroll;
            velocity = 0.0F;
            flinging = false;

            int j = (area.right - area.left) / 3;
            if ((hitPoint.y >= area.left + j) && (hitPoint.y <= area.right - j)) {
                tapPending = true;
            }
            int i1 = 0;
            boolean flag = false;
            // walk the visible pages up to the pointer
            if (horizontal) {
                int n = area.top + pendingScroll;
                while (!flag) {
                    n += pages[firstIndex + i1].y;
                    if (n > hitPoint.x) {
                        flag = true;
                    }
                    i1++;
                    if (n >= area.bottom) {
                        flag = true;
                    }
                    if (firstIndex + i1 >= pageCount) {
                        flag = true;
                    }
                }
            } else {
                int n = area.left + pendingScroll;
                while (!flag) {
                    n += pages[firstIndex + i1].x;
                    if (n > hitPoint.y) {
                        flag = true;
                    }
                    i1++;
                    if (n >= area.right) {
                        flag = true;
                    }
                    if (firstIndex + i1 >= pageCount) {
                        flag = true;
                    }
                }
            }
        }

        if (horizontal) {
            lastPointer = hitPoint.x;
        } else {
            lastPointer = hitPoint.y;
        }

        return false;
    }

    /**
     * Ends a drag. A release still marked as a tap selects the page under the pointer and reports
     * it to the parent. Otherwise a release faster than 0.1 pixels per tick starts a fling, and a
     * slow one past the first page starts the snap back.
     */
    @Override
    public final boolean dispatchRelease(int code, int position) {
        hitPoint.x = (position >> 16 & 0xffff);
        hitPoint.y = (position & 0xffff);

        int i3 = ((MenuScreen) parent).eventTime;
        int i4 = lastTime;
        if (pageCount == 0) {
            return false;
        }

        if (tapPending) {
            int highPart;
            int lowPart;
            // find the tapped page and the pointer offset inside it
            if (horizontal) {
                int pageStart = area.top + pendingScroll;
                int pointerY = hitPoint.y;
                int i1 = 0;
                int pageEnd = pageStart;
                highPart = 0;
                boolean flag = false;
                while (!flag) {
                    // The walk adds each page's extent to pageEnd until it passes the pointer.
                    // With pendingScroll -20, area.top 0, 60-pixel pages and the pointer at 130,
                    // the ends are 40, 100 and 160, so the third walked page is selected with
                    // highPart 30. If no page ends past the pointer, selectedIndex stays as it
                    // was, but the parent is still told.
                    pageEnd = pages[firstIndex + i1].y + pageEnd;
                    if (pageEnd > hitPoint.x) {
                        selectedIndex = (firstIndex + i1);
                        flag = true;
                    }
                    highPart = hitPoint.x - pageStart;
                    i1++;
                    if (pageEnd >= area.bottom) {
                        flag = true;
                    }
                    if (firstIndex + i1 >= pageCount) {
                        flag = true;
                    }
                    pageStart = pageEnd;
                }
                // The cross-axis offset is measured from the area's left edge, not from the page.
                lowPart = pointerY - area.left;
            } else {
                int pageStart = area.left + pendingScroll;
                int pointerX = hitPoint.x;
                int i1 = 0;
                int pageEnd = pageStart;
                lowPart = 0;
                boolean flag = false;
                while (!flag) {
                    pageEnd = pages[firstIndex + i1].x + pageEnd;
                    if (pageEnd > hitPoint.y) {
                        selectedIndex = (firstIndex + i1);
                        flag = true;
                    }
                    lowPart = hitPoint.y - pageStart;
                    i1++;
                    if (pageEnd >= area.right) {
                        flag = true;
                    }
                    if (firstIndex + i1 >= pageCount) {
                        flag = true;
                    }
                    pageStart = pageEnd;
                }
                // In this orientation the along-axis offset is in lowPart and the cross-axis
                // offset from area.top is in highPart. The packed value therefore keeps the same
                // halves as the incoming position.
                highPart = pointerX - area.top;
            }

            tapPending = false;

            closing = true;

            // For example, highPart 30 and lowPart 15 pack to 0x1E000F. This value is sent with
            // 0x10000 or-ed into commandId.
            int packedExtra = highPart << 16 | lowPart;
            if (parent != null) {
                parent.forwardToParent(273, 0x10000 | commandId, packedExtra);
            }
            flinging = false;
        } else {
            closing = false;
            // velocity comes from the last move sample that advanced time, in pixels per tick.
            if (Math.abs(velocity) > 0.1F) {
                flinging = true;
            } else {
                flinging = false;
                // A slow release past the first page eases back to it.
                if (pendingScroll > 0) {
                    snapping = true;
                }
            }
        }

        return false;
    }

    /**
     * Toggles pointer capture: it is released when this widget holds it and taken otherwise.
     * Always returns true.
     */
    @Override
    public final boolean refresh() {
        if (captureOwner == this) {
            cancelCapture();
        } else {
            setCapture(this);
        }

        return true;
    }

    /**
     * Returns to the no-pages state that the input handlers and paint check through pageCount.
     * Setting selectedIndex to -1 makes layout skip reading pages[0]. Always returns 0.
     */
    public final int clearPages() {
        pages = null;
        pageCount = 0;
        selectedIndex = -1;
        firstIndex = 0;
        return 0;
    }

    /**
     * Returns -1 when no page is selected.
     */
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public Pager() {
        super();

        pages = null;

        selectedIndex = -1;

        pageCount = 0;
        visibleCount = 0;
        lastTime = 0;

        // The strip starts in the top-to-bottom layout, using the page y extents and the high half
        // of positions.
        horizontal = true;
        firstIndex = 0;
        flinging = false;
        anchor = 0;
        pendingScroll = 0;
        pageMargin = 0;
        snapping = false;
        scrollBase = 0;
        settled = false;
        // rect is allocated here because layout copies area into it and paint reads it.
        rect = new Rect();
    }
}
