package app.menu;

import app.render.TextureImage;

final class MenuItemSpec extends PageEntry {
    String label = null;
    String hint = null;
    String iconName = null;
    String actionName = null;
    TextureImage normalImage = null;
    TextureImage pressedImage = null;
}
