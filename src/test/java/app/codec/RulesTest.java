/*
 * Plays set-up layouts through BlockCoder and checks what advanceState decides once the balls
 * stop: fouls and ball in hand, groups and the called 8, winning balls, points, the end of a
 * match, the pause-menu calls and a save and load round trip. Each test builds a match with game,
 * places balls with layout and shoots with shoot. As the assertions read stateB.flags, bit 0 is
 * the break, bits 1 and 2 are ball in hand (2 anywhere, 6 behind the head string) and bit 3 means
 * the match is over.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.archive.DataReader;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules in BlockCoder.advanceState and the pause menu (issue 9), on set-up tables and shots. */
public class RulesTest
{
    private static final int STRAIGHT = 1, EIGHT = 2, NINE = 3, ROTATION = 4;
    /** Half sizes of the bed, inches. */
    private static final double W = 16.875, L = 33.75;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int in(double v) { return (int) Math.round(v * 65536); }

    /** A two-player match of type, race 3, target 25, racked, player 0 at the table, the break played. */
    private static BlockCoder game(int type)
    {
        BlockCoder w = new BlockCoder();
        // The half width and half length in 16.16, the same 16.875 by 33.75 inches as W and L.
        w.table.setTable(1105920, 2211840);
        w.playerMode = 1;
        w.setupMode(type);
        w.stateB.raceLength = 3;
        w.stateB.pointTarget = 25;
        w.resetTable();
        w.stateB.currentPlayer = 0;
        // Clearing flags after resetTable drops the break bit, so each shot is judged as an
        // ordinary turn unless a test sets flags again.
        w.stateB.flags = 0;
        return w;
    }

    /** Clears the table and puts the balls on it: ball, x, y (inches) a ball. */
    private static void layout(BlockCoder w, double... ball)
    {
        w.table.clear();
        // Each triple is a ball number and its x and y in inches, converted to 16.16.
        for (int k = 0; k < ball.length; k += 3) w.table.setBall((int) ball[k], in(ball[k + 1]), in(ball[k + 2]));
    }

    /** Strikes the cue ball towards (x, y) at speed in/s, tip tipY radii above centre, runs it to rest and applies the rules. */
    private static void shoot(BlockCoder w, double x, double y, double speed, double tipY)
    {
        BallTable t = w.table;
        // The aim point is absolute, because the direction is taken from the cue ball's current
        // position, so the same x, y works wherever the ball was placed.
        double dx = x - t.getX(0) / 65536.0, dy = y - t.getY(0) / 65536.0, d = Math.hypot(dx, dy);
        t.strike(in(speed), (int) Math.round(dx / d * (1 << 30)), (int) Math.round(dy / d * (1 << 30)), 0, in(tipY), 1024);
        while (t.advance(1024)) { }
        // advanceState runs only after advance reports rest, so it sees the finished shot's
        // pockets, first hit and rails.
        w.advanceState();
    }

    // ---- fouls (every game)

