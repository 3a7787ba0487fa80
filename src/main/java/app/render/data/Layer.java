/*
 * Pairs a bounds rectangle, created in the constructor, with a visibility flag.
 */
package app.render.data;

public final class Layer {
	public Rect bounds;
	public boolean visible;

	public Layer() {
		this.bounds = new Rect();
	}
}
