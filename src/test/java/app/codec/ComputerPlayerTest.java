/*
 * Plays whole computer turns on a BlockCoder that runs without any frame loop, calling its search,
 * aiming and shot steps in the order the state handler uses, then checks which ball was hit first,
 * what was pocketed and who holds the table. Every loop that waits for a step to return 1 has a
 * bound, so a step that stalls fails the test instead of hanging it.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.archive.Stopwatch;
import java.util.Random;
import org.junit.Test;

/** The computer opponent (issue 10): its turn played as ShotState plays it, then the shot and the rules. */
public class ComputerPlayerTest
{
    /**
     * Positions are scaled by IN, as the division by 65536.0 in the placing test shows, so 15 * IN
     * is fifteen whole units.
     */
    private static final int NINE = 3, IN = 65536;

    /** A match of type against the computer at skill, player 1 (the computer) at the table, the table cleared. */
    private static BlockCoder game(int type, int skill, int seed)
    {
        BlockCoder w = new BlockCoder();
        // The length is exactly twice the width; both are set before setupTable and setupMode run.
        w.tableWidth = 1105920;
        w.tableLength = 2211840;
        w.setupTable();
        w.setupMode(type);
        w.playerMode = 2;
        w.aiSkill = (short) skill;
        w.aiSeed = seed;
        w.timer = new Stopwatch();
        // A race of one game and a ten-point target let the full-rack test finish each game
        // quickly.
        w.stateB.raceLength = 1;
        w.stateB.pointTarget = 10;
        w.stateB.currentPlayer = 1;
        w.table.clear();
        return w;
    }

    /** The computer's thinking and, with ball in hand, the cue ball's placing, in ShotState's order. */
    private static void decide(BlockCoder w)
    {
        RenderSnapshot s = w.stateB;
        w.beginSearch();
        for (int n = 0; w.think() != 1; n++) assertTrue("think ends", n < 2000);
        // The shot strength is taken from the curve the search settled on, before the state is
        // saved.
        s.strength = w.activeCurve.power;
        w.saveState();
        w.beginFrame();
        w.cameraB = w.cameraA;
        w.resetCenter();
        w.syncCamera();
        // Flag bit 2 marks ball in hand, which the placing test sets; only then does the cue ball
        // get placed.
        if ((s.flags & 2) != 0)
        {
            w.updateScore();
            for (int n = 0; w.computeSearchCenter() != 1; n++) assertTrue("cue ball placed", n < 100);
        }
    }

    /** A whole computer turn: decide, then the cue turned to the aim (ShotState) and the shot run to rest. */
    private static void turn(BlockCoder w)
    {
        RenderSnapshot s = w.stateB;
        decide(w);
        w.computeHeading();
        for (int n = 0; w.adjustView() != 1; n++)
        {
            s.range = w.castRay(s.cuePos, s.cueVel);
            assertTrue("cue turned", n < 1000);
        }
        // The loop casts only after an adjustView that did not finish, so one more cast keeps
        // range matched to the final aim.
        s.range = w.castRay(s.cuePos, s.cueVel);
        // Any pending foul is cleared so the shot starts from a clean record.
        w.foulPending = false;
        w.startShot();
        w.drainPending();
    }

    @Test
    public void topSkillPocketsAnEasyStraightShotWithALegalContact()
    {
        for (int seed = 1; seed <= 10; seed++)
        {
            BlockCoder w = game(NINE, 11, seed);
            BallTable t = w.table;
            int px = t.pockets[2].position.x, py = t.pockets[2].position.y;
            // Ball 1 sits 15 units from pocket 2 along the diagonal, about 10.6 units on each
            // axis, and the cue ball sits 32 units back on the same line, so cue ball, ball 1 and
            // pocket form a straight row; ball 9 is moved out of the way.
            t.setBall(1, px - (int) (15 * IN * Math.sqrt(0.5)), py - (int) (15 * IN * Math.sqrt(0.5)));
            t.setBall(0, px - (int) (32 * IN * Math.sqrt(0.5)), py - (int) (32 * IN * Math.sqrt(0.5)));
            t.setBall(9, -10 * IN, -20 * IN);
            turn(w);
            assertEquals("first contact, seed " + seed, 1, t.firstHit);
            // A mask of 2 is bit 1 alone: ball 1 went down and the cue ball did not.
            assertEquals("balls made, seed " + seed, 2, t.pocketMask);
            w.advanceState();
            assertEquals("the computer keeps the table", 1, w.stateB.currentPlayer);
        }
    }