    @Test
    public void eachFoulPassesTheTurnWithBallInHand()
    {
        // foul code, game, break?, targetBall, aim x, y, speed, tip, then the balls
        double[][] cases = {
            {12, NINE, 0, 0, 10, -10, 60, 0, 0, 0, -10, 1, -8, 10, 9, 8, 10},          // no ball hit
            {7, NINE, 0, 0, 0, 0, 80, 0, 0, 0, -10, 1, -8, 10, 2, 0, 0, 9, 8, 10},     // the 2 before the 1
            {10, EIGHT, 0, 2, -8, 0, 80, 0, 0, -8, -10, 3, -8, 0, 12, 8, 8, 8, 8, -20}, // a solid for the stripes player
            {11, EIGHT, 0, 1, 8, 8, 60, 0, 0, 8, -2, 8, -8, 0, 12, 8, 8},              // on the 8, a stripe first
            {8, NINE, 0, 0, 0, 0, 15, 0, 0, 0, -3, 1, 0, 0, 9, 8, 10},                 // no rail after the contact
            {9, NINE, 1, 0, 0, 10, 20, 0, 0, 0, 5, 1, 0, 10, 2, 3, 20},                // soft break
            {13, NINE, 0, 0, W - 4, L - 4, 150, 0.7, 0, W - 8, L - 8, 1, W - 4, L - 4, 9, -8, 0}, // scratch
        };
        // Each row is played on a fresh match: column 2 goes into flags, column 3 into targetBall,
        // columns 4 to 7 into shoot and the rest into layout.
        for (double[] c : cases)
        {
            BlockCoder w = game((int) c[1]);
            w.stateB.flags = (byte) c[2];
            w.stateB.targetBall = (byte) c[3];
            layout(w, Arrays.copyOfRange(c, 8, c.length));
            shoot(w, c[4], c[5], c[6], c[7]);
            String what = "foul " + (int) c[0];
            assertEquals(what, (int) c[0], w.stateB.foulType);
            assertTrue(what, w.foulPending);
            // After any of these fouls player 1 has the table and player 0's foul count is 1; the
            // cue ball is back on the table even after the scratch.
            assertEquals(what, 1, w.stateB.currentPlayer);
            assertEquals(what, 1, w.stateB.fouls[0]);
            assertEquals(what + ": ball in hand anywhere", 2, w.stateB.flags & 7);
            assertEquals(what + ": the cue ball is on the table", 0, w.table.getFlag(0));
        }
    }

    @Test
    public void eightBallBreakFoulGivesBallInHandBehindTheHeadString()
    {
        BlockCoder w = game(EIGHT);
        w.stateB.flags = 1;
        layout(w, 0, W - 10, L - 10, 5, W - 6, L - 6, 12, -8, 0);
        // The cue ball, the 5 and the +W,+L corner lie on one diagonal, and a tip 0.7 above centre
        // makes the cue ball follow the 5 in.
        shoot(w, W - 6, L - 6, 150, 0.7);
        assertTrue(w.cueBallPocketed);
        assertEquals(6, w.stateB.flags & 7);
        assertEquals(0, w.table.getFlag(0));
        // The cue ball is returned at or behind y = −L/2, the head string.
        assertTrue(w.table.getY(0) <= -in(L / 2));
        assertEquals("the 5 made on the foul is spotted", 0, w.table.getFlag(5));
        assertEquals(1, w.stateB.currentPlayer);
    }

    // ---- eight-ball

    @Test
    public void eightBallFirstBallMadeOnTheOpenTableSetsTheGroups()
    {
        BlockCoder w = game(EIGHT);
        layout(w, 0, W - 10, L - 10, 12, W - 6, L - 6, 3, -8, 0, 8, -8, 10, 13, 8, -20);
        shoot(w, W - 6, L - 6, 80, 0);
        // targetBall 2 means player 0 has the stripes; player 0 keeps the table because a ball was
        // made without a foul.
        assertEquals("player 0 made a stripe: player 1 has the solids", 2, w.stateB.targetBall);
        assertEquals(0, w.stateB.currentPlayer);
        assertEquals(0, w.stateB.foulType);
    }

    @Test
    public void eightBallTheCalledEightWinsAndAnyOtherPocketLoses()
    {
        for (int called = 2; called <= 3; called++)
        {
            BlockCoder w = game(EIGHT);
            // targetBall 1 gives player 0 the solids, and with none on the table player 0 is on
            // the 8.
            w.stateB.targetBall = 1;
            layout(w, 0, W - 10, L - 10, 8, W - 6, L - 6, 12, -8, 0);
            // currentColor holds the called pocket, and the 8 goes into pocket 2, the +W,+L
            // corner, so calling 2 wins and calling 3 loses.
            w.currentColor = called;
            shoot(w, W - 6, L - 6, 80, 0);
            int winner = called == 2 ? 0 : 1;
            assertEquals("called pocket " + called, 1, w.stateB.gamesWon[winner]);
            assertEquals("called pocket " + called, 0, w.stateB.gamesWon[1 - winner]);
            assertEquals("the winner breaks", winner, w.stateB.currentPlayer);
        }
    }

    // ---- nine-ball

