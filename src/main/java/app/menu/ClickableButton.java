/*
 * A rectangular push button that paints an image or a palette colour clipped to its bounds, then
 * its children, and sends message 273 through forwardToParent with a code ORed into commandId. The
 * code depends on the event: 131072 for a press, 393216 for dismiss, 458752 for restore, and none
 * for a release or refresh. layout copies area into bounds, and painting, damage reports and hit
 * tests all read bounds. Pointer input is packed with y in the upper 16 bits and x in the lower
 * 16.
 */
package app.menu;

import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Point;
import app.render.data.Rect;

public final class ClickableButton extends Widget {
    Point hitPoint2;
    /**
     * Copy of area made by layout. It is the rectangle intersected for painting and reported as
     * damage.
     */
    Rect bounds;

    public ClickableButton() {
        this.hitPoint2 = new Point();
        this.bounds = new Rect();
        this.hitPoint2.x = 0;
        this.hitPoint2.y = 0;
    }

    @Override
    public final boolean release() {
        this.hitPoint2 = null;
        this.bounds = null;
        super.release();
        return true;
    }

    @Override
    public final boolean attachTo(GlRenderer canvas, Widget parent, Rect bounds, String text, int layoutMode, int newFlags, int newExtraFlags, int newCommandId, int newUserData) {
        if (super.attachTo(canvas, parent, bounds, text, layoutMode, newFlags, newExtraFlags, newCommandId, newUserData)) {
            this.layout();
        }

        return true;
    }

    @Override
    public final boolean paint(Layer layer) {
        if (this.needsLayout) {
            this.needsLayout = false;
            this.layout();
        }

        // Paints only when the 268435456 style bit is set, the layer is non-empty and bounds
        // overlaps it. The overlap is written into visible and becomes the clip.
        if ((this.styleFlags & 268435456) != 0 && !isEmpty(layer.bounds) && intersectInto(this.visible, this.bounds, layer.bounds)) {
            this.canvas.pushClipRect(this.visible);
            if ((this.extraFlags & 32) == 0) {
                if (this.image != null) {
                    // The source is the whole image, so the texture is stretched over area
                    // whatever its size.
                    this.scratch.left = 0;
                    this.scratch.top = 0;
                    this.scratch.right = this.image.imageWidth;
                    this.scratch.bottom = this.image.imageHeight;
                    this.canvas.drawTexturedRectNoClip(this.image, this.area, this.scratch);
                } else {
                    this.canvas.fillRect(this.visible, this.palette[2]);
                }
            }

            if ((this.styleFlags & 8388608) != 0) {
                this.drawFlatFrame(this.bounds);
            }

            for (int i = 0; i < this.childCount; ++i) {
                this.children[i].paint(layer);
            }

            this.canvas.popClipRect();
            return true;
        } else {
            return true;
        }
    }

    @Override
    public final boolean dismiss(Widget next) {
        super.dismiss(next);
        int param1 = this.commandId | 393216;
        this.forwardToParent(273, param1, 0);
        return true;
    }

    @Override
    final boolean updateBounds(boolean visible) {
        // Reports the whole button as damage. A parent, if present, merges it through
        // commitDamage.
        this.damage.bounds.copyFrom(this.bounds);
        this.damage.visible = visible;
        if (this.parent != null) {
            this.parent.commitDamage(this.damage.bounds, visible);
        }

        return true;
    }

    @Override
    final boolean layout() {
        // While needsLayout is set this does nothing and returns false. paint clears the flag
        // first, so layout takes effect on the next paint.
        if (this.needsLayout) {
            return false;
        } else {
            super.layout();
            int w = 0;
            int h = 0;
            if (this.image != null) {
                w = this.image.imageWidth;
                h = this.image.imageHeight;
            }

            this.bounds.copyFrom(this.area);
            return true;
        }
    }

    @Override
    public final boolean dispatchPress(int not_used, int packed) {
        if ((this.styleFlags & 268435456) != 0) {
            // Example: packed 2621540 is (40 << 16) | 100, giving y 40 and x 100.
            this.hitPoint.y = packed >> 16 & '\uffff';
            this.hitPoint.x = packed & '\uffff';
            if (this.contains(this.hitPoint)) {
                this.updateBounds(false);
                // A hit sends the raw packed point along. The method returns false whether or not
                // the press hit.
                this.forwardToParent(273, this.commandId | 131072, packed);
            }
        }

        return false;
    }

    @Override
    public final boolean dispatchRelease(int not_used, int packed) {
        if ((this.styleFlags & 268435456) != 0) {
            this.hitPoint.y = packed >> 16 & '\uffff';
            this.hitPoint.x = packed & '\uffff';
            // Unlike a press, a release returns true only when it lands inside the button.
            if (this.contains(this.hitPoint)) {
                this.updateBounds(false);
                this.forwardToParent(273, this.commandId, packed);
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean restore() {
        super.restore();
        int param1 = this.commandId | 458752;
        this.forwardToParent(273, param1, 0);
        return true;
    }

    @Override
    public final boolean refresh() {
        // Behaves like a release with no pointer: damage is reported and the plain commandId is
        // sent with 0.
        this.updateBounds(false);
        this.forwardToParent(273, this.commandId, 0);
        return true;
    }
}
