/*
 * Four public edge offsets: left, top, right and bottom.
 */
package app.menu;

final class Insets {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