    @Test
    public void nineBallTheMoneyBallWinsOnACombination()
    {
        BlockCoder w = game(NINE);
        w.stateB.currentPlayer = 1;
        // The cue ball, the 1 and the 9 lie on the diagonal to the +W,+L corner, so the legal hit
        // on the 1 drives the 9 in.
        layout(w, 0, W - 14, L - 14, 1, W - 9, L - 9, 9, W - 5, L - 5, 4, -8, 0);
        shoot(w, W - 9, L - 9, 150, 0);
        assertEquals(1, w.stateB.gamesWon[1]);
        assertEquals("the winner breaks the next rack", 1, w.stateB.currentPlayer);
        assertEquals(1, w.stateB.flags & 1);
        assertEquals("racked again", 0, w.table.getFlag(9));
    }

    @Test
    public void nineBallThirdFoulInARowLosesTheRack()
    {
        BlockCoder w = game(NINE);
        // Two fouls are already recorded, so the no-ball-hit shot below is the third.
        w.stateB.fouls[0] = 2;
        layout(w, 0, 0, -10, 1, -8, 10, 9, 8, 10);
        shoot(w, 10, -10, 60, 0);
        assertEquals(1, w.stateB.gamesWon[1]);
        assertEquals(0, w.stateB.gamesWon[0]);
        assertEquals(1, w.stateB.currentPlayer);
        assertEquals(0, w.stateB.fouls[0]);
    }

    // ---- rotation and straight pool

    @Test
    public void rotationScoresTheBallsNumbersAndPast60WinsTheRack()
    {
        BlockCoder w = game(ROTATION);
        layout(w, 0, W - 10, L - 10, 3, W - 6, L - 6, 15, -8, 10);
        shoot(w, W - 6, L - 6, 80, 0);
        assertEquals(3, w.stateB.points[0]);
        assertEquals(0, w.stateB.currentPlayer);
        // 46 + 15 = 61 passes 60 even if only the 15 drops from the combination; the new rack then
        // starts at 0.
        w.stateB.points[0] = 46;
        layout(w, 0, W - 14, L - 14, 14, W - 9, L - 9, 15, W - 5, L - 5);
        shoot(w, W - 9, L - 9, 150, 0);
        assertEquals(1, w.stateB.gamesWon[0]);
        assertEquals("a new rack starts at no points", 0, w.stateB.points[0]);
    }

    @Test
    public void straightPoolScoresAPointABallLessOneAFoulAndSixteenTheThird()
    {
        BlockCoder w = game(STRAIGHT);
        layout(w, 0, W - 10, L - 10, 7, W - 6, L - 6, 2, -8, 0, 3, -8, 10, 4, 8, -10);
        shoot(w, W - 6, L - 6, 80, 0);
        assertEquals(1, w.stateB.points[0]);
        assertEquals(0, w.stateB.currentPlayer);
        w.table.setBall(0, 0, in(-10));
        // A shot away from every ball, into the head rail, is a foul: the score drops by 1 and the
        // turn passes.
        shoot(w, 0, -30, 60, 0);
        assertEquals(0, w.stateB.points[0]);
        assertEquals(1, w.stateB.currentPlayer);
        // Player 1 is at the table with two fouls; the third costs 16 points in all and can leave
        // the score negative, here 5 − 16 = −11.
        w.stateB.fouls[1] = 2;
        w.stateB.points[1] = 5;
        w.table.setBall(0, 0, in(-10));
        shoot(w, 0, -30, 60, 0);
        assertEquals(5 - 16, w.stateB.points[1]);
        assertEquals(0, w.stateB.fouls[1]);
    }

    // ---- the end of the match

    @Test
    public void theMatchEndsExactlyAtTheRaceAndTheTarget()
    {
        BlockCoder w = game(NINE);
        w.stateB.gamesWon[0] = 2;
        layout(w, 0, W - 10, L - 10, 9, W - 6, L - 6);
        shoot(w, W - 6, L - 6, 80, 0);
        assertEquals(3, w.stateB.gamesWon[0]);
        assertEquals(8, w.stateB.flags & 8);

        w = game(STRAIGHT);
        w.stateB.points[0] = 24;
        // a split: the cue ball meets the 1 and the 2 side by side, each goes to a corner
        layout(w, 0, 0, -20, 1, -1.126, 5, 2, 1.126, 5, 3, -8, -25, 4, 8, -25);
        shoot(w, 0, 5, 100, 0);
        assertEquals("two balls made", 2, Integer.bitCount(w.table.pocketMask));
        // The score is capped at the target, so 24 + 2 gives 25, and the match-over bit is set.
        assertEquals("two balls at 24 stop at 25", 25, w.stateB.points[0]);
        assertEquals(8, w.stateB.flags & 8);
    }

