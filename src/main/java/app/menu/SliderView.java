/*
 * Slider whose value lives in range.bottom and is clamped between range.left and range.top.
 * dispatchPress takes pointer capture when the press lands inside the widget. While captured,
 * dispatchMove maps the pointer across the usable track to a value and reports it to the parent
 * with code 5. dispatchRelease drops capture and reports the final value with code 4. paint places
 * the thumb by the same ratio, sized by the texture when an image is set or by the value's text
 * otherwise. The value setters call updateBounds after each change.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Point;
import app.render.data.Rect;

// Horizontal or vertical slider widget with a draggable thumb
public final class SliderView extends Widget {
    /**
     * Chooses the axis for both drag mapping and thumb placement. Vertical sliders report event
     * 277 and horizontal ones 276.
     */
    boolean vertical;

    /**
     * Holds the flat thumb rectangle computed in paint; layout first seeds it with the local
     * bounds.
     */
    Rect bounds           = new Rect();
    /**
     * Packs the limits and state: left is the minimum, top the maximum, bottom the current value
     * and right the step set by initRange.
     */
    Insets range          = new Insets();
    /**
     * Thumb length along the track. It is subtracted from the track length in the vertical paths
     * and in the horizontal drag mapping.
     */
    int thumbSize         = 42;
    Point offset          = new Point();

    /**
     * Track margin used by the drag clamps. The horizontal path resets it to 0 before use.
     */
    int padding2          = 0;

    @Override
    public final boolean dispatchMove(int code, int position) {
        // Only the slider that holds capture turns moves into values.
        if (captureOwner == this) {
            // position packs the pointer with y in the high 16 bits and x in the low 16, and both
            // halves come out sign-extended.
            hitPoint.y = position >> 16;
            hitPoint.x = position;
            // Shifting left and then arithmetically right by 16 sign-extends the low half, so
            // 0xFFFF becomes -1.
            hitPoint.x <<= 16;
            hitPoint.x >>= 16;
            // offset is zeroed in dispatchPress when capture starts.
            hitPoint.y += offset.y;
            hitPoint.x += offset.x;

            if (vertical) {
                // The pointer is clamped to the track, made relative to its start, then multiplied
                // before dividing to keep integer precision. With range 1..100, frame height 200
                // and padding2 0, usableH is 192, so y 96 gives 1 + 96*99/192 = 50. usableH must
                // stay positive, since a zero divisor throws ArithmeticException.
                if (hitPoint.y < area.top + padding2) hitPoint.y = area.top + padding2;
                if (hitPoint.y > area.bottom - (padding2 * 2)) hitPoint.y = area.bottom - (padding2 * 2);
                hitPoint.y -= area.top + padding2;
                int h = frame.bottom - frame.top;
                int usableH = (h - padding2 * 3) - 8;
                range.bottom = range.left + hitPoint.y * (range.top - range.left) / usableH;
                if (range.bottom > range.top) range.bottom = range.top;
                if (range.bottom < range.left) range.bottom = range.left;
                updateBounds(false);
            } else {
                // The usable width is the frame width minus thumbSize. A 242 px frame with thumb
                // 42 leaves 200, so x 100 with range 1..100 gives 1 + 9900/200 = 50. The clamps
                // after the division keep the value within the range even past the track end.
                padding2 = 0;
                if (hitPoint.x < area.left + padding2) hitPoint.x = area.left + padding2;
                if (hitPoint.x > area.right - (padding2 * 2)) hitPoint.x = area.right - (padding2 * 2);
                hitPoint.x -= area.left + padding2;
                int w = frame.right - frame.left;
                int usableW = w - thumbSize;
                range.bottom = range.left + hitPoint.x * (range.top - range.left) / usableW;
                if (range.bottom > range.top) range.bottom = range.top;
                if (range.bottom < range.left) range.bottom = range.left;
                updateBounds(false);
            }
            // The value goes in the high 16 bits and code 5 in the low bits, so value 50 gives
            // 0x320005.
            int cmdKey = 5 | (range.bottom << 16);
            if (parent != null) {
                if (vertical)
                    parent.forwardToParent(277, cmdKey, 0);
                else
                    parent.forwardToParent(276, cmdKey, 0);
            }
            return true;
        }
        // Moves not captured by this slider fall through to the default handling.
        return super.dispatchMove(code, position);
    }

    @Override
    public final boolean attachTo(GlRenderer canvas, Widget parent, Rect bounds, String text, int layoutMode, int newFlags, int newExtraFlags, int newCommandId, int newUserData) {
        // Adds flag 0x10000 before attaching. On success it lays out, so bounds and the thumb are
        // ready before the first paint.
        if (super.attachTo(canvas, parent, bounds, text, layoutMode, newFlags | 0x10000, newExtraFlags, newCommandId, newUserData)) {
            layout();
            return true;
        }
        return false;
    }

    @Override
    public final boolean paint(Layer layer) {
        if (needsLayout) { needsLayout = false; layout(); }
        // Drawing is skipped, still returning true, when style bit 0x10000000 is clear or when
        // area misses the layer.
        if ((styleFlags & 0x10000000) == 0) return true;
        if (!intersectInto(visible, area, layer.bounds)) return true;
        Rect fr = new Rect();
        getLocalBounds(fr);
        offsetToScreen(fr);

        if (image != null) {
            // Image slider: the thumb is drawn from the texture
            Rect src = new Rect();
            src.left   = visible.left   - area.left;
            src.right  = visible.right  - area.left;
            src.top    = visible.top    - area.top;
            src.bottom = visible.bottom - area.top;
            Rect dst = new Rect();
            src.top = 0; src.left = 0;
            src.right = image.imageWidth;
            src.bottom = image.imageHeight;

            // A float range keeps the step from truncating. For example, a 100 px track, range
            // 1..100 and value 51 give 100 / 99 * 50 = 50.5, cast to 50.
            float sliderRange = (float) range.top - range.left;
            // Vertical image thumbs travel the height minus thumbSize and are centred
            // horizontally. Horizontal ones travel the width minus the image width and are centred
            // vertically.
            if (vertical) {
                int dh = (area.bottom - area.top) - thumbSize;
                int pos = (int)(dh / sliderRange * (range.bottom - range.left));
                dst.top = area.top + pos;
                dst.bottom = dst.top + image.imageHeight;
                int cx = (area.left + area.right) / 2;
                dst.left = cx - image.imageWidth / 2;
                dst.right = cx + image.imageWidth / 2;
                src.top = 0; src.bottom = image.imageHeight;
            } else {
                int dw = (area.right - area.left) - image.imageWidth;
                int pos = (int)(dw / sliderRange * (range.bottom - range.left));
                dst.left = area.left + pos;
                dst.right = dst.left + image.imageWidth;
                int cy = (area.top + area.bottom) / 2;
                dst.top = cy - image.imageHeight / 2;
                dst.bottom = cy + image.imageHeight / 2;
                src.left = 0; src.right = image.imageWidth;
            }
            // The clip is pushed only around the texture draw.
            canvas.pushClipRect(visible);
            canvas.drawTexturedRectNoClip(image, dst, src);
            canvas.popClipRect();
        } else {
            // Flat slider (default)
            if ((extraFlags & 0x20) == 0) {
                // The label is the current value as text and replaces the widget's text on every
                // flat paint.
                text = "" + range.bottom;
                scratch.copyFrom(area);
                Rect clipped = new Rect();
                // The track fill in palette[0] covers only the visible part of area.
                if (intersectInto(clipped, scratch, visible)) {
                    canvas.fillRect(clipped, palette[0]);
                }

                float sliderRange = (float) range.top - range.left;
                int textOffX = 4, textOffY = 0;

                // Reuse local vars for text width/height
                int txtW = 0, txtH = 0;

                // Vertical thumbs span the full width and are thumbSize tall. Horizontal thumbs
                // are as wide as the label plus 8 px, so their travel shrinks as the number gets
                // more digits.
                if (vertical) {
                    int dh = (area.bottom - area.top) - thumbSize;
                    int pos = (int)(dh / sliderRange * (range.bottom - range.left));
                    bounds.top = area.top + pos;
                    bounds.bottom = bounds.top + thumbSize;
                    bounds.left = area.left;
                    bounds.right = area.right;
                } else {
                    int tw = canvas.measureWidth(icon, text);
                    txtW = (tw & 0xFFFF) + 8;
                    txtH = (tw >> 16) & 0xFFFF;
                    int dw = (area.right - area.left) - txtW;
                    int pos = (int)(dw / sliderRange * (range.bottom - range.left));
                    bounds.left = area.left + pos;
                    bounds.right = bounds.left + txtW;
                    bounds.top = area.top;
                    bounds.bottom = area.bottom;
                    int dh = (area.bottom - area.top) - txtH;
                    // textOffY is half the spare height plus a third of that half: a 40 px area
                    // with 16 px text gives 12 + 4 = 16.
                    textOffY = dh / 2 + dh / 2 / 3;
                    visible.left -= 8;
                    visible.right += 8;
                }

                // The thumb is filled with palette[2]. Its label is drawn only when style bit 0x20
                // is set.
                canvas.fillRect(bounds, palette[2]);

                if ((styleFlags & 0x20) != 0) {
                    canvas.drawWrappedText(icon, bounds.left + textOffX, bounds.top + textOffY, text,
                            accentColor, textColor, (extraFlags & 0x200000) != 0, fr, false, false);
                }
            }

            // Children are painted only for flat sliders; when an image is set they are skipped.
            int cc = childCount;
            for (int i = 0; i < cc; i++) children[i].paint(layer);
        }
        return true;
    }

    @Override
    public final boolean layout() {
        // Resets bounds to the local bounds and refreshes them through updateBounds. There is no
        // needsLayout guard here.
        super.layout();
        getLocalBounds(bounds);
        updateBounds(false);
        return true;
    }


    @Override
    public final boolean dispatchPress(int code, int position) {
        // The packing matches dispatchMove, and capture starts only when the point lies inside.
        hitPoint.y = position >> 16;
        hitPoint.x = position;
        hitPoint.x <<= 16;
        hitPoint.x >>= 16;
        // A press outside the widget returns false and leaves capture unchanged. offset is cleared
        // so dragging maps the raw pointer position.
        if (contains(hitPoint)) {
            offset.x = 0;
            offset.y = 0;
            setCapture(this);
            return true;
        }
        return false;
    }

    @Override
    public final boolean dispatchRelease(int code, int position) {
        // Releasing ends capture and sends code 4 with the final value, where drag updates send
        // code 5.
        if (captureOwner == this) {
            cancelCapture();
            int cmdKey = 4 | (range.bottom << 16);
            if (parent != null) {
                if (vertical)
                    parent.forwardToParent(277, cmdKey, 0);
                else
                    parent.forwardToParent(276, cmdKey, 0);
            }
            return true;
        }
        return super.dispatchRelease(code, position);
    }

    public final int getValue() {
        return range.bottom; }
    /**
     * Stores the value without clamping it to the range.
     */
    public final void setValue(int value) {
        range.bottom = value;
        updateBounds(false);
    }
    /**
     * Resets the value to 70 and returns the previous one.
     */
    public final int resetValue() {
        int old = range.bottom;
        range.bottom = 70;
        updateBounds(false);
        return old;
    }
    /**
     * Fixes the range to 1..100 with step (100 - 1) / 10 = 9, falling back to 1 when the span is
     * under 10. It then lays out again.
     */
    public final void initRange() {
        range.left = 1; range.top = 100;
        range.right = (range.top - range.left) / 10;
        if (range.right == 0) range.right = 1;
        layout();
        updateBounds(false);
    }
}
