/*
 * Keeps a label and a text character array plus an index for the owning KeyboardDialog; the index
 * starts at zero.
 */
package app.zalritix;

final class TextBuffer {
  final KeyboardDialog owner;
  
  char[] labelChars;
  
  char[] textChars;
  
  int index;
  
  /**
   * Both buffers start as one-element arrays, so neither is ever null.
   */
  TextBuffer(KeyboardDialog paramKeyboardDialog) {
    this.owner = paramKeyboardDialog;
    this.labelChars = new char[1];
    this.textChars = new char[1];
  }
}