    @Test
    public void pauseMenuMiscallResignAndQuit()
    {
        BlockCoder w = game(NINE);
        w.stateB.flags = 2;
        w.callMiscall();
        // flags 2 was ball in hand anywhere; the miscall clears bits 1 and 2 as well as passing
        // the turn.
        assertEquals("a miscall passes the turn", 1, w.stateB.currentPlayer);
        assertEquals("without ball in hand", 0, w.stateB.flags & 6);
        // Player 1 gives up through concede and recordResult, so player 0 is credited the whole
        // race of 3.
        w.concede(1);
        w.recordResult();
        assertEquals("the other player has the race", 3, w.stateB.gamesWon[0]);
        assertEquals(0, w.stateB.gamesWon[1]);
        assertEquals(8, w.stateB.flags & 8);

        w = game(STRAIGHT);
        // In straight pool the match ends on points, so quitting gives player 1 the pointTarget of
        // 25 rather than games.
        w.forfeitMatch();
        assertEquals("quitting gives the opponent the target", 25, w.stateB.points[1]);
        assertEquals(0, w.stateB.points[0]);
        assertEquals(8, w.stateB.flags & 8);
    }

    // ---- save and load

    @Test
    public void savedStateLoadsBackTheSame() throws Exception
    {
        BlockCoder w = game(EIGHT);
        w.stateB.flags = 2;
        w.stateB.targetBall = 2;
        w.stateB.currentPlayer = 1;
        w.stateB.gamesWon[0] = 1;
        w.stateB.fouls[1] = 1;
        w.stateB.points[1] = 7;
        w.stateB.turnCount = 7;
        w.currentColor = 4;
        w.table.removeBall(5);
        w.table.setBall(0, in(3.25), in(-12.5));
        String path = new File(folder.getRoot(), "state.dat").getPath();
        DataReader out = new DataReader();
        out.open(path, DataReader.WRITE_ONLY);
        w.writeState(out);
        out.close();

        BlockCoder r = new BlockCoder();
        // readState runs on a table already given its size, and applySettings follows it before
        // gameType, playerMode and currentColor are compared.
        r.table.setTable(1105920, 2211840);
        DataReader inp = new DataReader();
        inp.open(path, DataReader.READ_ONLY);
        r.readState(inp);
        inp.close();
        r.applySettings();
        assertEquals(EIGHT, r.gameType);
        assertEquals(1, r.playerMode);
        assertEquals(4, r.currentColor);
        RenderSnapshot a = w.stateB, b = r.stateB;
        assertEquals(a.flags, b.flags);
        assertEquals(a.targetBall, b.targetBall);
        assertEquals(a.currentPlayer, b.currentPlayer);
        assertEquals(a.turnCount, b.turnCount);
        assertEquals(a.raceLength, b.raceLength);
        assertEquals(a.pointTarget, b.pointTarget);
        for (int p = 0; p < 2; p++)
        {
            assertEquals(a.gamesWon[p], b.gamesWon[p]);
            assertEquals(a.fouls[p], b.fouls[p]);
            assertEquals(a.points[p], b.points[p]);
        }
        // Positions are compared only for balls on the table; ball 5 was removed, so it is checked
        // by its flag alone.
        for (int i = 0; i < 16; i++)
        {
            assertEquals("ball " + i, w.table.getFlag(i), r.table.getFlag(i));
            if (w.table.getFlag(i) == 0)
            {
                assertEquals("ball " + i, w.table.getX(i), r.table.getX(i));
                assertEquals("ball " + i, w.table.getY(i), r.table.getY(i));
            }
        }
    }
}
