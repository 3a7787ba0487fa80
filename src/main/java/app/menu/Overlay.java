/*
 * PageEntry subtype that adds a normal and a selected texture.
 */
package app.menu;

import app.render.TextureImage;

final class Overlay extends PageEntry {
	TextureImage texture;
	TextureImage selectedTexture;
}
