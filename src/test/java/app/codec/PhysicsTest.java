/*
 * Runs BallTable shots on a bed centred on the origin and checks the outcome: the ball and pocket
 * made, cushion rebound speeds, stun, draw and follow, no overlap or escape during a break,
 * bit-identical replays and cue-ball placement. Each test sizes the table, places balls with
 * setBall and strikes the cue ball, then calls step or advance until it returns false; the helpers
 * convert inches to 16.16 and directions to 2.30.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ball physics of BallTable (issue 8): pots, cushions, ball contact, spin, bounds, determinism, placing. */
public class PhysicsTest
{
    /**
     * The half width and half length of the bed in 16.16, which are 16.875 and 33.75 inches.
     */
    private static final int W = 1105920, L = 2211840, R = BallTable.RADIUS;

    private static int fx(double inches) { return (int) Math.round(inches * 65536); }

    private static double in(long v) { return v / 65536.0; }

    private static BallTable table()
    {
        BallTable t = new BallTable();
        t.setTable(W, L);
        t.clear();
        return t;
    }

    /** Strikes the cue ball towards (dx, dy) at speed in/s with the tip tipY radii above centre. */
    private static void strike(BallTable t, double dx, double dy, double speed, double tipY)
    {
        double d = Math.hypot(dx, dy);
        // Only the direction of (dx, dy) counts, because it is scaled to length 2^30, so (1, 1)
        // becomes about 759250125 on each axis.
        t.strike(fx(speed), (int) Math.round(dx / d * (1 << 30)), (int) Math.round(dy / d * (1 << 30)), 0, fx(tipY), 1024);
    }

    /** What is wrong with the layout: two balls overlapping, or a ball off the bed outside a pocket mouth; else null. */
    private static String fault(BallTable t)
    {
        for (int i = 0; i < 16; i++)
        {
            // Balls with a non-zero flag are off the table and are skipped; each pair is tested
            // once, with j above i.
            if (t.getFlag(i) != 0) continue;
            long x = t.getX(i), y = t.getY(i);
            for (int j = i + 1; j < 16; j++)
            {
                long dx = t.getX(j) - x, dy = t.getY(j) - y;
                // A ball overlaps when its squared centre distance is under (2R)², computed in
                // long; touching balls pass.
                if (t.getFlag(j) == 0 && dx * dx + dy * dy < 4L * R * R) return "balls " + i + " and " + j + " overlap";
            }
            if (Math.abs(x) <= W - R + 2 && Math.abs(y) <= L - R + 2) continue;
            boolean mouth = false;
            for (int p = 0; p < 6; p++)
                mouth |= Math.hypot(in(x - t.pockets[p].position.x), in(y - t.pockets[p].position.y)) < 4.5;
            // Off the bed, a ball passes only when it is within 4.5 inches of some pocket's
            // position and no more than one radius past the cushion line.
            if (!mouth || Math.abs(x) > W + R || Math.abs(y) > L + R) return "ball " + i + " off the bed at " + in(x) + "," + in(y);
        }
        return null;
    }

    /** The fifteen balls racked, the cue ball on the head string, struck at full speed at the apex. */
    private static BallTable breakShot()
    {
        BallTable t = table();
        t.rack(new int[] {1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 13, 6, 14, 7, 15}, new int[] {1, 2, 3, 4, 5});
        // The cue ball sits 1 inch right of centre on the head string at y = −L/2; the aim (−1,
        // 33.75) inches crosses x = 0 at y = +L/2.
        t.setBall(0, fx(1.0), -(L >> 1));
        strike(t, -1.0, in(L), 384, 0);
        return t;
    }

    // ---- pots

    @Test
    public void straightShotsPocketTheObjectBall()
    {
        BallTable t = table();
        t.setBall(1, W - fx(6), L - fx(6));
        t.setBall(0, W - fx(10), L - fx(10));
        strike(t, 1, 1, 120, 0);
        // advance returns false once the balls are at rest, so the empty loop runs the shot to its
        // end.
        while (t.advance(1024)) { }
        assertEquals(1, t.firstHit);
        assertEquals(1, t.pocketCount);
        assertEquals(1, t.pocketBall[0]);
        assertEquals("corner pocket +W,+L", 2, t.pocketHole[0]);
        assertEquals(0, t.getFlag(0));

        // The second shot reuses the table, and pocketCount is 1 again, so the pocket log does not
        // carry over from the first shot.
        t.clear();
        t.setBall(3, -W + fx(8), 0);
        t.setBall(0, W - fx(4), 0);
        strike(t, -1, 0, 100, -0.2);
        while (t.advance(1024)) { }
        assertEquals(1, t.pocketCount);
        assertEquals("side pocket -W,0", 5, t.pocketHole[0]);
        assertEquals(1 << 3, t.pocketMask);
    }

    // ---- cushions

