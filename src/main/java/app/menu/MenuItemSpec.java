package app.menu;

import app.render.TextureImage;

final class MenuItemSpec extends PageEntry {
    String imageName = null;
    String pressedImageName = null;
    String archive = null;
    String location = null;
    TextureImage normalImage = null;
    TextureImage pressedImage = null;
}
