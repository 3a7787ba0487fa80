package app.zalritix;

import app.codec.Opponent;
import app.menu.ClickableButton;
import app.menu.TextPanel;

/**
 * Holds one item's panels, button, Opponent and ScrollState, tied to the owning ZalriTix.
 */
final class ViewHolder {
	TextPanel pressed;

	TextPanel hover;

	TextPanel normal;

	TextPanel disabled;

	ClickableButton label;

	Opponent image;

	ScrollState cursor;

	final ZalriTix owner;

	ViewHolder(ZalriTix board) {
		owner = board;
	}
}
