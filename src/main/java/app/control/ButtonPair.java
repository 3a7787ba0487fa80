package app.control;

import app.render.GlRenderer;
import app.render.TextureImage;
import app.render.data.Rect;

public final class ButtonPair {
   TextureImage onImage;
   TextureImage offImage;
   boolean visible;
   GlRenderer resources;
   Rect onBounds = new Rect();
   Rect offBounds = new Rect();
   public int maxIndex = -1;
   public int minIndex = Integer.MAX_VALUE;
   int index = 0;

   /**
    * onBounds spans the given box, so x 10 with width 20 gives right 30. offBounds starts at 0,0
    * and takes the size of the On image, not the Off image.
    */
   public final void load(GlRenderer renderer, String prefix, int x, int width, int y, int height) {
      this.resources = renderer;
      this.onBounds.left = x;
      this.onBounds.top = y;
      this.onBounds.right = x + width;
      this.onBounds.bottom = y + height;
      this.onImage = this.resources.getTexture(String.valueOf(prefix) + "On.tga", "ui", "res.xmf");
      this.offImage = this.resources.getTexture(String.valueOf(prefix) + "Off.tga", "ui", "res.xmf");
      this.offBounds.left = 0;
      this.offBounds.top = 0;
      this.offBounds.right = this.onImage.imageWidth;
      this.offBounds.bottom = this.onImage.imageHeight;
   }
}