    @Test
    public void cushionMirrorsTheAngleLessTheModelsLoss()
    {
        BallTable t = table();
        double incidence = Math.toRadians(50);
        t.setBall(0, 0, fx(-10));
        // tip 0.4 above centre: the ball arrives rolling
        t.strike(fx(80), (int) Math.round(Math.cos(incidence) * (1 << 30)), (int) Math.round(Math.sin(incidence) * (1 << 30)), 0, fx(0.4), 1024);
        int[] before = new int[5], after = new int[5];
        // before keeps the velocity from the step ahead of the one that set railMask, which is the
        // speed the ball met the cushion with.
        while (t.railMask == 0)
        {
            t.getVelocity(0, before);
            assertTrue(t.step());
        }
        t.getVelocity(0, after);
        // The +x rail's normal is x, so vn is the x speed, negated after the bounce, and vt is the
        // y speed.
        double vnIn = in(before[0]), vtIn = in(before[1]), vnOut = -in(after[0]), vtOut = in(after[1]);
        assertTrue("the ball came in rolling at the +x rail", vnIn > 30 && vtIn > 30);
        // normal speed x0.75; the tangential speed keeps its sign, less the cushion's grip
        assertEquals(0.75 * vnIn, vnOut, 0.05);
        // For example, vn 50 and vt 60 in/s lose min(17.1, 17.5) = 17.1, so vt leaves at about
        // 42.9 and vn at 37.5.
        assertEquals(vtIn - Math.min(vtIn * 2 / 7, 0.2 * 1.75 * vnIn), vtOut, 0.05);
    }

    // ---- ball contact and spin

    @Test
    public void headOnHitStopsTheCueBallAndSendsTheOtherOn()
    {
        BallTable t = table();
        t.setBall(1, 0, 0);
        t.setBall(0, 0, fx(-10));
        strike(t, 0, 1, 150, -0.03);
        int[] cue = new int[5], object = new int[5];
        // Looping while firstHit is negative leaves in cue the velocity from just before contact,
        // and the loop stops on the contact step.
        while (t.firstHit < 0)
        {
            t.getVelocity(0, cue);
            t.step();
        }
        double arrived = in(cue[1]);
        t.getVelocity(0, cue);
        t.getVelocity(1, object);
        assertTrue("cue ball stops: " + in(cue[1]) + " of " + arrived, Math.abs(in(cue[1])) < 0.05 * arrived && Math.abs(in(cue[0])) < 1);
        assertTrue("object ball goes on: " + in(object[1]) + " of " + arrived, in(object[1]) > 0.9 * arrived && Math.abs(in(object[0])) < 1);
        t.removeBall(1);
        while (t.advance(1024)) { }
        // −2.25 inches is two radii short of ball 1 at the origin, where the cue ball touched it.
        assertEquals("cue ball rests at the contact", -2.25, in(t.getY(0)), 1.0);
    }

    @Test
    public void drawAndFollowMoveTheCueBallAfterContact()
    {
        double[] tip = {-0.5, 0.5};
        double[] end = new double[2];
        for (int k = 0; k < 2; k++)
        {
            BallTable t = table();
            t.setBall(1, 0, 0);
            t.setBall(0, 0, fx(-10));
            strike(t, 0, 1, 150, tip[k]);
            while (t.firstHit < 0) t.step();
            // the object ball is lifted off so that it cannot come back from the foot rail
            t.removeBall(1);
            while (t.advance(1024)) { }
            // Adding 2.25 measures the rest point from the contact position, so a negative value
            // means back towards the head.
            end[k] = in(t.getY(0)) + 2.25;
        }
        assertTrue("draw brings the cue ball back: " + end[0], end[0] < -10);
        assertTrue("follow takes it on: " + end[1], end[1] > 10);
    }

    // ---- bounds

    @Test
    public void breakNeverOverlapsBallsNorLeavesTheBed()
    {
        BallTable t = breakShot();
        int steps = 0;
        while (t.step())
        {
            steps++;
            assertNull("step " + steps, fault(t));
        }
        assertTrue(steps > 0 && steps < BallTable.MAX_STEPS);
        // Bit 0 is masked off, so at least three other bits of railMask must be set.
        assertTrue("the break spreads the balls to the cushions", Integer.bitCount(t.railMask & ~1) >= 3);
    }

    // ---- determinism

    @Test
    public void sameShotTwiceEndsBitForBitTheSame()
    {
        BallTable a = breakShot(), b = breakShot(), copy = new BallTable();
        // The copy is taken after the strike, so copyFrom must carry the moving state and not only
        // the positions; all three tables then run on their own.
        copy.copyFrom(a);
        while (a.advance(1024)) { }
        while (b.advance(1024)) { }
        while (copy.advance(1024)) { }
        for (BallTable o : new BallTable[] {b, copy})
        {
            for (int i = 0; i < 16; i++)
            {
                assertEquals(a.posX[i], o.posX[i]);
                assertEquals(a.posY[i], o.posY[i]);
                assertEquals(a.flag[i], o.flag[i]);
                assertEquals(a.hitMask[i], o.hitMask[i]);
            }
            assertEquals(a.stepCount, o.stepCount);
            assertEquals(a.pocketMask, o.pocketMask);
        }
    }

    // ---- placing

    @Test
    public void placingIsRefusedOnABallOffTheBedAndAboveTheHeadString()
    {
        BallTable t = table();
        t.setBall(1, 0, 0);
        t.setBall(0, 0, fx(-20));
        assertFalse("on another ball", t.place(0, fx(1), fx(1), false));
        assertEquals(0, t.getX(0));
        assertEquals(fx(-20), t.getY(0));
        assertFalse("off the bed across", t.place(0, W, 0, false));
        assertFalse("off the bed along", t.place(0, 0, -L, false));
        // With the head-string flag set, y must be at most −L/2: −10 inches is past that, while
        // exactly −L/2 is allowed.
        assertFalse("above the head string", t.place(0, 0, fx(-10), true));
        assertTrue("on the head string", t.place(0, 0, -(L >> 1), true));
        // A ball exactly 2R from ball 1 is allowed, because the overlap test is strict.
        assertTrue("touching another ball", t.place(0, 0, 2 * R, false));
    }
}
