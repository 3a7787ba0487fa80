package com.welvabex.VirtualPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Device;

/** The start: launches, the performance test, a room loaded, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void laterLaunchGoesStraightToTheMainMenu()
    {
        Device d = new Device().returning().start().frames(3);
        assertEquals(3, d.engine().gameState);
        assertTrue(d.describe(), d.describe().contains("screen MainMenuScreen"));
    }
}
