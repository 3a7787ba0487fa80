/*
 * Decodes one texture from a DataReader with BitmapFactory and uploads it as an OpenGL ES texture
 * padded out to power-of-two dimensions. loadTexture reads a 13-int header and, depending on the
 * renderer's fontScale, either moves to a second image or halves the size. It then uploads either
 * RGBA, built from a colour image plus a separate alpha image, or RGB 565. Decoded data passes
 * through the renderer's shared work arrays, so two loads must not overlap. tryRemove deletes the
 * GL texture once the base class's tryRemove returns true.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.archive.DataReader;
import app.render.data.RefCountedNode;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class TextureImage extends RefCountedNode
{
	GL10 gl=null;
	GlRenderer	context;
	int textureId;
	
	public int texWidth,  texHeight;
	public int imageWidth, imageHeight;

	String basePath = null, fileSuffix = null, textureName = null;
	boolean hasAlpha = false;
	
	/**
	 * The 13 header ints. loadTexture uses slots 2 through 7: width, height, format, a second-size
	 * flag and two image byte counts.
	 */
	int[]header = new int[13];
	BitmapFactory.Options  alphaOptions = new BitmapFactory.Options();
	BitmapFactory.Options  rgbOptions = new BitmapFactory.Options();
	
	/**
	 * Holds the generated texture name so that tryRemove deletes the same id.
	 */
	int textureNameBuf[] = new int[2];	
	
	TextureImage()
	{
		gl = null;
	}
	
    // floor of log2
    private static int log2(int v)
    {
      // For example, 300 gives 8, 256 gives 8, and 0 or 1 give 0.
      int r = 0;
      while ((v >>= 1) > 0)
      {
          r++;
      }
      return r;
    }

	final int loadTexture(GlRenderer context, DataReader reader, String textureName, String basePath, String fileSuffix)
	{	
		this.context = context;
		gl = this.context.gl10;

		texWidth = texHeight = 0;
		this.textureName = textureName;	
		this.basePath = basePath;
		this.fileSuffix= fileSuffix;
		
		reader.readInts(header, 13);

		// Format value 4 selects the RGBA path, where a separate alpha image follows the colour
		// image.
		if(header[4] == 0x04)
		{
			hasAlpha = true;
		}
		
		texWidth = header[2];
		texHeight = header[3];
		
		int largeImgBytes;
		
		largeImgBytes = header[6];		
	
		// A nonzero header[5] means the stream holds two versions. If fontScale is at least 0.7,
		// the reader seeks by header[6], header[7] becomes the size to decode, and alpha textures
		// also skip a further length-prefixed block. Otherwise the first image is used at half the
		// header width and height.
		if(0!=header[5])
		{
			if(context.fontScale >= 0.7f)					
			{
				reader.seek(header[6], 3);
				largeImgBytes = header[7];		

				if(hasAlpha)
				{
					reader.seek(reader.readInt(), 3);					
				}

			}
			else
			{
				texWidth >>= 1;
				texHeight >>= 1;
			}						

		}

		int wi = texWidth;
		int hi = texHeight;
		
		imageWidth = texWidth;
		imageHeight = texHeight;
		
		// Rounds each side up to a power of two: an image 300 wide gives 256, which differs from
		// 300, so texWidth becomes 512, while a width of 256 stays 256.
		texWidth = 1 << log2(imageWidth);		
		texHeight = 1 << log2(imageHeight);			
		
		if ((texWidth != wi)) 
		{
		  texWidth <<= 1; 
		}
		if ((texHeight != hi))
		{
		  texHeight <<= 1;
		}			
		
		// workBytesB is reused for the alpha image below, which works only because the colour
		// bitmap is fully decoded before that read overwrites it.
		byte []src = context.workBytesB;
		 		 		
		reader.readBytes(src, largeImgBytes);

		Bitmap bmpSrc;
		if(hasAlpha)
		{		
			rgbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bmpSrc = BitmapFactory.decodeByteArray(src, 0, largeImgBytes, rgbOptions);	
		}
		else
		{
			rgbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bmpSrc = BitmapFactory.decodeByteArray(src, 0, largeImgBytes, rgbOptions);
		}
		
		int totalPixels = texWidth * texHeight;
		
		IntBuffer textureNameBufWrap = IntBuffer.wrap(this.textureNameBuf);
		gl.glActiveTexture(GL10.GL_TEXTURE0);	
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glGenTextures(1, textureNameBufWrap);
		
		textureId = textureNameBufWrap.get();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// glGetError clears any pending error flag before the uploads.
		gl.glGetError();
		
		if(hasAlpha)
		{
			// the alpha channel follows as a separate image
			int alphaImgBytes = reader.readInt();
			byte []alphaSrc = this.context.workBytesB;
			reader.readBytes(alphaSrc, alphaImgBytes);
			
			alphaOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmpAlpha = BitmapFactory.decodeByteArray(alphaSrc, 0, alphaImgBytes, alphaOptions);
			
			IntBuffer pixels;
			
			if (texWidth == imageWidth)
			{
				int trgPixels[] = this.context.workX;
				int alphaPixels[] = this.context.workY;
				
				int pixel = 0;
						
				bmpSrc.getPixels(trgPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
				bmpAlpha.getPixels(alphaPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
				
				int countRgb = imageHeight * imageWidth;
				
				// swap red and blue, take alpha from the alpha image
				for (int c = 0; c < countRgb; c++)
				{
					// Android pixels are ARGB ints, so the result packs as ABGR with alpha taken
					// from the low byte of the alpha image. For example, 0xFF112233 with alpha
					// pixel 0x000000AA becomes 0xAA332211.
					pixel = trgPixels[c];
					
					trgPixels[c] = 
					(
							((pixel & 0x000000ff) << 16) |
							((pixel & 0x00ff0000) >> 16) |
							((alphaPixels[c] & 0x000000ff) << 24)						
						)
							
						|
					(
							pixel & (0xff00)
					); 
				}
				pixels = IntBuffer.wrap(trgPixels, 0, totalPixels);
			}
			else 
			{
				int srcPixels[] = this.context.workX;
				int alphaPixels[] = this.context.workY;
				int trgPixels[] = this.context.workZ;
				
				bmpSrc.getPixels(srcPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
				bmpAlpha.getPixels(alphaPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

				int srcOffset = 0;
				int trgOffset = 0;
				// rowPadding entries of trgPixels are skipped after each row, so every row starts
				// at a multiple of texWidth; a 300-pixel image in a 512-wide texture skips 212.
				int rowPadding = texWidth - imageWidth;
				
				// same conversion, each row padded to the texture width
				for (int k = 0; k < imageHeight; k++)
				{
					for (int j = 0; j < imageWidth; j++, srcOffset++, trgOffset++)
					{
						int sPix = srcPixels[srcOffset];
						trgPixels[trgOffset] = ((alphaPixels[srcOffset] & 0x000000ff) << 24) | ((sPix & 0x000000ff) << 16) | (sPix & 0xff00) | ((sPix & 0x00ff0000) >> 16);
					}
					trgOffset += rowPadding;
				}
                
                pixels = IntBuffer.wrap(trgPixels, 0, totalPixels);
			}
			
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texWidth, texHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
				
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
		else
		{
			ByteBuffer pixels = ByteBuffer.allocateDirect(totalPixels * 2);
			if (texWidth != imageWidth)
			{
				int sPixRgb; //source
				int tPixRgb; //target

				for (int k = 0; k < imageHeight; k++) 
				{												
					for (int j = 0; j < imageWidth; j++) 
					{
						sPixRgb = bmpSrc.getPixel(j, k);
						
						// pack into RGB 565
						tPixRgb = (((sPixRgb & 0x000000ff) >> 3 << 0) | ((sPixRgb & 0x00ff0000) >> 16 >> 3 << 11) | ((sPixRgb & 0x0000ff00) >> 8 >> 2 << 5));
						
						pixels.put((byte)(tPixRgb & 0x000000ff));		
						pixels.put((byte)((tPixRgb >> 8) & 0x000000ff));			
					}
					
					// Columns past the image width are zero-filled. Rows past the image height
					// stay zero because allocateDirect starts with zeroed contents.
					for (int o = imageWidth; o < texWidth; o++) 
					{
						pixels.put((byte) 0);				
						pixels.put((byte) 0);	
					}
				}	

			}
			else 
			{				
				if(bmpSrc !=null)
				{
					bmpSrc.copyPixelsToBuffer(pixels);
				}
				else
				{
					
					Log.d("ssAPI", "Skipping Alpha for "+ textureName);
					// A null bitmap fills the buffer with zeros: texWidth*texHeight/2 ints is
					// totalPixels*2 bytes, or 131072 for 256x256.
					for (int i = texWidth * texHeight / 2; i > 0; i--) 
					{
		                pixels.putInt(0);
					}
				}
				
			}			

			// rewind returns the buffer to position 0 so that glTexImage2D reads from its first
			// byte.
			pixels.rewind();
			
				
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, texWidth, texHeight, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, pixels);
			
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    		
		}	
		return 0;
		
	}	
	
	@Override
	public final boolean tryRemove()
	{		
		// The GL texture is deleted only when the base class reports removal, so earlier calls
		// leave it in place.
		boolean res = super.tryRemove();
		
		if(res)
		{
			IntBuffer textureNameBufWrap = IntBuffer.wrap(this.textureNameBuf);
			gl.glDeleteTextures(1, textureNameBufWrap);
		}
		
		return res;			
	}
}
