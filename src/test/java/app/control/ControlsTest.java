/*
 * Drives the app under Robolectric through the Device stub, which taps and drags the real view and
 * steps frames. The tests read engine, scene and game fields to check the HUD buttons, the cue
 * stroke, the computer's turn and the pause menu. Every test but one begins with match, which
 * walks the menus into an eight-ball match and sets d, e, s and w. until polls a condition once
 * per frame and fails with the device's description when it runs out of frames, and Device.get
 * reads private fields by name.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;

import app.codec.BallTable;
import app.codec.BlockCoder;
import app.codec.PoolGame;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Device;

/**
 * The in-game controls (issue 4), a shot by touches (issue 8) and the in-match pause menu
 * (issue 3): each job played by touches through the activity's own view, from a later launch's
 * main menu into a Quick Play eight-ball match at 800x480.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest
{
	// the HUD buttons' centres (48 px squares along the bottom edge; Menu in the header)
	static final int Y = 456, OVERHEAD = 24, ZOOM = 76, SPIN = 128, SHOOT = 180, AIM_AID = 620,
			STEP_BACK = 672, MOVE_BALL = 724, CALL_SHOT = 776;
	// the pause menu's buttons
	static final int MENU_X = 774, MENU_Y = 26, PM_X = 400, RESUME = 80, PAUSE = 144, RESIGN = 209,
			SETTINGS = 273, MISCALL = 338, QUIT = 402;

	Device d;
	PoolGame e;
	TableScene s;
	BlockCoder w;

	/**
	 * A later launch on the main menu; Easy Shoot switched on in Settings if asked; Quick Play with
	 * Two Player picked (else the default computer opponent), Rack Em; then frames until the player
	 * to shoot is cueing.
	 */
	void match(boolean twoPlayer, boolean easyShoot)
	{
		d = new Device().returning().start().frames(3);
		e = d.engine();
		if (easyShoot)
			d.tap(396, 349).frames(2).tap(246, 84).tap(60, 448); // Settings, Easy Shoot's arrow, Back
		d.tap(396, 150); // Quick Play
		if (twoPlayer)
			d.tap(170, 110).tap(563, 97).frames(2); // the opponent's card, then Two Player
		d.tap(719, 449); // Rack Em
		// Waits for a scene and for gameState 6, the value the resume and settings tests also
		// expect while at the table.
		until(() -> e.scene != null && e.gameState == 6, 100);
		s = e.scene;
		w = e.game;
		// Either the shooter's cue view is up or, with playerMode 2, player 1 (the computer) is to
		// shoot.
		until(() -> s.parent == s.cueView || w.stateB.currentPlayer == 1 && w.playerMode == 2, 300);
	}

	void until(BooleanSupplier done, int frames)
	{
		for (int i = 0; i < frames; i++) {
			if (done.getAsBoolean())
				return;
			d.frame();
		}
		if (!done.getAsBoolean())
			fail("not reached in " + frames + " frames:\n" + d.describe());
	}

	int[] ball(int i)
	{
		int[] p = new int[3];
		// The tests use indices 0 and 2 as the table's x and y, as the setBall call with cue[0]
		// and cue[2] shows.
		w.getSpritePosition(i, p);
		return p;
	}

	/**
	 * The cue stroke: a press on the cue's mark (found on screen from the box that a first press
	 * leaves in cueView.thresholds), a pull of 20 px and a push 10 px past the press point: a soft
	 * shot.
	 */
	void stroke()
	{
		// The first tap makes cueView record the mark's box in thresholds, and the press point is
		// the centre of that box.
		d.tap(400, 240);
		int[] t = (int[]) Device.get(s.cueView, "thresholds");
		int x = (t[4] + t[6]) / 2, y = (t[1] + t[5]) / 2;
		d.touch(MotionEvent.ACTION_DOWN, x, y).frame();
		assertTrue("the press on the cue's mark takes the cue", s.cueView.active);
		// Screen y grows downwards, so +20 pulls the cue back and −10 pushes it through, past the
		// press point.
		d.touch(MotionEvent.ACTION_MOVE, x, y + 20).frame();
		d.touch(MotionEvent.ACTION_MOVE, x, y - 10).frame();
		d.touch(MotionEvent.ACTION_UP, x, y - 10).frame();
	}

	/** Frames until the shot is over and the next turn's cueing (or the computer's turn) begins. */
	void rest()
	{
		// Waits up to 600 frames for the balls to stop, then up to 300 for the next turn's view:
		// the cue, the pocket picker or the computer's rack view.
		until(() -> !s.inShot, 600);
		until(() -> s.parent == s.cueView || s.parent == s.pocketPicker || s.parent == s.rackView, 300);
	}

	Object topScreen()
	{
		Object stack = Device.get(e, "screens");
		// The engine's screen stack is an array with a top index, read by reflection; an empty
		// stack has index −1, as the resume test checks.
		return ((Object[]) Device.get(stack, "screens"))[(Integer) Device.get(stack, "topIndex")];
	}

	void pauseMenu()
	{
		d.tap(MENU_X, MENU_Y).frames(2);
		assertEquals("PauseMenu", topScreen().getClass().getSimpleName());
	}

	// ---- issue 4: the controls

	@Test
	public void dragAroundTheCueBallAims()
	{
		match(true, false);
		int yaw = s.camera.yaw;
		d.drag(400, 240, 440, 240, 4);
		assertNotEquals(yaw, s.camera.yaw);
		assertEquals(s.camera.yaw, w.stateB.angle);
	}

	/** Also issue 8's job: the shot by touches runs, the balls move and come to rest, the turn passes. */
	@Test
	public void cueStrokeShootsAndTheTurnPasses()
	{
		match(true, false);
		int player = w.stateB.currentPlayer;
		int[] one = ball(1);
		stroke();
		assertTrue(s.inShot);
		assertTrue(w.stateB.strength > 0);
		rest();
		assertFalse(w.table.isMoving());
		assertNotEquals("the rack is hit", one[2], ball(1)[2]);
		assertEquals("the turn passes", 1 - player, w.stateB.currentPlayer);
		assertEquals(1, w.stateB.shotCount);
		assertEquals(1, w.stateB.turnCount);
	}

	@Test
	public void shootButtonShootsWithTheBarsPower()
	{
		match(true, true);
		// prefs[18] is Easy Shoot, switched on in match; without it the Shoot button is hidden, as
		// the settings test shows.
		assertEquals(1, e.prefs[18]);
		d.drag(100, 63, 400, 63, 3); // along the power bar, to half way
		int bar = s.scrollBar.getValue();
		assertTrue(bar > 0);
		d.tap(SHOOT, Y);
		assertTrue(s.inShot);
		// The bar's value from 0 to 99 scales 25165824, which is 384 in 16.16, the full break
		// speed. The sum is done in long because 25165824 × 99 is past the int range.
		assertEquals((int) (25165824L * bar / 99), w.stateB.strength);
	}

	@Test
	public void adjustSpinMovesTheCueTip()
	{
		match(true, false);
		d.tap(SPIN, Y);
		assertEquals(3, e.viewMode);
		// In spin mode cueVel holds the cue tip's offset in x and y.
		assertEquals(15, w.turnState);
		d.drag(400, 240, 420, 220, 4);
		int y = w.stateB.cueVel.y;
		assertTrue(w.stateB.cueVel.x != 0 && y != 0);
		// A 200 px drag right asks for more than the circle allows, so x stops near its edge: |x|
		// is over 40000, x² + y² stays within 49152², and y is unchanged.
		d.drag(400, 240, 600, 240, 4);
		int x = w.stateB.cueVel.x;
		// the tip goes to the edge of its circle, three quarters of the ball's radius
		assertTrue(Math.abs(x) > 40000);
		assertTrue((long) x * x + (long) y * y <= 49152L * 49152L);
		assertEquals(y, w.stateB.cueVel.y);
		d.tap(SPIN, Y);
		assertEquals(1, e.viewMode);
		assertSame(s.cueView, s.parent);
		assertEquals(x, w.stateB.cueVel.x);
	}

	/**
	 * The ball in hand behind the head string after a foul on the break (too few balls to a rail):
	 * a soft break by touches. A drag moves the ball 8192 a pixel.
	 */
	@Test
	public void moveBallPlacesTheCueBallInHand()
	{
		match(true, false);
		stroke();
		rest();
		// flags & 6 equal to 6 is ball in hand behind the head string, the same state as
		// RulesTest's break foul.
		assertEquals(6, w.stateB.flags & 6);
		d.tap(MOVE_BALL, Y);
		assertEquals(2, e.viewMode);
		int line = -(w.table.halfLength >> 1);
		int[] cue = ball(0);
		d.drag(400, 300, 440, 300, 4);
		// At 8192 units a pixel, 40 px is 327680, so a move of over 300000 shows the drag was
		// applied nearly in full.
		assertTrue("moved sideways", ball(0)[0] > cue[0] + 300000);
		d.drag(400, 200, 400, 300, 4);
		cue = ball(0);
		assertTrue("moved back", cue[2] < line - 600000);
		d.drag(400, 300, 400, 100, 4);
		assertTrue("moved up", ball(0)[2] > cue[2]);
		// A 200 px drag up would be 1638400 units, far past the line, so the ball must stop on it.
		assertTrue("no farther than the head string", ball(0)[2] <= line);
		// the layout the rule needs: an object ball in the kitchen, in the cue ball's way
		cue = ball(0);
		// Ball 15 goes six radii to the left at the same depth, so the next 200 px drag left would
		// carry the cue ball through it.
		w.table.setBall(15, cue[0] - 6 * BallTable.RADIUS, cue[2]);
		d.drag(400, 300, 200, 300, 4);
		int[] now = ball(0), fifteen = ball(15);
		assertTrue("moved towards it", now[0] < cue[0] - 3 * BallTable.RADIUS);
		long dx = now[0] - fifteen[0], dz = now[2] - fifteen[2];
		// The cue ball moves more than three radii but stops at least two radii from the 15,
		// touching it without overlapping.
		assertTrue("kept off it", dx * dx + dz * dz >= 4L * BallTable.RADIUS * BallTable.RADIUS);
	}

	@Test
	public void overheadViewZoomsWhereTouchedAndPans()
	{
		match(true, false);
		int yaw = s.camera.yaw;
		d.tap(OVERHEAD, Y);
		assertEquals(4, e.viewMode);
		int far = s.camera.cameraOffset[2];
		d.touch(MotionEvent.ACTION_DOWN, 200, 120).frame();
		// A press in overhead view zooms in on the touched point, so focusPoint moves off zero; a
		// move then pans, and the release restores the far distance.
		assertTrue("zoomed in", s.camera.cameraOffset[2] < far);
		int[] spot = s.camera.focusPoint.clone();
		assertNotEquals(0, spot[0]);
		d.touch(MotionEvent.ACTION_MOVE, 230, 150).frame();
		assertNotEquals("panned", spot[2], s.camera.focusPoint[2]);
		d.touch(MotionEvent.ACTION_UP, 230, 150).frame();
		assertEquals(far, s.camera.cameraOffset[2]);
		d.tap(OVERHEAD, Y);
		assertEquals(1, e.viewMode);
		assertEquals(yaw, s.camera.yaw);
	}

	@Test
	public void zoomButtonAndStepBack()
	{
		match(true, false);
		d.tap(ZOOM, Y);
		assertEquals(5, e.viewMode);
		int distance = s.camera.cameraOffset[2];
		d.drag(400, 240, 400, 200, 4);
		assertNotEquals(distance, s.camera.cameraOffset[2]);
		d.tap(STEP_BACK, Y);
		assertEquals(1, e.viewMode);
		// Step back returns to the aiming view and resets the camera distance to its fixed
		// default, whatever the zoom drag set.
		assertEquals(2621440, s.camera.cameraOffset[2]);
	}

	/**
	 * The layout the rule needs: eight-ball with the groups taken and every stripe made, so that
	 * the player who shoots next (the stripes) plays the 8. A shot by touches passes the turn.
	 */
	@Test
	public void callShotPicksThePocketForTheEight()
	{
		match(true, false);
		int p = w.stateB.currentPlayer;
		// Clears the break bit, gives the shooter the solids and removes balls 9 to 15;
		// syncPositions then brings the sprites in line with the table.
		w.stateB.flags &= ~1;
		w.stateB.targetBall = (byte) (p + 1); // the shooter has the solids
		for (int b = 9; b < 16; b++)
			w.table.removeBall(b);
		w.syncPositions();
		stroke();
		rest();
		assertEquals(1 - p, w.stateB.currentPlayer);
		assertSame("the pocket picker", s.pocketPicker, s.parent);
		// trackOffsets holds each pocket's screen x and y as a pair, pocket k at 2k and 2k + 1; a
		// tap on a pocket stores the choice in currentColor.
		int[] pockets = (int[]) Device.get(s.pocketPicker, "trackOffsets");
		assertTrue("pocket 3 on the screen", pockets[6] >= 0 && pockets[6] < 800 && pockets[7] >= 0 && pockets[7] < 480);
		d.tap(pockets[6], pockets[7]); // pocket 3
		assertEquals(0, w.currentColor);
		d.tap(pockets[2], pockets[3]); // pocket 1
		assertEquals(2, w.currentColor);
		d.tap(CALL_SHOT, Y);
		assertSame(s.cueView, s.parent);
		assertEquals(2, w.currentColor);
	}

	@Test
	public void aimAidDrawsTheLines()
	{
		match(true, false);
		d.tap(AIM_AID, Y);
		assertTrue(s.aimAidActive);
		assertEquals(1, s.buttons[6].state);
		assertEquals(1, e.prefs[25]);
		d.frames(5);
		// After a few frames with the aid on, the status panel's first count shows at least one
		// line drawn.
		assertTrue(s.statusPanel.counts[0] >= 1);
	}

	/** Practice runs the whole aim aid: the lines go on past the five steps of one frame. */
	@Test
	public void aimAidLinesGrowPastOneFrameInPractice()
	{
		d = new Device().returning().start().frames(3);
		e = d.engine();
		d.tap(396, 150).tap(170, 110).tap(223, 97).frames(2).tap(719, 449); // Quick Play, the card, Practice, Rack Em
		until(() -> e.scene != null && e.gameState == 6, 100);
		s = e.scene;
		w = e.game;
		until(() -> s.parent == s.cueView, 300);
		// With the aid on and the power bar near full, stepCount must pass 5, more than one
		// frame's worth, within 30 frames.
		d.tap(AIM_AID, Y).drag(100, 63, 700, 63, 3); // the power bar, most of the way
		until(() -> w.stepCount > 5, 30);
	}

	@Test
	public void menuButtonOpensThePauseMenu()
	{
		match(true, false);
		d.tap(MENU_X, MENU_Y);
		assertEquals("PauseMenu", topScreen().getClass().getSimpleName());
		assertNotNull(e.scene);
	}

	@Test
	public void theComputerTakesItsTurn()
	{
		match(false, false);
		if (w.stateB.currentPlayer == 0) {
			stroke(); // the player broke: a soft break hands the table over
			until(() -> w.stateB.currentPlayer == 1 && !s.inShot, 600);
		}
		until(() -> s.parent == s.rackView, 300);
		int shots = w.stateB.shotCount;
		int[] cue = ball(0);
		// A larger shotCount means the computer has struck, and the cue ball's move confirms that
		// the balls were set going.
		until(() -> w.stateB.shotCount > shots, 900);
		until(() -> cue[0] != ball(0)[0] || cue[2] != ball(0)[2], 300); // the balls move
	}

	// ---- issue 3: the in-match pause menu

	@Test
	public void resumeReturnsToTheTable()
	{
		match(true, false);
		pauseMenu();
		d.tap(PM_X, RESUME).frames(2);
		assertEquals(6, e.gameState);
		assertEquals(-1, Device.get(Device.get(e, "screens"), "topIndex"));
		until(() -> s.parent == s.cueView, 150); // the turn starts again: the camera moves to the cue
	}

	@Test
	public void pauseGameSavesTheMatch()
	{
		match(true, false);
		pauseMenu();
		d.tap(PM_X, PAUSE).frames(5);
		// Pausing writes the save file, sets prefs[19] and returns to the main menu at gameState
		// 3.
		assertTrue(new File(d.activity.getFilesDir(), "vpQPSave.dat").length() > 0);
		assertEquals(1, e.prefs[19]);
		assertEquals(3, e.gameState);
		assertEquals("MainMenuScreen", topScreen().getClass().getSimpleName());
	}

	@Test
	public void resignLosesTheMatch()
	{
		match(true, false);
		int p = w.stateB.currentPlayer; // the player at the table resigns
		pauseMenu();
		d.tap(PM_X, RESIGN).frames(5);
		// The opponent of the player who resigned is given games equal to the race, and bit 3
		// marks the match over.
		assertEquals(w.stateB.raceLength, w.stateB.gamesWon[1 - p]);
		assertEquals(8, w.stateB.flags & 8);
	}

	@Test
	public void miscallHandsTheTableOver()
	{
		match(true, false);
		int p = w.stateB.currentPlayer;
		pauseMenu();
		d.tap(PM_X, MISCALL).frames(2);
		assertEquals(1 - p, w.stateB.currentPlayer);
		assertEquals(6, e.gameState);
	}

	@Test
	public void quitMatchAfterItsConfirmation()
	{
		match(true, false);
		pauseMenu();
		d.tap(PM_X, QUIT).frames(2);
		assertEquals("MessageBoxScreen", topScreen().getClass().getSimpleName());
		assertEquals(0, w.stateB.flags & 8);
		d.tap(636, 364).frames(2); // Yes
		// The human player's opponent takes the race; the Game Over box's OK then leads back to
		// the main menu with no scene.
		assertEquals(w.stateB.raceLength, w.stateB.gamesWon[1 - w.stateB.humanPlayer]);
		assertEquals(8, w.stateB.flags & 8);
		assertTrue(d.describe().contains("Game Over"));
		d.tap(394, 364); // its OK
		until(() -> e.gameState == 3 && e.scene == null, 100);
		assertEquals("MainMenuScreen", topScreen().getClass().getSimpleName());
	}

	@Test
	public void settingsFromThePauseMenu()
	{
		match(true, false);
		assertFalse(s.buttons[7].visible);
		pauseMenu();
		d.tap(PM_X, SETTINGS).frames(2);
		assertEquals("GameSettingsScreen", topScreen().getClass().getSimpleName());
		d.tap(246, 84).tap(60, 448).frames(2); // Easy Shoot's arrow, Back
		assertEquals(1, e.prefs[18]);
		assertEquals(6, e.gameState);
		assertTrue("the Shoot button", s.buttons[7].visible);
	}
}