    @Test
    public void aLowSkillMissesMoreOftenThanAHighOne()
    {
        int[] made = new int[2], skills = {1, 11};
        for (int k = 0; k < 2; k++)
        {
            // Both skills draw from generators seeded alike and use the same game seeds, so they
            // face identical layouts.
            Random r = new Random(5);
            for (int i = 0; i < 30; i++)
            {
                BlockCoder w = game(NINE, skills[k], i);
                BallTable t = w.table;
                t.setBall(9, 0, 25 * IN);
                t.setBall(0, (int) ((r.nextDouble() * 2 - 1) * 14 * IN), (int) ((r.nextDouble() * 2 - 1) * 22 * IN));
                while (!t.place(1, (int) ((r.nextDouble() * 2 - 1) * 14 * IN), (int) ((r.nextDouble() * 2 - 1) * 30 * IN), false)) { }
                turn(w);
                // A make counts when ball 1 is struck first, the cue ball (bit 0) stays up, and
                // ball 1 or ball 9 (mask 0x202) drops.
                if (t.firstHit == 1 && (t.pocketMask & 1) == 0 && (t.pocketMask & 0x202) != 0) made[k]++;
            }
        }
        assertTrue("made at skill 1 and 11: " + made[0] + ", " + made[1], made[1] >= made[0] + 6);
    }

    @Test
    public void withBallInHandTheCueBallGoesOnTheBedOffTheOtherBalls()
    {
        Random r = new Random(3);
        int moved = 0;
        for (int i = 0; i < 12; i++)
        {
            // anywhere in nine-ball; behind the head string after an eight-ball break foul (flags 4)
            boolean kitchen = i % 2 == 1;
            BlockCoder w = game(kitchen ? 2 : NINE, 11, i);
            BallTable t = w.table;
            for (int b = 1; b <= 9; b++)
                while (!t.place(b, (int) ((r.nextDouble() * 2 - 1) * 15 * IN), (int) ((r.nextDouble() * 2 - 1) * 32 * IN), false)) { }
            // A value of 6 adds bit 4 to ball in hand for the kitchen case; 2 alone allows the
            // whole bed.
            w.stateB.flags = (byte) (kitchen ? 6 : 2);
            int head = -(t.halfLength >> 1);
            // The cue ball starts on the head line at x = 0 and steps back one unit at a time
            // until it fits.
            for (int y = head; !t.place(0, 0, y, true); y -= IN) { }
            decide(w);
            String where = "layout " + i + ": cue ball at " + t.getX(0) / 65536.0 + ", " + t.getY(0) / 65536.0;
            assertEquals(where, 0, t.getFlag(0));
            assertTrue(where, t.fits(0, t.getX(0), t.getY(0)));
            assertTrue(where, !kitchen || t.getY(0) <= head);
            if (w.activeCurve.cueX == BlockCoder.NO_SPOT) continue; // played from the head string
            assertEquals(where, w.activeCurve.cueX, t.getX(0));
            assertEquals(where, w.activeCurve.cueY, t.getY(0));
            moved++;
        }
        assertTrue("cue balls placed elsewhere: " + moved, moved >= 6);
    }

    @Test
    public void aComputerAgainstComputerRackOfEachGameEnds()
    {
        for (int type = 1; type <= 6; type++)
        {
            // Skills run 3, 5, up to 13 across the six game types, each with its own seed.
            BlockCoder w = game(type, 1 + type * 2, type);
            w.resetTable();
            int shots = 0;
            // Bit 8 of the flags marks the game as over; 300 shots is the cap before the test
            // fails.
            while ((w.stateB.flags & 8) == 0)
            {
                turn(w);
                w.advanceState();
                assertTrue("game " + type + " ends", ++shots < 300);
            }
            RenderSnapshot s = w.stateB;
            // Straight pool ends when a player reaches the ten-point target; the other games, with
            // a race of one, end after exactly one game won.
            if (type == 1) assertEquals("straight pool: the target reached", 10, Math.max(s.points[0], s.points[1]));
            else assertEquals("game " + type + ": one game won", 1, s.gamesWon[0] + s.gamesWon[1]);
        }
    }
}
