package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.archive.ArchivePack;
import app.archive.AssetSource;
import app.audio.AudioMixer;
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

    @Before
    public void setUp()
    {
        AssetSource source = new AssetSource();
        source.assetManager = RuntimeEnvironment.getApplication().getAssets();
        renderer = new GlRenderer();
        renderer.loader = new ArchivePack();
        renderer.loader.setAssets(source);
        renderer.gl10 = gl.gl;
        renderer.gl11 = (GL11) gl.gl;
        renderer.resize(800, 480);
        renderer.fontScale = 1f;
    }

    @Test
    public void fontAndTexturesLoadFromTheUiArchive()
    {
        TextRenderer font = renderer.getFont("Arial28", "UI", "res.xmf");
        assertEquals(28, font.bitmapWidth);
        assertTrue(GlRenderer.measureWidth(font, "Quick Play") >> 16 > 0);
        TextureImage balls = renderer.getTexture("balls.tga", "ui", "res.xmf");
        assertEquals(96, balls.imageWidth);
        assertEquals(96, balls.imageHeight);
        TextureImage stick = renderer.getTexture("Stick.tga", "Rooms", "Garage.xmf");
        assertTrue(stick.imageWidth > 0);
    }

    @Test
    public void tableMeshHasThePocketPartsAndTheStickItsFrames()
    {
        Model table = new Model();
        table.setup(renderer, "Rooms", "Garage.xmf");
        table.load(renderer.loader.loadEntry("GarageTable.msh", "Rooms", "Garage.xmf"));
        assertEquals(4 * 39, table.meshes[0].parts[0].count);
        assertEquals(2 * 33, table.meshes[0].parts[1].count);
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
        for (String name : new String[] {"BallMed.wav", "CueMed.wav", "RailMed.wav", "PocketMed.wav", "RackMed.wav"})
            assertTrue(name, mixer.loadWav(1, renderer.loader.loadEntry(name, "ui", "res.xmf")));
    }
}
