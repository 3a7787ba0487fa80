package app.menu;

import app.render.TextRenderer;

// Text entry with its font, layout metrics and state flags
final class TextItem extends PageEntry {
    /**
     * This class holds state only; unset fields keep Java's zero, null and false.
     */
    String label;
    TextRenderer font;
    int width2, height2;
    int left, top, gap, spacing;
    boolean selected, enabled;
}
