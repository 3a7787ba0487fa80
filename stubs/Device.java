/*
 * Plays the phone's part for the game under Robolectric (which gives no GL and never runs a
 * GLSurfaceView's renderer): it creates the activity, makes the GL surface (800x480) and calls the
 * view's own renderer once a frame with GlStandIn, runs the main looper, lets Robolectric's
 * MediaPlayer play the raw videos, and feeds touches to the view. describe() tells what the game
 * shows. Not part of the game.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.codec.BlockCoder;
import app.codec.PoolGame;
import app.codec.RenderSnapshot;
import app.menu.Widget;

import com.welvabex.VirtualPool.R;
import com.welvabex.VirtualPool.VirtualPool;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Device {
    public static final int WIDTH = 800, HEIGHT = 480;
    /** Frame time in ms; frames are paced to it in real time, because the engine's Stopwatch reads the real clock. */
    public int frameMs = 33;
    /** Length Robolectric plays each video for, in ms. */
    public int videoMs = 1000;
    public final GlStandIn gl = new GlStandIn();
    public ActivityController<VirtualPool> controller;
    public VirtualPool activity;
    public int frame;
    /** Draw calls in the last frame drawn. */
    public int frameDraws;
    boolean paused;
    Object sizedView; // the GL view whose surface has been made
    long lastFrame, downTime;

    public Device start() {
        // A raw resource's fd is new on every open, so the videos are known by their offset in the APK.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Field f : R.raw.class.getFields()) {
            // Left open: closing one needs java.io opened to Robolectric on Java 17.
            AssetFileDescriptor afd = res.openRawResourceFd(getInt(f));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength()), new ShadowMediaPlayer.MediaInfo(videoMs, 0));
        }
        controller = Robolectric.buildActivity(VirtualPool.class).setup();
        activity = controller.get();
        return this;
    }

    /**
     * Before start(): Prefs.dat as a finished first launch leaves it (the game's defaults, one launch
     * counted), so that the game opens on the main menu without the performance test.
     */
    public Device returning() {
        byte[] prefs = {5, 5, 3, 0, 0, 1, 3, 2, 0, 0, 1, 3, 25, 1, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, -86, 0, 0, 0, 0, 0, 0, 0};
        try {
            Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Prefs.dat").toPath(), prefs);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return this;
    }

    public PoolGame engine() {
        return activity.engine;
    }

    /** The GL view on screen (VirtualPool.m_View). */
    public GLSurfaceView view() {
        return (GLSurfaceView) get(activity, "m_View");
    }

    public Device frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
        return this;
    }

    public Device frame() {
        long wait = lastFrame + frameMs - System.currentTimeMillis();
        if (wait > 0) {
            try { Thread.sleep(wait); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        lastFrame = System.currentTimeMillis();
        GLSurfaceView v = view();
        // The GL thread draws only while its view is in the window and the activity runs.
        if (!paused && v != null && v.getParent() != null && !activity.isFinishing()) {
            GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) get(v, "renderer");
            if (v != sizedView) {
                r.onSurfaceCreated(gl.gl, null);
                // The renderer gets a null EGLConfig and a fixed 800x480 on the test's thread,
                // where GLSurfaceView passes its chosen config and the surface's own size from its
                // GL thread.
                r.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
                sizedView = v;
            }
            int before = gl.draws;
            r.onDrawFrame(gl.gl);
            frameDraws = gl.draws - before;
        }
        // The main looper runs only here, by frameMs of its clock per frame, so posted work waits
        // for the next frame(); on a device it runs as soon as the thread is free.
        shadowOf(Looper.getMainLooper()).idleFor(frameMs, TimeUnit.MILLISECONDS);
        frame++;
        return this;
    }

    public Device touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        View v = view();
        if (v != null && v.getParent() != null) {
            // Because onTouchEvent is called directly, an OnTouchListener set on the view is
            // skipped, unlike a touch the window delivers through dispatchTouchEvent; touches
            // reach the view only while it is in the window.
            v.onTouchEvent(e);
        }
        e.recycle();
        return this;
    }

    public Device tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y).frame();
        return touch(MotionEvent.ACTION_UP, x, y).frame();
    }

    public Device drag(int x1, int y1, int x2, int y2, int n) {
        touch(MotionEvent.ACTION_DOWN, x1, y1).frame();
        for (int i = 1; i <= n; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n).frame();
        }
        return touch(MotionEvent.ACTION_UP, x2, y2).frame();
    }

    public Device pause() {
        controller.pause();
        paused = true;
        return this;
    }

    /** The surface is made again on resume, as GLSurfaceView does. */
    public Device resume() {
        controller.resume();
        paused = false;
        sizedView = null;
        return this;
    }

    /** The activity destroyed and created again; the files dir stays. */
    public Device restart() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(VirtualPool.class).setup();
        activity = controller.get();
        paused = false;
        sizedView = null;
        return this;
    }

    /** One script line: tap x y | drag x1 y1 x2 y2 n | wait n | restart | pause | resume. */
    public String step(String line) {
        String[] w = line.trim().split("\\s+");
        int[] a = new int[w.length];
        for (int i = 1; i < w.length; i++) {
            a[i] = Integer.parseInt(w[i]);
        }
        switch (w[0]) {
            case "tap": tap(a[1], a[2]); break;
            case "drag": drag(a[1], a[2], a[3], a[4], a[5]); break;
            case "wait": frames(a[1]); break;
            case "restart": restart(); break;
            case "pause": pause(); break;
            case "resume": resume(); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        return describe();
    }

    /** The engine's state, the screen on top and its texts, and in a match the table. */
    public String describe() {
        PoolGame e = engine();
        StringBuilder sb = new StringBuilder();
        sb.append("frame ").append(frame).append("  state ").append(e.gameState).append("  draws ").append(frameDraws).append('\n');
        Object stack = get(e, "screens");
        Object[] screens = (Object[]) get(stack, "screens");
        int top = (Integer) get(stack, "topIndex");
        if (top >= 0) {
            sb.append("  screen ").append(screens[top].getClass().getSimpleName()).append(':');
            texts(screens[top], sb, Collections.newSetFromMap(new IdentityHashMap<>()));
            sb.append('\n');
        }
        BlockCoder game = e.game;
        if (e.scene != null) {
            RenderSnapshot match = game.stateB;
            sb.append("  match: gameType ").append(game.gameType)
                    .append("  games ").append(match.gamesWon[0]).append('-').append(match.gamesWon[1]).append(" race ").append(e.settings.raceLength)
                    .append("  points ").append(match.points[0]).append('-').append(match.points[1]).append(" target ").append(e.settings.pointTarget)
                    .append("  to shoot: ").append(match.currentPlayer == 0 ? e.playerName1 : e.playerName2)
                    .append(" (player ").append(match.currentPlayer).append(")\n");
            sb.append("  message: ").append(e.statusText).append("  foul ").append(game.foulPending)
                    .append(" type ").append(match.foulType).append('\n');
            sb.append("  balls:");
            int[] pos = new int[3];
            for (int i = 0; i < 16; i++) {
                if (i > 0 && game.getSpriteFlag(i) == 16) {
                    continue;
                }
                game.getSpritePosition(i, pos);
                sb.append(String.format(" %d(%.2f,%.2f)", i, pos[0] / 65536.0, pos[2] / 65536.0));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    // The strings a screen holds, walking its widgets and menu items; a widget's text comes with
    // its area on the screen, where a tap reaches it.
    static void texts(Object o, StringBuilder sb, Set<Object> seen) {
        if (!seen.add(o)) {
            return;
        }
        if (o instanceof Widget) {
            Widget w = (Widget) o;
            if ((w.styleFlags & 0x10000000) == 0) {
                return; // hidden (setVisibility 0), with its children
            }
            Object t = get(w, "text");
            if ((t == null || ((String) t).isBlank()) && w.image != null) {
                sb.append(" [").append(get(w.image, "textureName")).append(']').append(area(w));
            }
        }
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("parent") || f.getName().equals("stack")) {
                    continue;
                }
                Object v = getField(o, f);
                if (v instanceof String) {
                    if (!((String) v).isBlank()) {
                        sb.append(" \"").append(v).append('"');
                        if (o instanceof Widget && f.getName().equals("text")) {
                            sb.append(area((Widget) o));
                        }
                    }
                } else if (v instanceof Object[]) {
                    for (Object x : (Object[]) v) {
                        if (x instanceof String ? !((String) x).isBlank() : menuObject(x)) {
                            if (x instanceof String) sb.append(" \"").append(x).append('"');
                            else texts(x, sb, seen);
                        }
                    }
                } else if (menuObject(v)) {
                    texts(v, sb, seen);
                }
            }
        }
    }

    static String area(Widget w) {
        return "@" + w.area.left + "," + w.area.top + "-" + w.area.right + "," + w.area.bottom;
    }

    static boolean menuObject(Object v) {
        if (v == null || v.getClass().getSimpleName().equals("ScreenStack")) return false;
        String n = v.getClass().getName();
        return n.startsWith("app.menu.") || n.startsWith("app.zalritix.");
    }

    /** The value of o's field of that name (any visibility), else null: for what the stubs' package cannot see. */
    public static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return getField(o, c.getDeclaredField(name));
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Object getField(Object o, Field f) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    static int getInt(Field f) {
        return (Integer) getField(null, f);
    }
}
