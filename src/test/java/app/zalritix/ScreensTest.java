/*
 * Drives whole menu flows of the game on a Device from stubs. Each test starts a later launch from
 * a patched Prefs.dat, then taps the centres of widgets found by command id on the top screen and
 * steps frames. It checks the screen stack, engine fields and the files written to the app's files
 * directory. Private state is read by reflection through Device.get, including the stack's
 * topIndex, each widget's children and commandId, and a pager's firstIndex, pendingScroll and page
 * widths. In these flows gameState 3 goes with the main menu, 5 follows starting a match and 6 is
 * a match in play.
 */
package app.zalritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.codec.PoolGame;
import app.codec.SaveData;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.menu.Widget;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.Device;

/** The menu screens' jobs, each reached from the main menu by touches on the game's view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /** A later launch, after changing the given bytes (index, value pairs) of the Prefs.dat it starts from. */
    static Device launch(int... prefs) throws IOException
    {
        // Prefs.dat is read before start(), so it must already exist once returning() has run, and
        // the patched bytes are there when the game starts.
        Device d = new Device().returning();
        byte[] b = Files.readAllBytes(file("Prefs.dat").toPath());
        // prefs is read as index, value pairs; each value is cut to a byte.
        for (int i = 0; i < prefs.length; i += 2)
            b[prefs[i]] = (byte) prefs[i + 1];
        Files.write(file("Prefs.dat").toPath(), b);
        // Three frames run before the test looks at the top screen.
        return d.start().frames(3);
    }

    static File file(String name)
    {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    static byte[] bytes(String name) throws IOException
    {
        return Files.readAllBytes(file(name).toPath());
    }

    static MenuScreen top(Device d)
    {
        Object stack = Device.get(d.engine(), "screens");
        // A topIndex below 0 means an empty stack and gives null; otherwise it indexes the stack's
        // MenuScreen array.
        int i = (Integer) Device.get(stack, "topIndex");
        return i < 0 ? null : ((MenuScreen[]) Device.get(stack, "screens"))[i];
    }

    /** The shown widget of that command id on the top screen. */
    static Widget find(Widget w, int id)
    {
        Widget[] children = (Widget[]) Device.get(w, "children");
        // Only the first childCount slots are searched, and a null children array ends the search
        // at once.
        for (int i = 0; children != null && i < (Integer) Device.get(w, "childCount"); i++) {
            Widget c = children[i];
            // Widgets without the 0x10000000 style bit are skipped along with their whole subtree,
            // so a hidden widget's children are never found.
            if ((c.styleFlags & 0x10000000) == 0)
                continue;
            if ((Integer) Device.get(c, "commandId") == id)
                return c;
            // The search is depth first: a child's descendants come before its later siblings, and
            // the first match wins.
            Widget inner = find(c, id);
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** A tap in the middle of the top screen's widget of that command id. */
    static void press(Device d, int id)
    {
        Widget w = find(top(d), id);
        // The tap lands on the integer middle of the area, e.g. left 100 and right 301 give x 200.
        d.tap((w.area.left + w.area.right) / 2, (w.area.top + w.area.bottom) / 2);
    }

    /** A message box's button, tapped in its middle. */
    static void answer(Device d, int id)
    {
        Widget w = find(top(d), id);
        d.tap((w.area.left + w.area.right) / 2, (w.area.top + w.area.bottom) / 2);
    }

    static String text(Widget w)
    {
        return (String) Device.get(w, "text");
    }

    static MessageBoxScreen box(Device d, String title)
    {
        // describe() puts the device's state into the failure message.
        assertTrue(title + " box expected: " + d.describe(), top(d) instanceof MessageBoxScreen);
        MessageBoxScreen box = (MessageBoxScreen) top(d);
        assertEquals(title, text(box.titleFrame));
        return box;
    }

    /** A tap at (x, y) inside page `page` of a pager whose pages run left to right. */
    static void pageTap(Device d, Pager p, int page, int x, int y)
    {
        // Page edges are measured from the pager's left plus its current scroll offset.
        int left = p.area.left + (Integer) Device.get(p, "pendingScroll");
        Object[] pages = (Object[]) Device.get(p, "pages");
        // Each page's x is added as its width from firstIndex up to the target. For example, with
        // firstIndex 0 and pages 200 wide, page 2 starts 400 past the left, and a page before
        // firstIndex gets the first shown page's edge.
        for (int i = (Integer) Device.get(p, "firstIndex"); i < page; i++)
            left += (Integer) Device.get(pages[i], "x");
        // x is measured from the page's left edge and y from the pager's top.
        d.tap(left + x, p.area.top + y);
    }

    static void type(Device d, String letters)
    {
        // Key ids run from 52 in QWERTY order, e.g. 'a' is at index 10 of the row string and
        // presses id 62; letters are upper-cased first, and only A to Z map to keys.
        for (char c : letters.toCharArray())
            press(d, 52 + "QWERTYUIOPASDFGHJKLZXCVBNM".indexOf(Character.toUpperCase(c)));
    }

    /** Career Play, Create New Career, the name, Done and Yes, the game type card, then the skill button. */
    static void createCareer(Device d, String name, int typeCard, int skill)
    {
        press(d, 6);
        press(d, 10);
        type(d, name);
        press(d, 92);
        answer(d, 7);
        pageTap(d, ((GameTypeScreen) top(d)).pager, typeCard, 100, 100);
        press(d, skill);
    }

    /**
     * In a match: the table's Menu button (top right) until the pause menu opens (it answers once the
     * camera has settled and no shot runs), then its Pause Game or Pause Career button, which leaves
     * the match for the main menu.
     */
    static void pauseMatch(Device d, String label)
    {
        // One frame runs before each tap so the table can become idle, and 200 caps the wait.
        for (int i = 0; i < 200 && !(top(d) instanceof PauseMenu); i++)
            d.frame().tap(774, 26);
        // On the pause menu, command id 8 is the button that leaves the match; its label tells a
        // quick game from a career.
        Widget pause = find(top(d), 8);
        assertEquals(label, text(pause));
        d.tap((pause.area.left + pause.area.right) / 2, (pause.area.top + pause.area.bottom) / 2);
        // Leaving must bring back the main menu's state within ten frames.
        untilState(d, 3, 10);
        assertTrue(d.describe(), top(d) instanceof MainMenuScreen);
    }

    static void untilState(Device d, int state, int frames)
    {
        // The loop stops as soon as the state is reached; if the budget runs out, the assertion
        // shows the device description.
        for (int i = 0; i < frames && d.engine().gameState != state; i++)
            d.frame();
        assertEquals(d.describe(), state, d.engine().gameState);
    }

    @Test
    public void mainMenuOnALaterLaunch() throws IOException
    {
        Device d = launch();
        assertTrue(top(d) instanceof MainMenuScreen);
        assertEquals(3, d.engine().gameState);
        // Id 7 on the main menu opens game setup, and id 14 there goes back.
        press(d, 7);
        assertTrue(top(d) instanceof GameSetupScreen);
        press(d, 14);
        assertTrue(d.describe(), top(d) instanceof MainMenuScreen);
    }

    @Test
    public void opponentRosterShowsABioAndPicksAnOpponent() throws IOException
    {
        Device d = launch();
        press(d, 7);
        GameSetupScreen setup = (GameSetupScreen) top(d);
        press(d, 10);
        PlayerRosterScreen roster = (PlayerRosterScreen) top(d);
        // the first card's detail box opens its opponent's bio
        pageTap(d, roster.grid, 0, roster.detailX + roster.detailWidth / 2, roster.detailY + roster.detailHeight / 2);
        // The bio box shows the first opponent's biography text unchanged.
        assertEquals(d.engine().opponents[0].biography, text(box(d, "Bio").bodyFrame));
        // Id 6 closes the box and leaves the roster on top.
        answer(d, 6);
        assertTrue(top(d) == roster);
        // elsewhere on the card picks that opponent
        pageTap(d, roster.grid, 0, 60, 220);
        assertTrue(top(d) == setup);
        // Picking an opponent sets playerMode to 1 and labels it with that opponent's name.
        assertEquals(1, setup.playerMode);
        assertEquals(0, setup.opponentIndex);
        assertEquals("Opponent 0", text(setup.playerModeLabel));
    }

    @Test
    public void lockedRoomIsRefusedAndAnOpenOneIsPicked() throws IOException
    {
        // With byte 3 set to 1, location index 1 can be picked while the Pit Stop stays locked.
        Device d = launch(3, 1); // one room unlocked: the Hawg Pen
        press(d, 7);
        GameSetupScreen setup = (GameSetupScreen) top(d);
        press(d, 11);
        assertTrue(top(d) instanceof LocationMenu);
        press(d, 38); // the Pit Stop's padlock
        assertEquals("Unlock room in Career Mode by beating the room Boss", text(box(d, "Room Locked").bodyFrame));
        answer(d, 6);
        // The room's own area must raise the same box as its padlock.
        d.tap(320, 220); // the Pit Stop's own area, beside its padlock
        box(d, "Room Locked");
        answer(d, 6);
        assertTrue(top(d) instanceof LocationMenu);
        press(d, 29); // the Hawg Pen
        assertTrue(top(d) == setup);
        // Picking the open room returns to setup with its index and name.
        assertEquals(1, setup.locationIndex);
        assertEquals("Hawg Pen", text(setup.garageLabel));
    }

    @Test
    public void gameTypeCardPicksTheGame() throws IOException
    {
        Device d = launch();
        press(d, 7);
        GameSetupScreen setup = (GameSetupScreen) top(d);
        press(d, 12);
        // Card 3 maps straight to gameMode 3.
        pageTap(d, ((GameTypeScreen) top(d)).pager, 3, 100, 100);
        assertTrue(top(d) == setup);
        assertEquals(3, setup.gameMode); // 10-Ball
    }

    @Test
    public void goalOfStraightPoolIsInPoints() throws IOException
    {
        Device d = launch(5, 5); // Straight pool chosen last time
        press(d, 7);
        GameSetupScreen setup = (GameSetupScreen) top(d);
        press(d, 13);
        Pager goals = ((GoalSelectScreen) top(d)).ui;
        // Twelve pages run from 25 to 300 in steps of 25, so page 1 is 50 points.
        assertEquals(12, (int) (Integer) Device.get(goals, "pageCount")); // 25 to 300 points
        pageTap(d, goals, 1, 100, 100);
        assertTrue(top(d) == setup);
        assertEquals(50, setup.pointCount);
    }

    @Test
    public void rackEmStartsTheMatchWithTheChosenGoal() throws IOException
    {
        Device d = launch();
        press(d, 7);
        press(d, 13);
        pageTap(d, ((GoalSelectScreen) top(d)).ui, 1, 100, 100); // 2 games
        // Id 15 starts the match from setup.
        press(d, 15);
        PoolGame e = d.engine();
        assertEquals(5, e.gameState);
        assertEquals(1, e.settings.gameVariant); // 8-Ball, the default
        assertEquals(0, e.settings.room);
        assertEquals(2, e.settings.raceLength);
        // The race length is in Prefs.dat byte 11 as soon as the match starts, before the match is
        // in play.
        assertEquals(2, bytes("Prefs.dat")[11]);
        untilState(d, 6, 10);
        // Once in play, the running game carries the same race length of 2.
        assertEquals(2, e.game.stateB.raceLength);
    }

    @Test
    public void pausedQuickGameResumesFromTheMainMenu() throws IOException
    {
        Device d = launch();
        press(d, 7);
        press(d, 10);
        press(d, 6); // Practice
        press(d, 15);
        untilState(d, 6, 10);
        pauseMatch(d, "Pause Game");
        // Pausing saves the game to vpQPSave.dat and sets Prefs.dat byte 19 to 1.
        assertTrue(file("vpQPSave.dat").exists());
        assertEquals(1, bytes("Prefs.dat")[19]);
        // restart() runs a new launch on the same files.
        d.restart().frames(3);
        // With byte 19 set, the main menu's id 7 resumes the saved game instead of opening setup,
        // and the byte is cleared.
        press(d, 7);
        assertEquals(5, d.engine().gameState);
        assertEquals(2, d.engine().gameMode);
        assertEquals(0, bytes("Prefs.dat")[19]);
        untilState(d, 6, 10);
        assertEquals(0, d.engine().settings.playerMode); // the practice game, back from its file
    }

    @Test
    public void pausedCareerResumesFromTheMainMenu() throws IOException
    {
        Device d = launch(22, 1); // no career movies
        createCareer(d, "Ann", 1, 8);
        // A tap on the first career card opens that career.
        pageTap(d, ((CareersScreen) top(d)).ui, 0, 60, 60);
        untilState(d, 3, 5); // past the intro movie's turn (off)
        press(d, 27); // the Garage
        assertTrue(top(d) instanceof ZalriTix);
        press(d, 3); // the house's bet
        untilState(d, 6, 10);
        pauseMatch(d, "Pause Career");
        assertTrue(file("vpCareerSave.dat").exists());
        // A career pause uses vpCareerSave.dat and byte 20, not the quick game's file and byte 19.
        assertEquals(1, bytes("Prefs.dat")[20]);
        d.restart().frames(3);
        // Id 6 on the main menu resumes the career.
        press(d, 6);
        assertEquals(5, d.engine().gameState);
        assertEquals(3, d.engine().gameMode);
        assertTrue(d.engine().inCareer);
        assertEquals(0, bytes("Prefs.dat")[20]);
        untilState(d, 6, 10);
        // The resumed match carries the wager of 50 that was set before the pause.
        assertEquals(50, d.engine().wager);
    }

    @Test
    public void careerNameKeyboardRefusesEmptyNamesAndKeepsTwentyLetters() throws IOException
    {
        Device d = launch();
        press(d, 6);
        CareersScreen careers = (CareersScreen) top(d);
        press(d, 10);
        KeyboardDialog keyboard = (KeyboardDialog) top(d);
        press(d, 92); // Done with no name
        box(d, "Empty");
        answer(d, 6);
        assertTrue(top(d) == keyboard);
        // 21 letters are typed, but the buffer stops at 20; the first letter is stored upper-case
        // and the rest lower-case.
        type(d, "abcdefghijklmnopqrstu"); // 21 letters
        assertEquals(20, keyboard.length);
        assertEquals("Abcdefghijklmnopqrst", new String(keyboard.buffer, 0, keyboard.length));
        press(d, 92);
        assertTrue(text(box(d, "Verify").bodyFrame).endsWith("Abcdefghijklmnopqrst"));
        answer(d, 5); // No: back to the keyboard
        assertTrue(top(d) == keyboard);
        press(d, 99); // X
        assertTrue(top(d) == careers);
        // Closing the keyboard creates no career and writes no vpCareer.dat.
        assertEquals(0, d.engine().careerCount);
        assertFalse(file("vpCareer.dat").exists());
    }

    @Test
    public void careerIsCreatedWithItsGameTypeAndSkill() throws IOException
    {
        Device d = launch();
        // Card 2 and skill id 7 must give gameType 2 and difficulty 1, with a starting balance of
        // 150.
        createCareer(d, "Ann", 2, 7); // 9-Ball, Medium
        assertTrue(top(d) instanceof CareersScreen);
        PoolGame e = d.engine();
        assertEquals(1, e.careerCount);
        SaveData c = e.careerRecords[0];
        assertEquals("Ann", c.name);
        assertEquals(2, c.gameType);
        assertEquals(1, c.difficulty);
        assertEquals(150, c.balance);
        // The careers pager holds one page per career.
        assertEquals(1, (int) (Integer) Device.get(((CareersScreen) top(d)).ui, "pageCount"));
        byte[] saved = bytes("vpCareer.dat");
        // vpCareer.dat starts with the career count as a little-endian int, and the name is stored
        // as single-byte text.
        assertEquals(1, ByteBuffer.wrap(saved).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
        assertTrue(new String(saved, "ISO-8859-1").contains("Ann"));
    }

    @Test
    public void careerIsDeletedAfterItsConfirmation() throws IOException
    {
        Device d = launch();
        createCareer(d, "Ann", 0, 8);
        CareersScreen careers = (CareersScreen) top(d);
        // the card's delete spot (the code reads the page's y offset into x and x into y)
        pageTap(d, careers.ui, 0, careers.buttonY + careers.buttonWidth / 2, careers.buttonX + careers.buttonHeight / 2);
        assertTrue(text(box(d, "Delete").bodyFrame).endsWith("Ann"));
        // Id 7 confirms the deletion: the count drops in memory and in the file header, and the
        // card's page goes.
        answer(d, 7);
        assertTrue(top(d) == careers);
        assertEquals(0, d.engine().careerCount);
        assertEquals(0, ByteBuffer.wrap(bytes("vpCareer.dat")).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
        assertEquals(0, (int) (Integer) Device.get(careers.ui, "pageCount"));
    }

    @Test
    public void betBoardRefusesABetOverTheWalletAndTakesAnother() throws IOException
    {
        Device d = launch(22, 1); // no career movies
        createCareer(d, "Ann", 0, 8); // Easy: a $75 wallet
        // set-up: this career has beaten the Garage's house player, so the Hawg Pen is open
        d.engine().careerRecords[0].roomsUnlocked = 1;
        pageTap(d, ((CareersScreen) top(d)).ui, 0, 60, 60);
        assertTrue(top(d) instanceof LocationMenu);
        // A new career first queues its intro movie as state 11; with movies off, the game reaches
        // state 3 within five frames.
        assertEquals(11, d.engine().gameState); // a new career's intro movie is queued
        assertEquals(0, bytes("Prefs.dat")[8]);
        untilState(d, 3, 5); // movies are off

        press(d, 29); // the Hawg Pen
        ZalriTix board = (ZalriTix) top(d);
        // The house's 100 is more than the $75 wallet, so its bet button raises a warning box and
        // no match starts.
        assertEquals(100, board.bets[0].bet); // the house's bet
        press(d, 3);
        box(d, "Check your wallet!!");
        answer(d, 6);
        assertTrue(top(d) == board);
        // Id 100 opens the house player's bio, titled with that opponent's name.
        press(d, 100);
        box(d, d.engine().opponents[board.bets[0].opponentIndex].name + "'s Bio");
        answer(d, 6);
        assertTrue(top(d) == board);
        assertTrue(board.bets[1].bet <= 75);
        // The first regular's bet fits the wallet, so this starts the match with that bet as the
        // wager, in room 1 against that opponent.
        press(d, 11); // the first regular's bet
        PoolGame e = d.engine();
        assertEquals(5, e.gameState);
        assertTrue(e.inCareer);
        assertEquals(board.bets[1].bet, e.wager);
        assertEquals(1, e.settings.room);
        assertEquals(board.bets[1].opponentIndex, e.settings.opponentIndex);
    }

    @Test
    public void settingsAreSavedOnBack() throws IOException
    {
        Device d = launch();
        press(d, 14);
        GameSettingsScreen settings = (GameSettingsScreen) top(d);
        Object arrow = Device.get(settings.movieOptions, "downArrowBounds"); // Career Movies: Enabled to Disabled
        d.tap(((Integer) Device.get(arrow, "left") + (Integer) Device.get(arrow, "right")) / 2,
                ((Integer) Device.get(arrow, "top") + (Integer) Device.get(arrow, "bottom")) / 2);
        // The arrow changes Career Movies on screen, but Prefs.dat byte 22 stays 0 until Back (id
        // 5) saves it as 1.
        assertEquals(0, bytes("Prefs.dat")[22]);
        press(d, 5);
        assertTrue(top(d) instanceof MainMenuScreen);
        assertEquals(1, bytes("Prefs.dat")[22]);
    }

    @Test
    public void helpShowsTheRulesPagesAndAbout() throws IOException
    {
        Device d = launch();
        press(d, 8);
        assertTrue(top(d) instanceof OptionsScreen);
        press(d, 6);
        Pager rules = ((GameRulesScreen) top(d)).pager;
        assertEquals(6, (int) (Integer) Device.get(rules, "pageCount")); // one page a game
        d.drag(700, 230, 200, 230, 5); // a slide to the later pages
        // After the slide, either the first shown page or the scroll offset must have moved from 0
        // 0.
        assertNotEquals("0 0", Device.get(rules, "firstIndex") + " " + Device.get(rules, "pendingScroll"));
        // Id 2 leaves the rules; 5 opens About, 3 leaves it and 9 returns to the main menu.
        press(d, 2);
        assertTrue(top(d) instanceof OptionsScreen);
        press(d, 5);
        assertTrue(top(d) instanceof AboutScreen);
        assertEquals("Version 2.33", text(find(top(d), 5)));
        press(d, 3);
        assertTrue(top(d) instanceof OptionsScreen);
        press(d, 9);
        assertTrue(top(d) instanceof MainMenuScreen);
    }

    @Test
    public void movieErrorBoxAfterAnUnfinishedMovie() throws IOException
    {
        Device d = launch(23, 1); // the last movie did not finish
        box(d, "Movie Error");
        byte[] prefs = bytes("Prefs.dat");
        // At start-up the unfinished flag in byte 23 is cleared and movies are switched off in
        // byte 22, both before the box is answered.
        assertEquals(1, prefs[22]); // movies off
        assertEquals(0, prefs[23]);
        answer(d, 6);
        assertTrue(top(d) instanceof MainMenuScreen);
    }
}
