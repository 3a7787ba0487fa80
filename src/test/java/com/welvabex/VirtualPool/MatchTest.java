/*
 * Plays whole matches through the Device harness. rack() walks the Quick Play menus to a table
 * that waits for the first stroke. potTheLastBall() rewrites the rack to one ball lined up with a
 * pocket and shoots it with stroke(), and untilOver() and assertGameOver() wait for the game-over
 * box over the main menu and check it. The tests read scores, the shooter and points from the
 * match's RenderSnapshot (stateB), and balls() snapshots the ball positions so that a saved or
 * relaunched match can be compared with the one that was left. Throughout, gameState 6 is play.
 */
package com.welvabex.VirtualPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.codec.BlockCoder;
import app.codec.PoolGame;
import app.codec.RenderSnapshot;
import app.codec.SaveData;
import app.zalritix.MainMenuScreen;
import app.zalritix.MessageBoxScreen;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Device;

/**
 * Matches through the start (issue 9): a match of each game type played to its end, Pause Game
 * and the resumes, Resign, and a career's money matches. The pause menu's other buttons (Quit,
 * Miscall, Settings) are ControlsTest's. Whole matches by touches would take minutes, so the last
 * rack is set up (one ball to make, lined up with a pocket) and played with a stroke of the cue.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest
{
    // the pause menu's buttons on the 800x480 screen (found with stubs/Play scripts)
    private static final int RESUME = 80, PAUSE_GAME = 145, RESIGN = 210;

    /**
     * Converts to the engine's 16.16 fixed point, the scale that describe() divides back by 65536:
     * in(10) is 655360 and in(12) is 786432.
     */
    private static int in(double v) { return (int) Math.round(v * 65536); }

    private static Object screen(Device d, int below)
    {
        Object stack = Device.get(d.engine(), "screens");
        // below counts down from the top: 0 is the top screen and 1 the one under it; a below past
        // the bottom of the stack throws.
        return ((Object[]) Device.get(stack, "screens"))[(Integer) Device.get(stack, "topIndex") - below];
    }

    /** The game-over box on top of the main menu. */
    private static void assertGameOver(Device d)
    {
        assertEquals(d.describe(), 3, d.engine().gameState);
        assertTrue(d.describe(), screen(d, 0) instanceof MessageBoxScreen && screen(d, 1) instanceof MainMenuScreen);
        assertEquals("Game Over", Device.get(Device.get(screen(d, 0), "titleFrame"), "text"));
    }

    /**
     * Quick Play from the main menu: Two Player, one game (or the first points target) when asked,
     * the game type card (0 6-ball, 1 8-ball, 2 9-ball, 3 10-ball, 4 rotation, 5 straight), Rack Em;
     * returns with the table waiting for the first stroke.
     */
    private static void rack(Device d, int type, boolean twoPlayers, boolean oneGame)
    {
        d.tap(396, 150).frames(2);
        if (twoPlayers) {
            d.tap(170, 110).frames(2).tap(560, 100).frames(2);
        }
        if (oneGame) {
            d.tap(640, 320).frames(2).tap(100, 230).frames(2);
        }
        d.tap(640, 110).frames(2);
        if (type >= 4) {
            d.drag(700, 230, 100, 230, 6).frames(30); // the cards slide to the last three
        }
        // The cards sit 200 px apart from x 100, so type 2 (9-ball) is tapped at 500. After the
        // drag the last three cards start at x 300, so type 4 is tapped at 300 and type 5 at 500.
        d.tap(type >= 4 ? 300 + 200 * (type - 4) : 100 + 200 * type, 230).frames(2);
        d.tap(719, 449).frames(3);
        assertEquals(d.describe(), 6, d.engine().gameState);
        untilAiming(d, 150);
    }

    /** Frames until the table waits for a player's stroke (the cue's view has the touches), at most n. */
    private static void untilAiming(Device d, int n)
    {
        // The table waits for a stroke when the scene's parent is its cueView. Up to n frames are
        // spent waiting for that, then five more run either way, so a caller whose wait ran out
        // learns of it only from its own asserts.
        for (int i = 0; i < n && Device.get(d.engine().scene, "parent") != Device.get(d.engine().scene, "cueView"); i++) {
            d.frame();
        }
        d.frames(5);
    }

    /** The table's Menu button, then a button of the pause menu. */
    private static void menu(Device d, int button)
    {
        // Five frames let the pause menu open before its button at x 400 is tapped.
        d.tap(774, 26).frames(5).tap(400, button).frames(3);
    }

    /** The cue's stroke by touches: pressed on the cue, pulled back 40 px and pushed 8 px through. */
    private static void stroke(Device d)
    {
        d.touch(MotionEvent.ACTION_DOWN, 510, 440).frame();
        for (int i = 1; i <= 5; i++) {
            // Five moves of 8 px take the touch from y 440 to 480, the 40 px pull-back; the move
            // to 432 then pushes it 8 px past the point where it was pressed.
            d.touch(MotionEvent.ACTION_MOVE, 510, 440 + 8 * i).frame();
        }
        d.touch(MotionEvent.ACTION_MOVE, 510, 432).frame();
        d.touch(MotionEvent.ACTION_UP, 510, 432).frame();
    }

    /** Frames until the match is over (the state leaves play), at most n. */
    private static void untilOver(Device d, int n)
    {
        for (int i = 0; i < n && d.engine().gameState == 6; i++) {
            d.frame();
        }
        d.frames(2);
    }

    /**
     * A rack's last shot: one ball lined up with the far corner pocket and the cue ball close
     * behind it (a stun shot: it stops), the pause menu's Resume to aim the turn again, and a
     * stroke.
     */
    private static void potTheLastBall(Device d, int ball)
    {
        BlockCoder g = d.engine().game;
        g.table.clear();
        // The cue ball is placed at (10, 20) and the target at (12, 24), 2 units across and 4
        // along from it, which is the line the stun shot sends it down.
        g.table.setBall(0, in(10), in(20));
        g.table.setBall(ball, in(12), in(24));
        g.syncPositions();
        menu(d, RESUME);
        untilAiming(d, 150);
        stroke(d);
    }

    /** The balls on the table: their position (x, z), and 16 for a ball off it. */
    private static int[] balls(BlockCoder g)
    {
        int[] b = new int[32];
        int[] pos = new int[3];
        for (int i = 0; i < 16; i++) {
            g.getSpritePosition(i, pos);
            // The cue ball always counts as on the table; any other ball whose sprite flag is 16
            // is off, and both of its entries hold 16 in place of x and z.
            boolean on = i == 0 || g.getSpriteFlag(i) != 16;
            b[2 * i] = on ? pos[0] : 16;
            b[2 * i + 1] = on ? pos[2] : 16;
        }
        return b;
    }

    @Test
    public void aMatchOfEachGameTypeRunsToItsEnd()
    {
        Device d = new Device().returning().start().frames(3);
        // the money ball, the 8 or a ball for the last points, for the game types in the menu's order
        int[] last = {6, 8, 9, 10, 11, 1};
        for (int type = 0; type < 6; type++) {
            // Two Player and one game are chosen on the first pass only. The later passes rely on
            // the menu keeping those choices, since each of them must also end after a single pot.
            rack(d, type, type == 0, type == 0);
            BlockCoder g = d.engine().game;
            RenderSnapshot s = g.stateB;
            int p = s.currentPlayer;
            if (type == 1) {
                s.flags &= ~1; // the break played, the groups taken and cleared: on the 8
                s.targetBall = 1;
            } else if (type == 4) {
                // 55 is 1+2+…+10, so ball 11 is the one left to make.
                s.points[p] = 55; // rotation: balls 1 to 10 made
            } else if (type == 5) {
                s.points[p] = s.pointTarget - 1;
            }
            potTheLastBall(d, last[type]);
            untilOver(d, 300);
            assertGameOver(d);
            String what = "game type " + g.gameType;
            if (type == 5) {
                // Straight pool is decided on points, so the shooter's points must equal
                // pointTarget after the last pot.
                assertEquals(what, s.pointTarget, s.points[p]);
            } else if (type == 1) {
                // the 8 decides the rack: the shooter's in the called pocket, else the other's
                assertEquals(what, 1, s.gamesWon[0] + s.gamesWon[1]);
            } else {
                assertEquals(what, 1, s.gamesWon[p]);
                assertEquals(what, 0, s.gamesWon[1 - p]);
            }
            d.tap(394, 365).frames(2); // OK
            assertTrue(d.describe(), screen(d, 0) instanceof MainMenuScreen);
        }
    }

    @Test
    public void pauseGameSavesTheMatchAndQuickPlayResumesIt()
    {
        Device d = new Device().returning().start().frames(3);
        rack(d, 2, true, false);
        BlockCoder g = d.engine().game;
        int p = g.stateB.currentPlayer;
        potTheLastBall(d, 9); // the first of three racks won: the winner breaks the next
        // This waits, up to 300 frames, through the set-up of the next rack, so the snapshot taken
        // below is of the new rack.
        untilAiming(d, 300);
        assertEquals(d.describe(), 1, g.stateB.gamesWon[p]);
        int[] table = balls(g);
        // Pause Game leaves the match for the main menu. The Quick Play tap below then finds the
        // saved match and returns to play at once, with no menus walked.
        menu(d, PAUSE_GAME);
        d.frames(5);
        assertTrue(d.describe(), screen(d, 0) instanceof MainMenuScreen); // no game-over box

        d.tap(396, 150).frames(3); // Quick Play resumes it
        assertEquals(d.describe(), 6, d.engine().gameState);
        g = d.engine().game;
        assertEquals(1, g.stateB.gamesWon[p]);
        assertEquals(0, g.stateB.gamesWon[1 - p]);
        assertEquals(p, g.stateB.currentPlayer);
        // After the save and the reload, every position must match exactly, off-table balls
        // included.
        assertArrayEquals(table, balls(g));
    }

    @Test
    public void aMatchLiveAtTheLastExitResumesAtLaunch()
    {
        Device d = new Device().returning().start().frames(3);
        rack(d, 2, true, false);
        BlockCoder g = d.engine().game;
        int[] racked = balls(g);
        stroke(d); // the break
        untilAiming(d, 600);
        int player = g.stateB.currentPlayer;
        int[] table = balls(g);
        // The break must have moved a ball; otherwise the comparison after the restart could pass
        // with no shot played.
        assertFalse(Arrays.equals(racked, table));

        // restart() destroys the activity and builds a new one over the same files, so the match
        // can come back only from what was saved when the activity went.
        d.restart().frames(3);
        assertEquals(d.describe(), 6, d.engine().gameState);
        g = d.engine().game;
        assertEquals(player, g.stateB.currentPlayer);
        assertEquals(0, g.stateB.gamesWon[0] + g.stateB.gamesWon[1]);
        assertArrayEquals(table, balls(g));
        assertEquals(0, d.engine().prefs[21]);
    }

    @Test
    public void resignGivesTheMatchToTheOtherPlayer()
    {
        Device d = new Device().returning().start().frames(3);
        rack(d, 2, true, false);
        BlockCoder g = d.engine().game;
        RenderSnapshot s = g.stateB;
        int p = s.currentPlayer; // the breaker, drawn by lot
        String who = "player " + p + " at the table, the engine's activePlayer " + g.activePlayer;
        menu(d, RESIGN);
        untilOver(d, 30);
        assertGameOver(d);
        // This 9-ball match is a race to three, and the other player gets all three games while
        // the resigner gets none.
        assertEquals(who, 3, s.gamesWon[1 - p]);
        assertEquals(who, 0, s.gamesWon[p]);
    }

    /**
     * A career's money match: Career Play, the career's card (its first match plays the intro
     * video), the Garage, and the bet of a row of the bet board (0 the house opponent, 1 the first
     * regular).
     */
    private static void careerMatch(Device d, int row)
    {
        // Career Play is at (396, 216) and the first career's card at (100, 300). The loop allows
        // up to 90 frames for the intro video to end in state 3.
        d.tap(396, 216).frames(3).tap(100, 300).frames(3);
        for (int i = 0; i < 90 && d.engine().gameState != 3; i++) {
            d.frame();
        }
        // The Garage is at (140, 140) and the bet row at x 150 + 250 × row: 150 for row 0, 400 for
        // row 1.
        d.frames(3).tap(140, 140).frames(3).tap(150 + 250 * row, 200).frames(3);
        assertEquals(d.describe(), 6, d.engine().gameState);
        untilAiming(d, 150);
    }

    @Test
    public void aCareerMoneyMatchWonPaysTheBetAndRaisesTheRating()
    {
        Device d = new Device().returning().start().frames(3);
        d.engine().addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0)); // a 9-ball career, as the career screen makes it
        careerMatch(d, 1);
        PoolGame e = d.engine();
        int bet = e.wager;
        assertTrue(bet > 0);
        assertFalse(e.careerUnlocked);
        // the opponent concedes
        e.game.concede(1);
        e.game.recordResult();
        untilOver(d, 5);
        assertGameOver(d);
        SaveData career = e.careerRecords[0];
        // The balance must equal the starting stake, getStakeAmount(0), plus the bet. A career's
        // rating starts at 1100, so any gain passes the next check.
        assertEquals(PoolGame.getStakeAmount(0) + bet, career.balance);
        assertTrue(career.rating > 1100);
        assertEquals(1, career.gamesPlayed);
        assertEquals(0, career.roomsUnlocked); // not the house opponent: no room, no video
    }

    @Test
    public void beatingTheHouseOpponentUnlocksTheNextRoomAndPlaysItsVideo()
    {
        Device d = new Device().returning().start().frames(3);
        d.engine().addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0));
        careerMatch(d, 0);
        PoolGame e = d.engine();
        assertTrue(e.careerUnlocked);
        // the house opponent concedes
        e.game.concede(1);
        e.game.recordResult();
        d.frames(2);
        // Right after the result, the engine is already headed for the room's video: pendingState
        // is 1, and the state is 11 or 12, the two states pickNewCareer sees for the intro.
        assertEquals(1, e.pendingState);
        assertTrue(e.gameState == 11 || e.gameState == 12);
        assertEquals(1, e.careerRecords[0].roomsUnlocked);
        assertEquals(1, e.prefs[3]);
        // the Hawg Pen's video plays, and the game comes back with its game-over box
        for (int i = 0; i < 90 && e.gameState != 3; i++) {
            // While the state is 12, the game's view must be out of the window, with the video
            // shown in its place.
            assertFalse(d.describe(), e.gameState == 12 && d.view().getParent() != null);
            d.frame();
        }
        d.frames(2);
        assertGameOver(d);
        assertEquals(0, e.prefs[23]);
    }
}
