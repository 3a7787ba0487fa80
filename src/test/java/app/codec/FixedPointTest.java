/*
 * Checks BlockCoder's fixed-point helpers against double maths: fillSinCos against Math.sin and
 * Math.cos, sqrtFixed as an exact integer floor, and two chains of helpers used the way the aim
 * and spin code use them. In 16.16, 65536 is 1.0, and as an angle it is also a quarter turn.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine's fixed-point helpers: 16.16 lengths, 2.30 unit vectors, 262144 angle units a turn. */
public class FixedPointTest
{
    private static final double ONE = 1073741824.0;

    @Test
    public void sinAndCosHoldOverAWholeTurn()
    {
        Pair sc = new Pair();
        // The odd step samples 7085 angles, and the 1e-6 tolerance is about 1074 raw 2.30 units.
        for (int angle = 0; angle < 262144; angle += 37)
        {
            BlockCoder.fillSinCos(angle, sc);
            double radians = angle * 2 * Math.PI / 262144;
            assertEquals(Math.sin(radians), sc.first / ONE, 1e-6);
            assertEquals(Math.cos(radians), sc.second / ONE, 1e-6);
        }
        // A quarter turn must come out exact, not merely close.
        BlockCoder.fillSinCos(65536, sc);
        assertEquals(1 << 30, sc.first);
        assertEquals(0, sc.second);
    }

    @Test
    public void squareRootsAreExactFloors()
    {
        // The last value is 2147483647 squared, so (r + 1) squared is 2 to the 62nd and still fits
        // a long; 2415919104 is 49152 squared, which is 0.75 in 16.16.
        long[] values = {1, 2, 4294967296L, 2415919104L, 123456789012345L, 4611686014132420609L};
        for (long v : values)
        {
            long r = BlockCoder.sqrtFixed(v);
            assertTrue(r * r <= v && (r + 1) * (r + 1) > v);
        }
        assertEquals(65536, BlockCoder.sqrtFixed(BlockCoder.squareFixed(65536)));
        assertEquals(0, BlockCoder.sqrtFixed(-5));
    }

    /** The aim code turns a direction into a heading with fixedDivide and multiplyFixed; fillSinCos turns it back. */
    @Test
    public void headingRoundTrip()
    {
        Pair sc = new Pair();
        for (int deg = 0; deg < 360; deg += 15)
        {
            double t = Math.toRadians(deg);
            int dx = (int) (Math.sin(t) * 655360), dz = (int) (Math.cos(t) * 655360);
            // Scales the quotient, then shifts it by a half turn (131072) when dz is positive, on
            // the side given by dx's sign, and wraps it into 0..262143.
            int angle = BlockCoder.fixedDivide(dz, dx);
            angle = BlockCoder.multiplyFixed(BlockCoder.multiplyFixed(angle, 400), 628);
            if (dz > 0) angle += dx >= 0 ? 131072 : -131072;
            if (angle < 0) angle += 262144;
            angle &= 262143;
            BlockCoder.fillSinCos(angle, sc);
            assertEquals(-Math.sin(t), sc.first / ONE, 1e-3);
            assertEquals(-Math.cos(t), sc.second / ONE, 1e-3);
        }
    }

    /** The spin clamp keeps the cue tip within 0.75 ball radius of the centre. */
    @Test
    public void spinClampStaysInsideTheMiscueCircle()
    {
        for (int y = -49136; y <= 49136; y += 1024)
        {
            // At height y the widest x is the root of 0.75² − y², taken as raw squares, less 16
            // raw units of margin.
            int maxX = BlockCoder.sqrtFixed(BlockCoder.subtractLong(2415919104L, BlockCoder.squareFixed(y))) - 16;
            long r2 = BlockCoder.sumSquares(BlockCoder.squareFixed(maxX), BlockCoder.squareFixed(y));
            assertTrue(r2 <= 2415919104L);
            // With r² at most 0.5625, the depth sqrt(1 − r²) is at least 43347 raw units, one
            // above the bound.
            assertTrue(BlockCoder.sqrtFixed(4294967296L - r2) >= 43346);
        }
    }
}
