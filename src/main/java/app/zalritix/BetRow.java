/*
 * A mutable holder with no behaviour: only owner is final, so the panels, button, opponent and
 * offer stay null until other code assigns them.
 */
package app.zalritix;

import app.codec.Opponent;
import app.menu.ClickableButton;
import app.menu.TextPanel;

/**
 * Holds one bet-board row's panels, button, Opponent and BetOffer, tied to the owning ZalriTix.
 */
final class BetRow {
	TextPanel nameLabel;

	TextPanel ratingLabel;

	TextPanel betLabel;

	TextPanel spotLabel;

	ClickableButton picture;

	Opponent opponent;

	BetOffer offer;

	final ZalriTix owner;

	BetRow(ZalriTix board) {
		owner = board;
	}
}
