package app.menu;

import app.render.TextRenderer;

// Text entry with its font, layout metrics and state flags
final class TextItem extends PageEntry {
    /**
     * This class holds state only; unset fields keep Java's zero, null and false.
     */
    String label;
    TextRenderer font;
    int color, height2;
    int backgroundColor, selectedColor, gap, selectedBackgroundColor;
    boolean selected, enabled;
}
