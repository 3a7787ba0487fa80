/*
 * Holds a sequence of mesh frames read from a DataReader and up to four texture slots, and draws
 * every frame with the texture in the current slot. bind must run before render, because render
 * uses the renderer and GL handle that bind stores, and read must already have filled frames.
 */
package app.render;

import app.archive.DataReader;
import app.render.data.MeshBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class Animation {
    public TextureImage[] slots;
    public int current;
    String name;
    int frameCount;
    public MeshBuffer[] frames;
    GL10 gl10;
    GlRenderer renderer;

    public Animation() {
        slots = new TextureImage[4];
        for (int i = 0; i < 4; ++i) {
            slots[i] = null;
        }
        current = 0;
        frameCount = 0;
        frames = null;
    }

    public final int render() {
        renderer.bindTexture(slots[current]);
        // 8960, 8704 and 8449 are GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE and GL_DECAL, so the bound
        // texture is applied in decal mode.
        gl10.glTexEnvx(8960, 8704, 8449);
        for (int i = 0; i < frameCount; ++i) {
            frames[i].draw(renderer);
        }
        return 0;
    }

    public final void bind(GlRenderer renderer, TextureImage tex) {
        this.renderer = renderer;
        gl10 = this.renderer.gl10;
        slots[0] = tex;
    }

    public final boolean read(DataReader reader) {
        boolean status = false;
        final int magic = reader.readInt();
        // Any first int other than 257 returns false without touching name, frameCount or frames.
        if (magic == 257) {
            final byte[] nameBuf = new byte[128];
            reader.readBytes(nameBuf, 128);
            this.name = new String(nameBuf);
            this.frameCount = reader.readInt();
            this.frames = new MeshBuffer[this.frameCount];
            for (int i = 0; i < this.frameCount; ++i) {
                this.frames[i] = new MeshBuffer();
                this.frames[i].load(reader);
            }
            status = true;
        } else {
            status = false;
        }
        return status;
    }
}
