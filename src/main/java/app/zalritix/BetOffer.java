/*
 * Holds no logic: other code fills the four int fields after construction, and only the owner is
 * fixed when the offer is made.
 */
package app.zalritix;

/**
 * One bet-board offer: the stake, the opponent's index and the spot each way, tied to the owning
 * ZalriTix.
 */
final class BetOffer {
	int bet;

	int getSpot;

	int giveSpot;

	int opponentIndex;

	final ZalriTix owner;

	BetOffer(ZalriTix board) {
		owner = board;
	}
}
