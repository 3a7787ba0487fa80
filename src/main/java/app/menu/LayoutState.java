/*
 * Plain holder of two textures, a position, an id, colours and child PageEntry items.
 */
package app.menu;

import app.render.TextureImage;

final class LayoutState {
	TextureImage texture;
	TextureImage selectedTexture;
	int x;
	int y;
	int itemCount;
	int id;
	PageEntry[] children;
	int color;
	int selectedColor;
}
