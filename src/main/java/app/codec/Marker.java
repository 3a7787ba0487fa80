/*
 * Declares no fields or methods; instances carry no state.
 */
package app.codec;

final class Marker {
}
