/*
 * Checks that copyFrom carries raceLength into the copy, the count that gamesWon must reach to end
 * a match.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shot record that the rules engine keeps a copy of before each shot. */
public class RenderSnapshotTest
{
    @Test
    public void aCopyTakesTheRaceLength()
    {
        RenderSnapshot match = new RenderSnapshot(), copy = new RenderSnapshot();
        match.raceLength = 5;
        copy.copyFrom(match);
        assertEquals(5, copy.raceLength);
    }
}
