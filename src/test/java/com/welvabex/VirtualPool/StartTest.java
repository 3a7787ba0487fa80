/*
 * Checks launches and the engine's saved state through the Device harness. It covers the first and
 * later launches, the performance test, a rack in the room, a GL pause and resume, the career
 * videos and their failures, Prefs.dat and the careers file across restarts, and the loaded
 * opponents. Screens are read from the engine's screen stack by reflection (screen, title). file()
 * reads the app's saved files, whose bytes the tests compare with the engine's prefs array, index
 * for index. Most tests start from returning(), so the game opens on the main menu.
 */
package com.welvabex.VirtualPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import app.archive.ArchivePack;
import app.codec.BlockCoder;
import app.codec.Opponent;
import app.codec.PoolGame;
import app.zalritix.LocationMenu;
import app.zalritix.MainMenuScreen;
import app.zalritix.MessageBoxScreen;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;
import stubs.Device;

/**
 * The start (issue 7): launches, the performance test, a room loaded, pause and resume, the
 * career videos; PoolGame's own saved files (issue 5) and the opponents it loads (issue 6).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private static Object screen(Device d, int below)
    {
        Object stack = Device.get(d.engine(), "screens");
        return ((Object[]) Device.get(stack, "screens"))[(Integer) Device.get(stack, "topIndex") - below];
    }

    private static String title(Object box)
    {
        return (String) Device.get(Device.get(box, "titleFrame"), "text");
    }

    private static byte[] file(Device d, String name) throws IOException
    {
        // This reads the files dir that Device.restart() leaves in place, so a test sees exactly
        // what the engine wrote.
        return Files.readAllBytes(new File(d.activity.getFilesDir(), name).toPath());
    }

    @Test
    public void firstLaunchRunsThePerformanceTestAndSetsTheRoomGraphics() throws IOException
    {
        // There is no returning() here, so with no Prefs.dat this is a first launch, which opens
        // in state 17.
        Device d = new Device().start().frames(3);
        // five seconds in the Garage
        assertEquals(d.describe(), 17, d.engine().gameState);
        assertNotNull(d.engine().scene);
        // At the harness's 33 ms pace, 250 frames give a little over eight seconds for the
        // five-second test.
        for (int i = 0; i < 250 && d.engine().gameState == 17; i++) {
            d.frame();
        }
        assertEquals(d.describe(), 3, d.engine().gameState);
        assertNull(d.engine().scene);
        assertTrue(d.describe(), screen(d, 0) instanceof MessageBoxScreen && screen(d, 1) instanceof MainMenuScreen);
        String results = title(screen(d, 0));
        assertTrue(results, results.matches("Results= \\d+ FPS"));
        // the rate depends on the machine: high detail above 25 frames a second, else low
        int fps = Integer.parseInt(results.replaceAll("\\D", ""));
        assertEquals(fps > 25 ? 2 : 1, d.engine().prefs[16]);
        // Byte 16 of Prefs.dat holds prefs[16]; the tests below read bytes 18, 22 and 23 the same
        // way.
        assertEquals(d.engine().prefs[16], file(d, "Prefs.dat")[16]);
        d.tap(394, 365).frames(2); // OK
        assertTrue(d.describe(), screen(d, 0) instanceof MainMenuScreen);
    }

    @Test
    public void laterLaunchGoesStraightToTheMainMenu()
    {
        Device d = new Device().returning().start().frames(3);
        assertEquals(3, d.engine().gameState);
        assertTrue(d.describe(), d.describe().contains("screen MainMenuScreen"));
    }

    @Test
    public void quickPlayRacksTheChosenGameInTheRoom()
    {
        Device d = new Device().returning().start().frames(3);
        // Quick Play, the game type card 9-ball, Rack Em
        d.tap(396, 150).frames(2).tap(640, 110).frames(2).tap(500, 230).frames(2);
        d.tap(719, 449).frames(3);
        PoolGame e = d.engine();
        assertEquals(d.describe(), 6, e.gameState);
        assertNotNull(e.scene);
        assertEquals(0, Device.get(e, "currentRoom"));
        BlockCoder g = e.game;
        assertEquals(3, g.gameType);
        // nine balls in a diamond: the 1 at its apex on the foot spot, the 9 in its middle; the
        // cue ball on the head spot
        int[] one = new int[3], nine = new int[3], pos = new int[3];
        g.getSpritePosition(1, one);
        g.getSpritePosition(9, nine);
        assertEquals(0, one[0]);
        assertEquals(g.tableLength / 2, one[2]);
        assertEquals(0, nine[0]);
        // The 9 lies two rows behind the apex, so half of the z gap between the 1 and the 9 is one
        // row's spacing.
        int row = (nine[2] - one[2]) / 2;
        assertTrue(row > 0);
        for (int i = 1; i < 16; i++) {
            // Balls 1 to 9 must be on the table and 10 to 15 off it, which sprite flag 16 marks.
            assertEquals("ball " + i, i <= 9, g.getSpriteFlag(i) != 16);
            g.getSpritePosition(i, pos);
            if (i <= 9) {
                // Each of the nine must lie in the diamond's box: at most four rows behind the
                // apex along z, with 4 units of slack, and at most two rows to either side across
                // x.
                assertTrue("ball " + i, pos[2] >= one[2] && pos[2] <= one[2] + 4 * row + 4 && Math.abs(pos[0]) <= 2 * row);
            }
        }
        g.getSpritePosition(0, pos);
        assertEquals(0, pos[0]);
        assertEquals(-g.tableLength / 2, pos[2]);
        d.frames(2);
        // More than ten draw calls in the last frame show that the renderer drew the table.
        assertTrue(d.describe(), d.frameDraws > 10);
    }

    @Test
    public void pausedAndResumedTheGameReloadsTexturesFontsAndTheRoom()
    {
        Device d = new Device().returning().start().frames(3);
        d.tap(396, 150).frames(2).tap(719, 449).frames(10);
        PoolGame e = d.engine();
        Object table = e.tableModel;
        int ball = (Integer) Device.get(e.ballTextures[1], "textureId");
        int font = (Integer) Device.get(Device.get(e.font, "fontTexture"), "textureId");
        // While the harness is paused, frame() calls no renderer, so the draw count must not
        // change over three frames.
        d.pause().frames(3);
        int draws = d.gl.draws;
        d.frames(3);
        assertEquals(draws, d.gl.draws);
        // a new GL context: every texture, font and room model made again
        d.resume().frames(3);
        // A larger id than before shows that the texture was made anew after the resume, not kept.
        assertTrue((Integer) Device.get(e.ballTextures[1], "textureId") > ball);
        assertTrue((Integer) Device.get(Device.get(e.font, "fontTexture"), "textureId") > font);
        assertNotSame(table, e.tableModel);
        assertEquals(6, e.gameState);
        assertNotNull(e.scene);
        assertTrue(d.describe(), d.frameDraws > 10);
    }

    /** Career Play and the career's card, its first pick: the intro video is asked for. */
    private static void pickNewCareer(Device d)
    {
        d.engine().addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0)); // as the career screen makes it
        d.tap(396, 216).frames(3).tap(100, 300);
        // The tap on the card gives state 11 with pendingState 0; two frames later the video runs
        // in state 12, and prefs[23] is set while it plays.
        assertEquals(d.describe(), 11, d.engine().gameState);
        assertEquals(0, d.engine().pendingState);
        d.frames(2);
        assertEquals(12, d.engine().gameState);
        assertEquals(1, d.engine().prefs[23]);
    }

    @Test
    public void aCareersIntroVideoPlaysAndReturnsToTheGame()
    {
        Device d = new Device().returning().start().frames(3);
        pickNewCareer(d);
        // With videoMs at 1000, the 90 frames (about three seconds) leave room for the video to
        // finish.
        for (int i = 0; i < 90 && d.engine().gameState == 12; i++) {
            assertNull(d.view().getParent()); // the video in place of the game's view
            d.frame();
        }
        d.frames(3);
        assertEquals(3, d.engine().gameState);
        assertNotNull(d.view().getParent());
        assertTrue(d.describe(), screen(d, 0) instanceof LocationMenu);
        assertTrue(d.describe(), d.frameDraws > 0);
        assertEquals(0, d.engine().prefs[23]);
    }

    @Test
    public void aVideoCutShortShowsTheMovieErrorBoxAtTheNextLaunch() throws IOException
    {
        Device d = new Device().returning().start().frames(3);
        pickNewCareer(d);
        // A restart while the video plays leaves prefs[23] set in the file, and the next launch
        // finds it there.
        d.restart().frames(3);
        assertTrue(d.describe(), screen(d, 0) instanceof MessageBoxScreen && screen(d, 1) instanceof MainMenuScreen);
        assertEquals("Movie Error", title(screen(d, 0)));
        // the movies are turned off
        assertEquals(1, file(d, "Prefs.dat")[22]);
        assertEquals(0, file(d, "Prefs.dat")[23]);
    }

    @Test
    public void aSettingsChangeSurvivesARestart() throws IOException
    {
        Device d = new Device().returning().start().frames(3);
        // Settings, Easy Shoot: Enabled, Back
        d.tap(396, 349).frames(3).tap(246, 84).frames(2).tap(60, 448).frames(2);
        assertEquals(1, file(d, "Prefs.dat")[18]);
        d.restart().frames(3);
        assertEquals(1, d.engine().prefs[18]);
        d.tap(396, 349).frames(3);
        // After the restart, the settings screen's list shows Enabled, index 1.
        assertEquals(1, ((app.menu.MenuView) Device.get(screen(d, 0), "easyShootOptions")).getSelectedIndex());
    }

    @Test
    public void theCareersFileKeepsTwoCareersAndADeletion()
    {
        Device d = new Device().returning().start().frames(3);
        // as the career screen's steps end: the name, the difficulty, the game type and the stake
        d.engine().addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0));
        d.engine().addCareerOpponent("Bob", 3, 5, PoolGame.getStakeAmount(3));
        d.restart().frames(3);
        PoolGame e = d.engine();
        assertEquals(2, e.careerCount);
        assertEquals("Ann", e.careerRecords[0].name);
        assertEquals(2, e.careerRecords[0].gameType);
        assertEquals(0, e.careerRecords[0].difficulty);
        assertEquals(PoolGame.getStakeAmount(0), e.careerRecords[0].balance);
        // A new career's rating starts at 1100 and its balance at the stake it was made with.
        assertEquals(1100, e.careerRecords[0].rating);
        assertEquals("Bob", e.careerRecords[1].name);
        assertEquals(5, e.careerRecords[1].gameType);
        assertEquals(3, e.careerRecords[1].difficulty);
        assertEquals(PoolGame.getStakeAmount(3), e.careerRecords[1].balance);
        // Deleting index 0 moves the second career down to index 0 and the count to 1, and the
        // restart shows the file holds the change.
        e.deleteCareerOpponent(0);
        d.restart().frames(3);
        e = d.engine();
        assertEquals(1, e.careerCount);
        assertEquals("Bob", e.careerRecords[0].name);
        assertEquals(5, e.careerRecords[0].gameType);
    }

    @Test
    public void theOpponentsLoadWithTheHouseOpponentOfEachRoom()
    {
        Device d = new Device().returning().start().frames(1);
        PoolGame e = d.engine();
        assertEquals(117, e.opponentCount);
        // These are the indices of the house opponents for rooms 0 to 5; each one is named
        // "Opponent" with its own index, and its venue is its room.
        int[] house = {4, 57, 100, 30, 81, 11};
        for (int room = 0; room < 6; room++) {
            Opponent o = e.opponents[house[room]];
            assertEquals("Opponent " + house[room], o.name);
            assertEquals(room, o.venue);
        }
    }

    @Test
    public void aResumeWhoseSaveFileIsMissingKeepsTheCareers()
    {
        Device d = new Device().returning().start().frames(3);
        PoolGame e = d.engine();
        e.addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0));
        e.prefs[19] = 1; // a quick play marked saved, its file gone
        d.tap(396, 150).frames(1); // Quick Play resumes it
        // Neither the failed Quick Play resume nor resumeCareer may wipe the careers, so the count
        // must stay 1.
        assertEquals(1, e.careerCount);
        e.resumeCareer(); // the same for a suspended career
        assertEquals(1, e.careerCount);
    }

    @Test
    public void theChosenCareerIsStillChosenAfterARestart()
    {
        Device d = new Device().returning().start().frames(3);
        d.engine().addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0));
        d.engine().addCareerOpponent("Bob", 3, 5, PoolGame.getStakeAmount(3));
        d.engine().prefs[8] = 1; // as the career screen keeps a pick of the second card
        d.engine().savePrefs();
        d.restart().frames(1);
        // After the restart, careerRoomIndex follows the saved prefs[8]: 1, the second career.
        assertEquals(1, d.engine().careerRoomIndex);
    }

    @Test
    public void anEntryMissingFromItsArchiveIsReadAsALooseAsset()
    {
        Device d = new Device().returning().start();
        ArchivePack archive = (ArchivePack) Device.get(d.engine(), "archive");
        assertNotNull(archive.loadEntry("misc.xmf", "Misc", "misc.xmf")); // not in itself, but beside it
    }

    @Test
    public void aVideoPausedAndResumedPlaysOnAndReturnsToTheGame()
    {
        Device d = new Device().returning().start().frames(3);
        pickNewCareer(d);
        d.frames(5);
        // a phone's player, which refuses a call that its state doesn't allow
        shadowOf((MediaPlayer) Device.get(d.activity, "mediaPlayer")).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        // Pause and resume come back to back with one frame after them; the video must still be
        // running and must then end within 90 frames.
        d.pause().resume().frame();
        assertEquals("the video plays on", 12, d.engine().gameState);
        for (int i = 0; i < 90 && d.engine().gameState == 12; i++) {
            d.frame();
        }
        assertEquals(3, d.engine().gameState);
    }

    @Test
    public void aVideoThatFailsToLoadReturnsToTheGame()
    {
        Device d = new Device().returning().start().frames(3);
        // The data source is built the way Device.start() builds it, so its fd maps to the same
        // "raw@offset" key and the exception attaches to the intro's registered source.
        AssetFileDescriptor afd = d.activity.getResources().openRawResourceFd(R.raw.intro);
        ShadowMediaPlayer.addException(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                afd.getLength()), new IOException("unreadable"));
        d.engine().addCareerOpponent("Ann", 0, 2, PoolGame.getStakeAmount(0));
        d.tap(396, 216).frames(3).tap(100, 300).frames(5); // the career's intro
        // The failed load ends the video, and five frames after the card's tap the game is back in
        // state 3.
        assertEquals(3, d.engine().gameState);
    }
}
