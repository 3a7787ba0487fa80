/*
 * Loads fonts, textures, meshes, an animation and sounds from the shipped archives through
 * GlRenderer and its readers, and checks sizes and counts against what those files hold. Every GL
 * call passes through a dynamic proxy that forwards to GlStandIn and then records the scissor
 * switch and box, generated and deleted buffer ids and the last RGBA upload; it can also inject
 * one out-of-memory error. JUnit builds a new instance for each test, so the recorders start empty
 * every time. Some tests patch entry bytes in memory and feed them back through DataReader.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.archive.ArchivePack;
import app.archive.AssetSource;
import app.archive.DataReader;
import app.audio.AudioMixer;
import app.render.data.Rect;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.GlStandIn;

/** The shipped archives load through the game's own readers, with the sizes their files hold. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest
{
    GlRenderer renderer;
    GlStandIn gl = new GlStandIn();
    boolean scissor;
    int[] box = new int[4];
    /**
     * errorAt is compared with the running count of glBufferData calls; -1 never matches, so no
     * error is injected unless a test sets it.
     */
    int bufferData, errorAt = -1;
    /**
     * Only the id at the given offset of each glGenBuffers or glDeleteBuffers call is recorded,
     * one id per call.
     */
    Set<Integer> made = new HashSet<>(), deleted = new HashSet<>();
    IntBuffer texels;
    /** The stand-in, wrapped to keep the scissor test and box, the buffers made and deleted, the last RGBA texels, and one GL error. */
    GL10 wrapped = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class}, (p, m, a) -> {
        Object r = gl.invoke(gl.gl, m, a);
        switch (m.getName()) {
            case "glEnable": case "glDisable": if ((Integer) a[0] == GL10.GL_SCISSOR_TEST) scissor = m.getName().equals("glEnable"); break;
            case "glScissor": for (int i = 0; i < 4; i++) box[i] = (Integer) a[i]; break;
            case "glGenBuffers": made.add(((int[]) a[1])[(Integer) a[2]]); break;
            case "glDeleteBuffers": deleted.add(((int[]) a[1])[(Integer) a[2]]); break;
            case "glBufferData": bufferData++; break;
            // Argument 8 of glTexImage2D is the pixel buffer; only IntBuffer uploads are kept, and
            // each one replaces the last.
            case "glTexImage2D": if (a[8] instanceof IntBuffer) texels = (IntBuffer) a[8]; break;
            case "glGetError": if (bufferData == errorAt) { errorAt = -1; return GL11.GL_OUT_OF_MEMORY; }
        }
        return r;
    });

    @Before
    public void setUp()
    {
        AssetSource source = new AssetSource();
        source.assetManager = RuntimeEnvironment.getApplication().getAssets();
        renderer = new GlRenderer();
        renderer.loader = new ArchivePack();
        renderer.loader.setAssets(source);
        renderer.gl10 = wrapped;
        renderer.gl11 = (GL11) wrapped;
        renderer.resize(800, 480);
        // This is set after resize, so the font loads below use a scale of 1 whatever the sizing
        // left.
        renderer.fontScale = 1f;
    }

    @Test
    public void fontAndTexturesLoadFromTheUiArchive()
    {
        TextRenderer font = renderer.getFont("Arial28", "UI", "res.xmf");
        assertEquals(28, font.bitmapWidth);
        // measureWidth returns 16.16 fixed point; shifting by 16 keeps the whole pixels, which
        // must be positive for this text.
        assertTrue(GlRenderer.measureWidth(font, "Quick Play") >> 16 > 0);
        TextureImage balls = renderer.getTexture("balls.tga", "ui", "res.xmf");
        assertEquals(96, balls.imageWidth);
        assertEquals(96, balls.imageHeight);
        // The index uses a row stride of 128, wider than the 96-pixel image, so it reads texel
        // (12, 12) of the upload; the top byte is alpha.
        assertEquals(255, texels.get(12 * 128 + 12) >>> 24); // the cue ball's middle, from the large image
        TextureImage stick = renderer.getTexture("Stick.tga", "Rooms", "Garage.xmf");
        assertTrue(stick.imageWidth > 0);
    }

    @Test
    public void tableMeshHasThePocketPartsAndTheStickItsFrames()
    {
        Model table = new Model();
        table.setup(renderer, "Rooms", "Garage.xmf");
        table.load(renderer.loader.loadEntry("GarageTable.msh", "Rooms", "Garage.xmf"));
        // 4 * 39 = 156 and 2 * 33 = 66 are the index counts expected in the first two parts of the
        // first mesh.
        assertEquals(4 * 39, table.meshes[0].parts[0].count);
        assertEquals(2 * 33, table.meshes[0].parts[1].count);
        // GlStandIn counts draw calls, so a rise shows drawAll issued at least one.
        int draws = gl.draws;
        table.drawAll();
        assertTrue(gl.draws > draws);
        Animation stick = new Animation();
        stick.bind(renderer, renderer.getTexture("Stick.tga", "Rooms", "Garage.xmf"));
        assertTrue(stick.read(renderer.loader.loadEntry("Stick.msh", "Rooms", "Garage.xmf")));
        assertEquals(9, stick.frames.length);
    }

    @Test
    public void soundsLoadIntoTheMixer()
    {
        renderer.getFont("Arial28", "UI", "res.xmf");
        AudioMixer mixer = new AudioMixer(null);
        // Each name doubles as the assertion message, so a failure names the sound that did not
        // load.
        for (String name : new String[] {"BallMed.wav", "CueMed.wav", "RailMed.wav", "PocketMed.wav", "RackMed.wav"})
            assertTrue(name, mixer.loadWav(1, renderer.loader.loadEntry(name, "ui", "res.xmf")));
    }

    byte[] bytes(String name, String dir, String archive)
    {
        // The whole entry is read in one call, sized by getSize.
        DataReader in = renderer.loader.loadEntry(name, dir, archive);
        byte[] b = new byte[in.getSize()];
        in.readBytes(b, b.length);
        return b;
    }

    @Test
    public void clipRectSwitchesTheScissorTestOnAndPopRestoresTheOuterRect()
    {
        Rect r = new Rect();
        r.left = 10;
        r.top = 20;
        r.right = 110;
        r.bottom = 70;
        renderer.pushClipRect(r);
        assertTrue(scissor);
        // GL's scissor origin is the bottom-left, so the rect's bottom 70 becomes y = 480 - 70 =
        // 410, with width 110 - 10 = 100 and height 70 - 20 = 50.
        assertArrayEquals(new int[] {10, 410, 100, 50}, box);
        renderer.popClipRect();
        // Popping the only pushed rect restores the full 800x480 box.
        assertArrayEquals(new int[] {0, 0, 800, 480}, box);
    }

    @Test
    public void roomMeshGlErrorDeletesTheBuffersAlreadyMade()
    {
        MeshModel room = new MeshModel();
        room.initialize(renderer, "Rooms", "Garage.xmf");
        // A forced GL_OUT_OF_MEMORY follows the seventh glBufferData, so loading stops after seven
        // buffers were generated, and every one of them must then be deleted.
        errorAt = 7;
        room.load(renderer.loader.loadEntry("Garage.msh", "Rooms", "Garage.xmf"));
        assertEquals(7, made.size());
        assertTrue(deleted.containsAll(made));
    }

    @Test
    public void roomMeshCullsAroundTheScaledCentre()
    {
        byte[] b = bytes("Garage.msh", "Rooms", "Garage.xmf");
        // 4 + 128 + 4 + 6 * 332 + 8 + 128 + 64 = 2328, the byte offset where wall 0's sphere is
        // rewritten in 16.16 fixed point.
        int centre = 4 + 128 + 4 + 6 * (16 * 4 + 12 + 256) + 8 + 128 + 64;
        // wall 0's sphere: centre x 100, radius 1; the camera sees |x| <= 95
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(centre, 100 << 16).putInt(centre + 12, 1 << 16);
        MeshModel room = new MeshModel();
        room.initialize(renderer, "Rooms", "Garage.xmf");
        // The patched copy loads from memory instead of from the archive.
        room.load(new DataReader(new ByteArrayInputStream(b)));
        // camera[0] = -1 and camera[15] = 95 make the only bounding plane; the sphere's raw near
        // edge, 100 - 1 = 99, lies beyond 95, so it counts as visible only if the centre is scaled
        // before culling.
        double[] camera = new double[16];
        camera[0] = -1;
        camera[15] = 95;
        // planesDirty makes draw rebuild its cull planes from this camera.
        room.planesDirty = true;
        room.draw(camera);
        assertTrue(room.batches[0][0].visible);
    }

    @Test
    public void fontsMissingStartingLateAndLongWrappedText()
    {
        // An unknown face name yields null instead of a font.
        assertNull(renderer.getFont("Missing20", "UI", "res.xmf"));
        byte[] b = bytes("Arial.fnt", "UI", "res.xmf");
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the face's offset from the table that follows the first five bytes, the b[4] bytes
        // they announce and five ints.
        int at = le.getInt(5 + b[4] + 4 * 5); // the 24-pixel face, made to start at 'A'
        // Writes 65, 'A', 134 bytes into that face as its first character.
        le.putShort(at + 134, (short) 65);
        TextRenderer late = new TextRenderer();
        late.view = renderer;
        late.gl = wrapped;
        // The stream starts at the face's offset, so loadFont reads that face alone.
        late.loadFont(new DataReader(new ByteArrayInputStream(b, at, b.length - at)), "UI", "res.xmf", 1f, 1f);
        TextRenderer font = renderer.getFont("Arial28", "UI", "res.xmf");
        Rect clip = new Rect();
        clip.right = 60;
        clip.bottom = 480;
        int draws = gl.draws;
        // In a 60-pixel-wide clip the alphabet wraps onto several lines, and the assertion expects
        // at least three draw calls from it.
        renderer.drawWrappedText(font, 0, 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", 0, 0, false, clip, true, false);
        assertTrue(gl.draws - draws >= 3);
        // 600 characters of short words (120 times five) must wrap without throwing; nothing else
        // is asserted.
        renderer.drawWrappedText(font, 0, 0, "word ".repeat(120), 0, 0, false, clip, true, false);
    }
}
