/*
 * Plays one Quick Play match against the computer through the Device harness and checks that the
 * computer shoots with no touch and that resigning hands it the match. The helpers read the
 * engine's screen stack by reflection (top, onTop), poll a condition once a frame (until) and tap
 * the header's Menu button until the pause menu opens (pauseMenu). Order matters: the computer
 * must first hold the table, its shot must start and end, and only then can the player resign,
 * because the table takes touches on the player's turn only.
 */
package com.welvabex.VirtualPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.codec.BlockCoder;
import app.codec.PoolGame;
import app.control.TableScene;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Device;

/** Quick Play against the computer (issue 10): it takes its turns by itself, and the match is lost (resigned). */
@RunWith(RobolectricTestRunner.class)
public class ComputerMatchTest
{
    Device d;

    void until(BooleanSupplier done, int frames)
    {
        // The condition is checked before each frame and once more after the loop, so a goal
        // reached on the last frame still passes; with frames 0 it is checked without running any
        // frame.
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) d.frame();
        if (!done.getAsBoolean()) fail("not reached in " + frames + " frames:\n" + d.describe());
    }

    /** The screen on top, null if none. */
    Object top()
    {
        Object stack = Device.get(d.engine(), "screens");
        int i = (Integer) Device.get(stack, "topIndex");
        return i < 0 ? null : ((Object[]) Device.get(stack, "screens"))[i];
    }

    boolean onTop(String screen)
    {
        return top() != null && top().getClass().getSimpleName().equals(screen);
    }

    /**
     * Taps the header's Menu button until the pause menu opens (the table takes touches on the
     * player's turn only), or until the match is over; then the menu's button at y.
     */
    void pauseMenu(BlockCoder w, int y)
    {
        // Each poll that finds neither the pause menu on top nor bit 8 of flags set taps Menu at
        // (774, 26), and until() then runs a frame; this gives up after 600 polls.
        until(() -> { if (onTop("PauseMenu") || (w.stateB.flags & 8) != 0) return true; d.tap(774, 26); return false; }, 600);
        if (onTop("PauseMenu")) d.tap(400, y).frames(2);
    }

    @Test
    public void theComputerTakesItsTurnsAndTheMatchCanBeLost()
    {
        d = new Device().returning().start().frames(3);
        PoolGame e = d.engine();
        d.tap(396, 150).tap(719, 449); // Quick Play, Rack Em: the default opponent, the computer
        until(() -> e.scene != null && e.gameState == 6, 100);
        TableScene s = e.scene;
        BlockCoder w = e.game;
        assertEquals(2, w.playerMode);
        if (w.stateB.currentPlayer == 0)
            pauseMenu(w, 338); // the player was to break: Miscall hands the table to the computer
        assertEquals(1, w.stateB.currentPlayer);
        // no touch: the computer thinks, strokes and shoots the break
        until(() -> s.inShot, 300);
        until(() -> !s.inShot, 600);
        // the first contact a ball (any is legal on the eight-ball break), and no foul but at worst a scratch
        assertTrue("the first contact: " + w.table.firstHit, w.table.firstHit > 0);
        assertTrue("a foul on the break: " + w.stateB.foulType, !w.foulPending || w.stateB.foulType == 13);
        pauseMenu(w, 209); // Resign, once the player has the table (unless the computer has won the match by then)
        until(() -> onTop("MessageBoxScreen"), 100);
        assertEquals("Game Over", Device.get(Device.get(top(), "titleFrame"), "text"));
        assertEquals(8, w.stateB.flags & 8);
        assertEquals(0, w.stateB.humanPlayer);
        // Resigning gives player 1, the computer, all raceLength games at once, not only the rack
        // being played.
        assertEquals(w.stateB.raceLength, w.stateB.gamesWon[1]);
    }
}
