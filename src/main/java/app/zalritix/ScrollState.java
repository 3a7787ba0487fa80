package app.zalritix;

/**
 * Four edge coordinates tied to the owning ZalriTix.
 */
final class ScrollState {
	int left;

	int top;

	int right;

	int bottom;

	final ZalriTix owner;

	ScrollState(ZalriTix board) {
		owner = board;
	}
}
