package app.menu;

import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Rect;

// Fields: margins, textBounds, contentBounds
public final class TextPanel extends Widget {

    Rect margins = new Rect();
    Rect textBounds = new Rect();
    Rect contentBounds = new Rect();

    public TextPanel() {
        // Margins are 4 until attachTo succeeds, which narrows them to 2.
        margins.left = margins.top = margins.right = margins.bottom = 4;
    }

    @Override
    final boolean release() {
        // These fields are nulled before super.release, so layout and paint must not run after
        // release.
        margins = null; textBounds = null; contentBounds = null;
        super.release();
        return true;
    }

    @Override
    public final boolean attachTo(GlRenderer canvas, Widget parent, Rect bounds,
                                   String text, int layoutMode, int newFlags, int newExtraFlags,
                                   int newCommandId, int newUserData) {
        if (super.attachTo(canvas, parent, bounds, text, layoutMode, newFlags, newExtraFlags, newCommandId, newUserData)) {
            margins.left = margins.top = margins.right = margins.bottom = 2;
            layout();
            return true;
        }
        return false;
    }

    @Override
    public final boolean paint(Layer layer) {
        if (needsLayout) { needsLayout = false; layout(); }
        if ((styleFlags & 0x10000000) == 0) return true;
        // An empty layer, or no overlap with contentBounds, draws nothing. Both checks return
        // before the clip is pushed, so no pop is owed.
        if (isEmpty(layer.bounds)) return true;
        if (!intersectInto(visible, contentBounds, layer.bounds)) return true;

        canvas.pushClipRect(visible);

        if ((extraFlags & 0x20) == 0)
            canvas.fillRect(visible, palette[2]);

        if ((extraFlags & 0x80000) != 0) {
            Rect shadow = new Rect();
            Rect shadowRect = new Rect();
            shadowRect.copyFrom(area);
            // The shadow rect shrinks by inset.x on both sides and by inset.y at top and
            // bottom.
            shadowRect.left += inset.x; shadowRect.top += inset.y;
            shadowRect.right -= inset.x; shadowRect.bottom -= inset.y;
            intersectInto(shadow, shadowRect, layer.bounds);
            canvas.fillRect(shadow, borderColor);
        }

        // Frame based on style
        if ((styleFlags & 0x800000) != 0)
            drawFlatFrame(contentBounds);

        // Draw text
        canvas.drawWrappedText(icon, origin.x, origin.y, text, accentColor, textColor,
                (extraFlags & 0x200000) != 0, textBounds,
                (styleFlags & 0xC) == 0,
                (styleFlags & 0x3) == 1);

        int cc = childCount;
        for (int i = 0; i < cc; i++)
            children[i].paint(layer);

        canvas.popClipRect();
        return true;
    }

    // Accumulates the dirty rect and passes it on to the parent
    @Override
    final boolean commitDamage(Rect dirtyRect, boolean markLayer) {
        // The union accumulates across calls, and the whole accumulated rect goes to the parent,
        // not just dirtyRect.
        damage.visible = true;
        unionInto(damage.bounds, damage.bounds, dirtyRect);
        if (parent != null)
            parent.commitDamage(damage.bounds, markLayer);
        return true;
    }

    @Override
    final boolean layout() {
        // While a layout is pending this returns false. paint clears needsLayout before calling,
        // so the real pass runs there.
        if (needsLayout) return false;
        super.layout();
        textBounds.left = 0;
        textBounds.top = 0;
        textBounds.right = frame.right - frame.left;
        textBounds.bottom = frame.bottom - frame.top;
        textBounds.copyFrom(area);
        contentBounds.copyFrom(area);

        // Apply margins
        if (margins.left != -1) {
            textBounds.left += margins.left;
            textBounds.right -= margins.right;
            textBounds.top += margins.top;
            textBounds.bottom -= margins.bottom;
        }

        // Calculate text size for alignment
        int th, tw;
        // A low nibble of 12 measures the text as one line, and any other value wraps to the text
        // width. th takes the high half and tw the low half; th then offsets vertically and tw
        // horizontally.
        if ((styleFlags & 0xF) == 12) {
            int tt = canvas.measureWidth(icon, text);
            th = (tt >> 16) & 0xFFFF; tw = tt & 0xFFFF;
        } else {
            int contentW = textBounds.right - textBounds.left;
            int tt = canvas.measureWrapped(icon, text, contentW);
            th = (tt >> 16) & 0xFFFF; tw = tt & 0xFFFF;
        }

        // Vertical centering (bit 9)
        if ((styleFlags & 0x200) != 0)
            origin.y = textBounds.top + (textBounds.bottom - textBounds.top - th) / 2;
        else
            origin.y = textBounds.top;

        // Horizontal alignment (low two bits)
        int hAlign = styleFlags & 3;
        // Right alignment leaves room for tw plus twice padding: right 200, tw 50 and padding 2
        // give x = 146.
        if (hAlign == 2) {
            origin.x = textBounds.right - (tw + padding * 2);
        } else {
            // Any other alignment is left-aligned
            origin.x = textBounds.left;
        }
        return true;
    }
}
