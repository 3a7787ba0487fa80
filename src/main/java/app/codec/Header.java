/*
 * Groups an int id with short width and height; holds state only.
 */
package app.codec;

final class Header {
   int id;
   short width;
   short height;
}
