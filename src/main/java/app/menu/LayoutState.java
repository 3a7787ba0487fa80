package app.menu;

import app.render.TextureImage;

/**
 * Plain package-private holder. References are null and ints zero on construction.
 */
final class LayoutState {
	TextureImage textureA;
	TextureImage textureB;
	int x;
	int y;
	int width;
	int height;
	PageEntry[] children;
	int childCount;
	int flags;
}
