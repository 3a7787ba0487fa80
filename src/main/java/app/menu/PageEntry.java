package app.menu;

/**
 * Item placed on a page of a {@link Pager}. {@link #kind} tells which subclass
 * the item is: 1 = {@link Overlay}, 2 = {@link TextItem}, 3 = {@link MenuItemSpec}.
 */
class PageEntry {
    int kind;
    /**
     * Offset from the page origin; paint adds the page's current start position to it.
     */
    int posX;
    int posY;
    int width;
    int height;
}
