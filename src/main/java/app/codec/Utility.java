/*
 * Has no members beyond a package-private constructor; holds no state.
 */
package app.codec;

public final class Utility {
   Utility() {
   }
}
