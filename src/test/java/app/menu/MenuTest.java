/*
 * Drives menu widgets on an 800x480 GlRenderer whose GL calls go to GlStandIn, with fonts and
 * textures read from the bundled archives. setUp wires the archive loader, sizes the renderer and
 * loads a font before it attaches the full-screen MenuScreen, so widgets are laid out against real
 * sizes. Each test attaches a widget under that screen and feeds it packed touch points and event
 * times. It then paints into the shared 800x480 Layer to run layout and animation before it checks
 * fields.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.archive.ArchivePack;
import app.archive.AssetSource;
import app.render.GlRenderer;
import app.render.data.Layer;
import app.render.data.Rect;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.GlStandIn;

/** Widgets on an 800x480 screen, driven through their own press, move, release and paint. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    GlRenderer r = new GlRenderer();
    MenuScreen screen = new MenuScreen();
    /**
     * Every widget paints into this layer; setUp gives it full-screen bounds to match resize.
     */
    Layer layer = new Layer();

    @Before
    public void setUp()
    {
        AssetSource source = new AssetSource();
        // The archives are read through the Robolectric application's assets.
        source.assetManager = RuntimeEnvironment.getApplication().getAssets();
        r.loader = new ArchivePack();
        r.loader.setAssets(source);
        GlStandIn gl = new GlStandIn();
        r.gl10 = gl.gl;
        r.gl11 = (GL11) gl.gl;
        // The renderer is sized before any widget is attached, because attach lays widgets out at
        // once.
        r.resize(800, 480);
        r.getFont("Arial28", "UI", "res.xmf");
        // 65536 by 65536 covers the whole screen, and the null parent makes MenuScreen the root
        // every test widget hangs from.
        attach(screen, null, 65536, 65536);
        layer.bounds.right = 800;
        layer.bounds.bottom = 480;
    }

    /** Attaches w, shown, over the left part of the screen given in 1/65536, and lays it out. */
    <W extends Widget> W attach(W w, Widget parent, int right, int bottom)
    {
        // Only right and bottom are set, so the widget starts at its parent's top-left; 32768 by
        // 32768 gives 400x240 on this screen.
        Rect b = new Rect();
        b.right = right;
        b.bottom = bottom;
        w.attachTo(r, parent, b, "Title", 0, 0x10000000, 0, 1, 0);
        // One paint runs the layout, so area and the other derived fields are filled before a test
        // reads them.
        w.paint(layer);
        return w;
    }

    /**
     * Packs a touch point with y in the high 16 bits and x in the low 16, e.g. at(700, 400) = 400
     * * 65536 + 700 = 26215100; x must stay within 0..65535 or it spills into y.
     */
    static int at(int x, int y)
    {
        return y << 16 | x;
    }

    @Test
    public void captureOwnerTakesTheReleaseOnce()
    {
        // w covers the top-left 400x240, so the release at (700, 400) lies outside it and reaches
        // w only through the capture; the false return and the cleared captureOwner show the
        // capture is spent on that one release.
        Widget w = attach(new Widget(), screen, 32768, 32768);
        w.setCapture(w);
        assertFalse(screen.dispatchRelease(514, at(700, 400)));
        assertNull(w.captureOwner);
    }

    @Test
    public void listDownArrowScrollsAndKeepsTheList()
    {
        ListMenu list = attach(new ListMenu(), screen, 65536, 65536);
        list.addItem("One");
        list.addItem("Two");
        // Four paddings in from the list's bottom-right corner; the press there must move the
        // selection from row 0 to row 1 without closing the list.
        list.dispatchPress(513, at(list.area.right - list.padding * 4, list.area.bottom - list.padding * 4));
        assertEquals(1, list.getSelectedIndex());
        assertFalse(list.closing);
    }

    @Test
    public void listRowsFitTheArea()
    {
        ListMenu list = attach(new ListMenu(), screen, 65536, 65536);
        // The first row's top plus visibleRows rows, each the icon's bitmapWidth plus 2 pixels
        // tall, must not run past the area's bottom.
        assertTrue(list.dragPoint.y + list.visibleRows * (list.icon.bitmapWidth + 2) <= list.area.bottom);
    }

    /** Eight pages 96 high; five fill the 480 high pager. */
    Pager pager()
    {
        Pager p = attach(new Pager(), screen, 65536, 65536);
        // Each page is 800 wide and 96 high, so 480 / 96 = 5 pages show at once and three stay off
        // screen.
        for (int i = 0; i < 8; i++)
            p.addPage(i, 800, 96, 0, 0, null, null);
        return p;
    }

    @Test
    public void pagerShowsTheSelectedPage()
    {
        Pager p = pager();
        // With five pages in view, page 5 is last in view when pages 1..5 show, so firstIndex must
        // become 1, and a fresh layout must not move it.
        p.scrollToPage(5);
        assertEquals(1, p.firstIndex);
        p.layout();
        assertEquals(1, p.firstIndex);
    }

    @Test
    public void pagerSnapsBackAfterASlowPullPastTheFirstPage()
    {
        Pager p = pager();
        screen.eventTime = 100;
        p.dispatchPress(513, at(400, 200));
        screen.eventTime = 200;
        // A 40-pixel downward drag from the first page pulls the pager past its start.
        p.dispatchMove(512, at(400, 240));
        screen.eventTime = 300;
        // A second sample at the same point 100 time units later leaves no speed at release, so
        // the pull ends without a fling.
        p.dispatchMove(512, at(400, 240));
        p.dispatchRelease(514, at(400, 240));
        // Twenty paints give the snap-back animation time to bring pendingScroll back to 0.
        for (int i = 0; i < 20; i++)
            p.paint(layer);
        assertEquals(0, p.pendingScroll);
    }

    @Test
    public void pagerSamplesInOneTickStartNoFling()
    {
        Pager p = pager();
        screen.eventTime = 100;
        p.dispatchPress(513, at(400, 300));
        // Press, 30-pixel upward move and release all carry event time 100, so no elapsed time
        // exists to derive a speed from; after the paint at 133 the offset is still the raw 270 -
        // 300 = -30.
        p.dispatchMove(512, at(400, 270));
        p.dispatchRelease(514, at(400, 270));
        screen.eventTime = 133;
        p.paint(layer);
        assertEquals(-30, p.pendingScroll);
    }

    @Test
    public void imageSliderKeepsItsAreaAndClip()
    {
        // 6554 of 65536 is about a tenth of the height, roughly 48 of the 480 pixels.
        SliderView s = attach(new SliderView(), screen, 65536, 6554);
        s.initRange();
        s.setImage(r.getTexture("balls.tga", "ui", "res.xmf"));
        // Two paints with the 96-pixel image set must leave both the area and the visible clip 800
        // wide.
        s.paint(layer);
        s.paint(layer);
        assertEquals(800, s.area.right);
        assertEquals(800, s.visible.right);
    }

    @Test
    public void sliderThumbAtTheMaximumEndsInTheTrack()
    {
        SliderView s = attach(new SliderView(), screen, 65536, 6554);
        s.initRange();
        // The test treats 100 as the top of the range initRange sets, so the painted thumb sits at
        // the track's end and its right edge must stay inside the area.
        s.setValue(100);
        s.paint(layer);
        assertTrue(s.bounds.right <= s.area.right);
    }
}
