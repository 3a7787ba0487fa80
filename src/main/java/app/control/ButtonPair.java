package app.control;

import app.render.GlRenderer;
import app.render.TextureImage;
import app.render.data.Rect;

public final class ButtonPair {
   TextureImage onImage;
   TextureImage offImage;
   boolean visible;
   GlRenderer renderer;
   Rect bounds = new Rect();
   Rect anchor = new Rect();
   public int maxIndex = -1;
   public int minIndex = Integer.MAX_VALUE;
   int state = 0;
   int onColor;
   int offColor;

   /**
    * bounds spans the given box, so x 10 with width 20 gives right 30. anchor starts at 0,0
    * and takes the size of the On image, not the Off image.
    */
   public final void setup(GlRenderer renderer, String prefix, int x, int width, int y, int height) {
      this.renderer = renderer;
      this.bounds.left = x;
      this.bounds.top = y;
      this.bounds.right = x + width;
      this.bounds.bottom = y + height;
      this.onImage = this.renderer.getTexture(String.valueOf(prefix) + "On.tga", "ui", "res.xmf");
      this.offImage = this.renderer.getTexture(String.valueOf(prefix) + "Off.tga", "ui", "res.xmf");
      this.anchor.left = 0;
      this.anchor.top = 0;
      this.anchor.right = this.onImage.imageWidth;
      this.anchor.bottom = this.onImage.imageHeight;
   }
}
