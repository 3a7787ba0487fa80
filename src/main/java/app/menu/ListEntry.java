/*
 * One list row: its display text and an integer value.
 */
package app.menu;

final class ListEntry {
    String text;
    int value;
}
