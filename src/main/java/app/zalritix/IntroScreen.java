/*
 * Menu screen that swallows code 272 and a 273 notification 0 from control 5, passing every other
 * message to MenuScreen.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.MenuScreen;
import app.menu.TextPanel;

public final class IntroScreen extends MenuScreen {
	TextPanel ui;

	int mode;

	public PoolGame game;

	@Override
	public final void forwardToParent(int code, int data, int extra) {
		int controlId = data & 0xffff;
		int notifyCode = data >> 16 & 0xffff;
		switch (code) {
		default:
			super.forwardToParent(code, data, extra);
			break;
		case 272: {
			break;
		}
		case 273: {
			if (notifyCode != 0 || controlId != 5) {
				super.forwardToParent(code, data, extra);
				return;
			}
			break;
		}
		}
	}
}
