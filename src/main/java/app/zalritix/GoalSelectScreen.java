/*
 * Lets the player pick a match target from a vertical pager of image cards and writes it to the
 * setup screen: points in steps of 25 when setupScreen.gameMode is 5, otherwise a game count from
 * 1 to 7. Code 272 builds the pages and scrolls to the current value, and a selection stores the
 * value and calls setPending.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.render.GlRenderer;
import app.render.TextureImage;

public final class GoalSelectScreen extends MenuScreen {
	Pager ui;

	int mode = 0;

	TextureImage glow;

	public PoolGame game;

	public GameSetupScreen setupScreen;

	/**
	 * Each page shows an image named from the value and suffix, such as 50Points.tga, framed by
	 * padding on every side (28 at fontScale 1).
	 */
	private void addGoalPage(int value) {
		String suffix;
		switch (mode) {
		case 0:
			suffix = new String("Games");
			break;
		case 1:
			suffix = new String("Points");
			break;
		default:
			suffix = new String("Games");
			break;
		}
		int padding = (int) (28.800001f * canvas.fontScale);
		int width = (int) (273.6f * canvas.fontScale);
		int height = (int) (316.80002f * canvas.fontScale);

		String image = new String("" + value + suffix + ".tga");
		int pageId = ui.addPage(value, width + padding * 2, height + padding * 2,
				GlRenderer.packColor(0xff, 0xff, 0xff, 0xff),
				GlRenderer.packColor(0, 0, 0, 0), null, glow);
		ui.addLabelItem(pageId, padding, padding, width, height, image, image, "ui", "res.xmf");
	}

	@Override
	public final void forwardToParent(int code, int data, int extra) {
		int controlId = 0xffff & data;
		int notifyCode = data >> 16 & 0xffff;
		switch (code) {
		default:
			super.forwardToParent(code, data, extra);
			break;
		case 272: {
			glow = canvas.getTexture("Glow.tga", "ui", "res.xmf");
			ui.horizontal = false;
			
			if (setupScreen.gameMode == 5) {
				mode = 1;
			} else {
				mode = 0;
			}
			if (mode == 0) {
				addGoalPage(1);
				addGoalPage(2);
				addGoalPage(3);
				addGoalPage(4);
				addGoalPage(5);
				addGoalPage(6);
				addGoalPage(7);
			} else if (mode == 1) {
				addGoalPage(25);
				addGoalPage(50);
				addGoalPage(75);
				addGoalPage(100);
				addGoalPage(125);
				addGoalPage(150);
				addGoalPage(175);
				addGoalPage(200);
				addGoalPage(225);
				addGoalPage(250);
				addGoalPage(275);
				addGoalPage(300);
			}
			if (setupScreen.gameMode == 5) {
				// Pages run in ascending order, so a pointCount of 75 scrolls to page 2, as does a
				// gameCount of 3.
				ui.scrollToPage(setupScreen.pointCount / 25 - 1);
				break;
			}
			ui.scrollToPage(setupScreen.gameCount - 1);
			break;
		}
		case 273: {
			if (notifyCode == 1 && controlId == 4) {
				int selected = ui.getSelectedIndex();
				if (selected == -1) {
					break;
				}
				int pageId = ui.getPageId(selected);
				if (setupScreen.gameMode == 5) {
					// Maps the index back to a value: page 3 gives 100 points or 4 games.
					setupScreen.pointCount = (selected + 1) * 25;
				} else {
					setupScreen.gameCount = selected + 1;
				}
				super.setPending();
				break;
			}
			if (notifyCode == 0 && controlId == 5) {
				super.setDone();
				break;
			}
			// Notification 2 on the pager is consumed; other unmatched 273 messages go to
			// MenuScreen.
			if (notifyCode != 2 || controlId != 4) {
				super.forwardToParent(code, data, extra);
				return;
			}
			break;
		}
		}
	}

	@Override
	public final boolean deactivate() {
		// The glow texture reference is cleared only when tryRemove succeeds.
		if (glow != null && glow.tryRemove()) {
			glow = null;
		}
		return super.deactivate();
	}
}
