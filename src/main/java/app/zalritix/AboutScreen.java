/*
 * Shows a version string in its text panel on code 272 and closes on a 273 notification 0 from
 * control 3; every other message goes to MenuScreen.
 */
package app.zalritix;

import app.menu.MenuScreen;
import app.menu.TextPanel;

public final class AboutScreen extends MenuScreen {
	TextPanel ui;

	@Override
	public final void forwardToParent(int code, int data, int extra) {
		int controlId = data & 0xffff;
		int notifyCode = data >> 16 & 0xffff;
		switch (code) {
		default:
			super.forwardToParent(code, data, extra);
			break;
		case 272: {
			ui.setText("Version 2.33");
			break;
		}
		case 273: {
			if (notifyCode != 0 || controlId != 3) {
				super.forwardToParent(code, data, extra);
				return;
			}
			super.setDone();
			break;
		}
		}
	}
}
