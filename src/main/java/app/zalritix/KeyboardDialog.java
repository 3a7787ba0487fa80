/*
 * Builds an on-screen keyboard screen from menu widgets and turns clicks on its keys into a byte
 * string of at most 48 characters, which it then hands to a listener. buildUi creates every widget
 * and caches them by id. Message 0x110 runs init, which starts the clock, counts any preset text
 * and fills the key table that maps widget ids to unshifted and shifted characters. Message 0x111
 * clicks then edit the shared buffer and length, while shift, caps lock and upperCase decide which
 * character a key types. Done accepts at once, asks for confirmation through a message box whose
 * answer comes back as message 0x319, or refuses empty text; closing also hands the text over, but
 * marked with keyboardResult 1. buildUi must succeed before init or showCloseButton runs, because
 * both use cached widgets.
 */
package app.zalritix;

import app.archive.Stopwatch;
import app.codec.PoolGame;
import app.menu.Button;
import app.menu.ClickableButton;
import app.menu.MenuScreen;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

/**
 * The cached key fields are filled only by buildUi, and only after every widget attached. The
 * buffer, length and case flags are the state that every click branch reads and writes. keys holds
 * the id-to-character table that init fills.
 */
public final class KeyboardDialog extends MenuScreen {
	// Key button references, looked up by widget id
	Button keyF;     // F key (id 65)
	Button keyD;     // D key (id 64)
	Button keyA;     // A key (id 62)
	Button keyS;     // S key (id 63)
	Button keyP;     // P key (id 61)
	Button keyO;     // O key (id 60)
	Button keyI;     // I key (id 59)
	Button keyU;     // U key (id 58)
	Button keyT;     // T key (id 56)
	Button keyY;     // Y key (id 57)
	Button keyR;     // R key (id 55)
	Button keyQ;     // Q key (id 52)
	Button keyE;     // E key (id 54)
	Button keyW;     // W key (id 53)
	Button key0;     // 0 key (id 50)
	Button key8;     // 8 key (id 48)
	Button key9;     // 9 key (id 49)
	Button key7;     // 7 key (id 47)
	Button key6;     // 6 key (id 46)
	Button key5;     // 5 key (id 45)
	Button key3;     // 3 key (id 43)
	Button key4;     // 4 key (id 44)
	Button key1;     // 1 key (id 3)
	Button key2;     // 2 key (id 42)
	TextPanel entryField;  // Text entry field (id 93)
	TextPanel displayField; // Typed text display (id 94)
	Button doneButton;   // Done (id 92)
	Button underscoreKey; // Underscore (id 88)
	Button spaceKey;     // Space bar (id 90)
	Button atKey;        // At sign (id 89)
	Button keyZ;     // Z key (id 71)
	Button backButton;   // Backspace (id 85)
	Button shiftButton;  // Shift (id 86)
	Button keyM;     // M key (id 77)
	Button keyN;     // N key (id 76)
	Button keyB;     // B key (id 75)
	Button keyV;     // V key (id 74)
	Button keyC;     // C key (id 73)
	Button keyX;     // X key (id 72)
	Button keyL;     // L key (id 70)
	Button keyJ;     // J key (id 68)
	Button keyK;     // K key (id 69)
	Button keyH;     // H key (id 67)
	Button keyG;     // G key (id 66)
	Button closeButton;  // Close button (id 99)
	/** Total number of keyboard keys. */
	int keyCount;
	/** Pending action after message box (0=none, 1=confirm done). */
	int pendingAction;
	Button periodKey;    // Period (id 91)

	/**
	 * Capacity is 60. init allocates entries 0 to 49 and fills entries 0 to 43. findKey and
	 * refreshLabels read only the first keyCount entries, so an id counts as a typing key only if
	 * it sits in that prefix. Before init, keyCount is 0 and both loops do nothing.
	 */
	TextBuffer[] keys = new TextBuffer[60];

	/**
	 * Writes only slot 0 of each char array, so typing a key always uses exactly one character.
	 * The button label, by contrast, is built from the whole array in refreshLabels.
	 */
	private static void setKeyChars(TextBuffer key, int index, char label, char text) {
		key.index = index;
		key.labelChars[0] = label;
		key.textChars[0] = text;
	}

	/** Text input buffer (256 bytes max). */
	byte[] buffer = new byte[256];
	/** Maximum input length. */
	int maxLength = 48;
	/** Current input length (0-48). */
	int length = 0;

	/** Dialog result (0=accepted, 1=cancelled/default). */
	int result = 1;
	/** Last pressed key. */
	TextBuffer pressedKey = null;
	/** Time of the last shift tap. */
	int lastClickTime = 0;
	/** Time of the last key press. */
	int pressTime = 0;
	/** Double-tap threshold. */
	int doubleTapInterval = 250;
	/** Verify mode — show confirmation message box before returning. */
	boolean verifyMode = false;
	/** Require non-empty text before accepting Done. */
	boolean requireText = false;
	/** Whether the close button stays shown. */
	boolean closeButtonShown = false;
	/** Upper-case mode active. */
	boolean upperCase = false;
	/** Caps lock active (shift tapped twice). */
	boolean capsLock = false;
	/** Backspace pending — delete on next key event. */
	boolean pendingBackspace = false;
	int lastCode = 0;
	/** Click timer stopwatch. */
	Stopwatch clock = null;
	/** Receives the entered text. */
	public PoolGame listener = null;

	/**
	 * Puts the dialog in its idle state: an empty zero-filled buffer, a 48-byte limit, result 1,
	 * lower case, no clock and no listener. The clock is created only by init, so the shift and
	 * typing branches, which read clock.elapsed, need init to have run first.
	 */
	public KeyboardDialog() {
		// Initialize input buffer to zero
		for (int i = 0; i < 256; i++) {
			buffer[i] = 0;
		}
		// A limit of 48 leaves room in the 256-byte buffer for the zero byte written after the
		// last character, which the append path stores at buffer[length + 1].
		maxLength = 48;
		length = 0;
		// result starts at 1, so a dialog that ends without an accepted Done reports 1. Only the
		// two accept paths set it to 0.
		result = 1;
		pressedKey = null;
		lastClickTime = 0;
		pressTime = 0;
		doubleTapInterval = 250;
		verifyMode = false;
		requireText = false;
		closeButtonShown = false;
		upperCase = false;
		capsLock = false;
		pendingBackspace = false;
		lastCode = 0;
		clock = null;
		listener = null;
	}

	/** Find a key definition by widget ID (index field). Searches the keys
	 *  array by TextBuffer.index value. Returns null if not found. */
	private TextBuffer findKey(int code) {
		// Linear scan over at most 44 entries; the table ids are all distinct, so at most one
		// entry can match. Returns null for ids outside the table, such as 93 and 94 for the text
		// panels; ids 96 and 99 are handled by their own branches before findKey is reached.
		for (int i = 0; i < keyCount; i++) {
			if (code == keys[i].index) return keys[i];
		}
		return null;
	}

	/** Refresh key button labels based on shift state. Updates all key
	 *  buttons to show either labelChars (shifted) or textChars (normal). */
	private void refreshLabels() {
		// Called after every shift change, when backspace or clear empties the text, after a
		// one-shot shift has been used, and at the end of init. Each call touches up to keyCount
		// buttons.
		for (int i = 0; i < keyCount; i++) {
			TextBuffer key = keys[i];
			// Looks the button up by the same id that buildUi passed to attachTo, and the null
			// check skips ids with no widget. The cast relies on every table id having been
			// attached as a Button, which holds for the ids built in buildUi.
			Button button = (Button) findChildById(key.index);
			if (button != null) {
				// upperCase picks the shifted array: id 42 shows '#' when true and '2' when false.
				// Entries for ids 86, 85 and 92 hold '\0' in slot 0, so the shift, backspace and
				// done buttons get whatever text those arrays form.
				if (upperCase) {
					button.setText(new String(key.labelChars));
				} else {
					button.setText(new String(key.textChars));
				}
			}
		}
	}

	/** Update the display field with current input buffer contents. */
	private void updateDisplay() {
		// Decodes only the first length bytes with the platform default charset, so the zero tail
		// never reaches the screen. For example, a buffer holding 'a','b',0 with length 2 shows
		// "ab". displayField must have been cached by a successful buildUi.
		String text = new String(buffer, 0, length);
		displayField.setText(text);
	}

	/** Clear all input text. Flushes pending backspace first. */
	private boolean clearText() {
		flushPendingBackspace();
		// Zeroes all 256 bytes rather than just the first length bytes, so the buffer is fully
		// blank and a later init that counts up to the first zero byte finds length 0.
		for (int i = 0; i < 256; i++) {
			buffer[i] = 0;
		}
		length = 0;
		return true;
	}

	/** Flush pending backspace character (delete on next key event).
	 *  Removes one character from buffer if pendingBackspace is set. */
	private void flushPendingBackspace() {
		// A deferred delete removes the last character the next time a typing key, backspace, done
		// or clear is handled; with length 0 only the flag is dropped. For example, "abc" with
		// length 3 becomes "ab" with length 2, and buffer[2] is zeroed.
		if (pendingBackspace) {
			pendingBackspace = false;
			if (length != 0) {
				buffer[--length] = 0;
				if (length < 0) length = 0;
			}
		}
	}

	/**
	 * Runs on message 0x110. Each call creates a fresh Stopwatch and a fresh key table, so the
	 * shift timing and the table both start over. The click branches that read the clock depend on
	 * this method having run.
	 */
	private void init() {
		clock = new Stopwatch();
		clock.start();
		clock.lap();

		// Count the preset text to get the current length
		length = 0;
		// Counts bytes up to the first zero, so text written into buffer before init becomes the
		// starting input; the buffer must hold a zero byte within its 256 bytes for this count to
		// stop. A preset longer than 48 keeps its full length, and typing adds nothing until
		// backspace brings length below maxLength.
		while (buffer[length] != 0) {
			length++;
		}

		// If empty buffer, set upper case mode
		if (length == 0) {
			// Empty input starts in upper case so that the first letter typed is a capital. The
			// typing path drops back to lower case after that one character unless caps lock is
			// on. Non-empty preset text keeps whatever upperCase already was.
			upperCase = true;
		}

		// Hide the close button unless it was enabled
		if (!closeButtonShown) {
			// Visibility 0 hides the close key; showCloseButton uses 5 to show it. If it ran
			// before init, the flag keeps the key shown.
			closeButton.setVisibility(0);
		}

		// Allocate key definitions
		for (int i = 0; i < 50; i++) {
			// Each call replaces the whole table with new TextBuffer objects bound to this dialog,
			// so nothing from an earlier init survives.
			keys[i] = new TextBuffer(this);
		}
		keys[0].index = 50;
		keys[0].labelChars[0] = ')';
		keys[0].textChars[0] = '!';
		// Each entry pairs a widget id with a shifted character (labelChars) and an unshifted one
		// (textChars). The digit row maps ids 50, 3 and 42 to 49 onto the symbols shown with
		// shift, for example id 43 gives '$' with shift and '3' without.
		setKeyChars(keys[0], 50, ')', '0');
		setKeyChars(keys[1], 3, '!', '1');
		setKeyChars(keys[2], 42, '#', '2');
		setKeyChars(keys[3], 43, '$', '3');
		setKeyChars(keys[4], 44, '%', '4');
		setKeyChars(keys[5], 45, '&', '5');
		setKeyChars(keys[6], 46, '+', '6');
		setKeyChars(keys[7], 47, '\'', '7');
		setKeyChars(keys[8], 48, '*', '8');
		setKeyChars(keys[9], 49, '(', '9');
		setKeyChars(keys[10], 52, 'Q', 'q');
		setKeyChars(keys[11], 53, 'W', 'w');
		setKeyChars(keys[12], 54, 'E', 'e');
		setKeyChars(keys[13], 55, 'R', 'r');
		setKeyChars(keys[14], 56, 'T', 't');
		setKeyChars(keys[15], 57, 'Y', 'y');
		setKeyChars(keys[16], 58, 'U', 'u');
		setKeyChars(keys[17], 59, 'I', 'i');
		setKeyChars(keys[18], 60, 'O', 'o');
		setKeyChars(keys[19], 61, 'P', 'p');
		// The letter rows map ids 52 to 77 to an upper-case label and lower-case text, in the same
		// order in which buildUi lays out the Q, A and Z rows.
		setKeyChars(keys[20], 62, 'A', 'a');
		setKeyChars(keys[21], 63, 'S', 's');
		setKeyChars(keys[22], 64, 'D', 'd');
		setKeyChars(keys[23], 65, 'F', 'f');
		setKeyChars(keys[24], 66, 'G', 'g');
		setKeyChars(keys[25], 67, 'H', 'h');
		setKeyChars(keys[26], 68, 'J', 'j');
		setKeyChars(keys[27], 69, 'K', 'k');
		setKeyChars(keys[28], 70, 'L', 'l');
		setKeyChars(keys[29], 71, 'Z', 'z');
		setKeyChars(keys[30], 72, 'X', 'x');
		setKeyChars(keys[31], 73, 'C', 'c');
		setKeyChars(keys[32], 74, 'V', 'v');
		setKeyChars(keys[33], 75, 'B', 'b');
		setKeyChars(keys[34], 76, 'N', 'n');
		setKeyChars(keys[35], 77, 'M', 'm');
		// Dash, underscore, at sign, period and space type the same character in either case.
		// Pressing one while upperCase is on and caps lock is off still clears upperCase, exactly
		// as a letter would.
		setKeyChars(keys[36], 87, '-', '-');
		setKeyChars(keys[37], 88, '_', '_');
		setKeyChars(keys[38], 89, '@', '@');
		setKeyChars(keys[39], 91, '.', '.');
		setKeyChars(keys[40], 90, ' ', ' ');
		// Shift, backspace and done carry '\0', which the typing path treats as no character. They
		// are listed so that refreshLabels also sets their button text. The click handler catches
		// ids 86, 85 and 92 before findKey is ever asked about them.
		setKeyChars(keys[41], 86, '\0', '\0');
		setKeyChars(keys[42], 85, '\0', '\0');
		setKeyChars(keys[43], 92, '\0', '\0');
		// keyCount bounds both findKey and refreshLabels. An entry added past index 43 is ignored
		// unless this count grows with it.
		keyCount = 44;

		// Labels are refreshed after keyCount is set so that the buttons show the case chosen
		// above. The display then shows any preset text.
		refreshLabels();
		updateDisplay();
	}

	@Override
	public final void forwardToParent(int message, int param, int extra) {
		// param carries the widget id in its low 16 bits and modifiers in its high 16. For
		// example, 0x00010056 gives keyCode 0x56 (86, shift) and modifiers 1, so no key branch
		// runs, since every branch requires modifiers 0.
		int keyCode = param & 0xFFFF;
		int modifiers = (param >>> 16) & 0xFFFF;

		switch (message) {
		// This must arrive only after buildUi returned true. init dereferences closeButton and
		// displayField, which are null otherwise.
		case 0x110: // init
			init();
			return;
		// The click branches match the ids from buildUi: 0x56 is 86 (shift), 0x55 is 85
		// (backspace), 0x5c is 92 (done), 0x60 is 96 (the clear picture) and 99 is the X key.
		// Branches that return skip super.forwardToParent; a typing key breaks out and still
		// forwards the message.
		case 0x111: // on click
			if (modifiers == 0 && keyCode == 0x56) {
				// Shift key: a second tap within the interval turns caps lock on
				int curTime = clock.elapsed();
				if (capsLock) {
					capsLock = false;
					upperCase = false;
				} else if (lastClickTime != 0 && curTime - lastClickTime < doubleTapInterval) {
					capsLock = true;
					upperCase = true;
					// pressed 1 keeps the shift button drawn down while caps lock holds. The
					// typing path rewrites this flag on every character key.
					shiftButton.pressed = 1;
				} else {
					// Single tap = toggle shift
					upperCase = !upperCase;
				}
				// Every tap records its time, including the one that ends caps lock. A tap soon
				// after caps lock is turned off therefore turns it on again: off at 1300, then a
				// tap at 1400 gives 100 < 250.
				lastClickTime = curTime;
				refreshLabels();
				return;
			}
			if (modifiers == 0 && keyCode == 0x55) {
				// Backspace — delete one char
				flushPendingBackspace();
				// Guarding the decrement keeps length at 0 on empty input, and the zero write then
				// lands on buffer[0] in either case. For example, "ab" becomes "a" with buffer[1]
				// zeroed.
				if (length > 0) {
					length--;
				}
				buffer[length] = 0;
				// Once the text is empty, the keyboard returns to upper case, the same rule init
				// applies to empty input, and the labels are redrawn to match.
				if (buffer[0] == 0) {
					upperCase = true;
					refreshLabels();
				}
				updateDisplay();
				return;
			}
			if (modifiers == 0 && keyCode == 0x5c) {
				// Done key
				flushPendingBackspace();
				// With requireText set, empty input only opens a message box of type 1 titled
				// Empty, and the dialog stays open with no hand-over. pendingAction 0 makes any
				// later 0x319 reply do nothing in the switch below.
				if (requireText && buffer[0] == 0) {
					MessageBoxScreen messageWidget = new MessageBoxScreen();
					messageWidget.showDialog(canvas);
					// The message box is shown on this screen's canvas and opened on its stack.
					// The Empty and Verify boxes differ only in title, text and the type argument,
					// 1 or 2.
					messageWidget.open(stack, "Empty",
						"Please ensure that you have typed something in before hitting Done.",
						1);
					pendingAction = 0; // NONE
					return;
				}
				// Without verify mode, Done accepts at once. result 0 and setPending happen even
				// when no listener is set, in which case the text simply goes nowhere.
				if (!verifyMode) {
					// Direct accept
					if (listener != null) {
						// This copies all 0x100 bytes of the buffer, including the zero tail, so
						// listener.scratchBytes must hold at least 256 bytes. statusText
						// carries only the first length bytes.
						System.arraycopy(buffer, 0, listener.scratchBytes, 0, 0x100);
						// keyboardResult 0 marks acceptance for the listener. The close branch
						// writes 1 into the same field.
						listener.keyboardResult = 0;
						listener.statusText = new String(buffer, 0, length);
					}
					result = 0;
					super.setPending();
					return;
				}
				// Verify: show confirmation
				String displayText = new String(buffer, 0, length);
				MessageBoxScreen messageWidget = new MessageBoxScreen();
				messageWidget.showDialog(canvas);
				messageWidget.open(stack, "Verify",
					"Is the following text correct?\n\n" + displayText,
					2);
				// pendingAction stays 1 after the reply is handled. Only the Empty path shown here
				// sets it back to 0.
				pendingAction = 1; // CONFIRM_DONE
				return;
			}
			if (modifiers == 0 && keyCode == 0x60) {
				// Clear key: clear all
				clearText();
				upperCase = true;
				refreshLabels();
				updateDisplay();
				return;
			}
			// Id 99 is the X key cached as closeButton. Closing still hands the current text and
			// bytes to the listener, but with keyboardResult 1 and setDone instead of setPending.
			if (modifiers == 0 && keyCode == 99) { // close/cancel
				if (listener != null) {
					System.arraycopy(buffer, 0, listener.scratchBytes, 0, 0x100);
					listener.statusText = new String(buffer, 0, length);
					listener.keyboardResult = 1;
				}
				// result 1 together with setDone marks the close path, in contrast to result 0 and
				// setPending on accept. The listener fields are filled in either case.
				result = 1;
				super.setDone();
				return;
			}
			if (modifiers == 0) {
				// Ids missing from the key table, such as the text panels 93 and 94, leave
				// textBuffer null and only reach super.forwardToParent.
				TextBuffer textBuffer = findKey(keyCode);
				if (textBuffer != null) {
					findChildById(textBuffer.index);
					pressedKey = textBuffer;
					pressTime = clock.elapsed();
					char ch;
					// upperCase chooses between the two table characters. For example, id 62 types
					// 'A' when true and 'a' when false.
					if (upperCase) {
						ch = textBuffer.labelChars[0];
					} else {
						ch = textBuffer.textChars[0];
					}

					// The shift button's pressed flag follows caps lock on every character key, so
					// a one-shot shift does not leave the button drawn as held.
					if (capsLock) {
						shiftButton.pressed = 1;
					} else {
						shiftButton.pressed = 0;
					}

					// A '\0' character types nothing and leaves the case state untouched; only the
					// display refresh below still runs.
					boolean cleared = ch == '\0';
					if (!cleared) {
						flushPendingBackspace();
						// maxLength check
						if (length + 1 <= maxLength) {
							buffer[length] = (byte) ch;
							buffer[length + 1] = 0;
							length++;
						}
						// A single shift covers exactly one character: upperCase then drops back
						// to false and the labels are redrawn. With caps lock on, upper case
						// stays.
						if (upperCase && !capsLock && !cleared) {
							// reset shift state
							capsLock = false;
							upperCase = false;
							refreshLabels();
						}
					}
					// Refreshes the display even when nothing was appended, so the field matches
					// buffer and length after each character key.
					updateDisplay();
				}
			}
			break;
		// Answer from a message box. Only a reply whose low 16 bits equal this screen's commandId
		// is examined, and only pendingAction 1 with extra 1 accepts, doing the same hand-over as
		// a direct Done. Any other extra leaves the dialog open with its text intact.
		case 0x319:
			if (keyCode == commandId) {
				switch (pendingAction) {
				case 1: // confirm_done
					if (extra == 1) {
						if (listener != null) {
							System.arraycopy(buffer, 0, listener.scratchBytes, 0, 0x100);
							listener.keyboardResult = 0;
							listener.statusText = new String(buffer, 0, length);
						}
						result = 0;
						super.setPending();
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		// Reached by character keys, by unmatched clicks, by 0x319 and by every other message.
		// Branches that fully handled a button returned earlier and are not passed on.
		super.forwardToParent(message, param, extra);
	}

	/**
	 * Attaches the dialog to the renderer and then builds each key in turn, with each attach
	 * nested inside the success of the one before. The first failure stops construction and
	 * returns false with no cached field set. The returned value is the last attach result, true
	 * only when every widget attached and the id lookups ran.
	 */
	public final boolean buildUi(GlRenderer gl) {
		// rect and colors are shared by every widget. Each block rewrites all four sides and all
		// five palette entries just before its own attachTo and setPalette calls.
		Rect rect = new Rect();
		int[] colors = new int[5];

		rect.left = 0;
		// The dialog spans 0 to 0x10000 on both axes, and every key rectangle below lies inside
		// that range. For example, key "2" spans 7808 to 13504 across and 19285 to 27818 down.
		rect.right = 0x10000;
		rect.top = 0;
		rect.bottom = 0x10000;
		boolean ok = attachTo(gl, null, rect, "Dialog", 0, 268435456, 0, 1, 0);

		if (ok) {
			// The dialog uses the KeyUX.tga image and the Arial10B icon, both looked up by name in
			// the ui group of res.xmf, as every widget below does.
			setAccentColor(-1);
			setBorderColor(-2894893);
			setTextColor(-16777216);
			colors[0] = -1;
			colors[1] = -2039584;
			colors[2] = -2894893;
			colors[3] = -8421505;
			colors[4] = -12632257;
			setPalette(colors);
			setImageByName("KeyUX.tga", "ui", "res.xmf");
			setIconByName("Arial10B", "ui", "res.xmf");

			// Key "2"
			rect.left = 7808; rect.right = 13504; rect.top = 19285; rect.bottom = 27818;
			Widget button2 = new Button();
			// The eighth attachTo argument is the widget id that findChildById, the key table and
			// the click branches all use. Key "1" uses id 3, which matches its table entry in init
			// and the key1 lookup.
			ok = button2.attachTo(gl, this, rect, "2", 5, 268537728, 32, 42, 0);
			if (ok) {
				button2.setAccentColor(-1);
				button2.setBorderColor(-3114856);
				button2.setTextColor(-16777216);
				colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
				button2.setPalette(colors);
				button2.setImageByName("keyboard-button.tga", "ui", "res.xmf");
				button2.setIconByName("Trajan Pro32", "ui", "res.xmf");

				// Key "1"
				rect.left = 1472; rect.right = 7232; rect.top = 19285; rect.bottom = 27818;
				Widget button1 = new Button();
				ok = button1.attachTo(gl, this, rect, "1", 5, 268537728, 32, 3, 0);
				if (ok) {
					button1.setAccentColor(-1);
					button1.setBorderColor(-3114856);
					button1.setTextColor(-16777216);
					colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
					button1.setPalette(colors);
					button1.setImageByName("keyboard-button.tga", "ui", "res.xmf");
					button1.setIconByName("Trajan Pro32", "ui", "res.xmf");

					// Key "3"
					rect.left = 14080; rect.right = 19776; rect.top = 19285; rect.bottom = 27818;
					Widget button3 = new Button();
					ok = button3.attachTo(gl, this, rect, "3", 5, 268537728, 32, 43, 0);
					if (ok) {
						button3.setAccentColor(-1);
						button3.setBorderColor(-3114856);
						button3.setTextColor(-16777216);
						colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
						button3.setPalette(colors);
						button3.setImageByName("keyboard-button.tga", "ui", "res.xmf");
						button3.setIconByName("Trajan Pro32", "ui", "res.xmf");

						// Key "4"
						rect.left = 20352; rect.right = 26048; rect.top = 19285; rect.bottom = 27818;
						Widget button4 = new Button();
						ok = button4.attachTo(gl, this, rect, "4", 5, 268537728, 32, 44, 0);
						if (ok) {
							button4.setAccentColor(-1);
							button4.setBorderColor(-3114856);
							button4.setTextColor(-16777216);
							colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
							button4.setPalette(colors);
							button4.setImageByName("keyboard-button.tga", "ui", "res.xmf");
							button4.setIconByName("Trajan Pro32", "ui", "res.xmf");

							// Key "5"
							rect.left = 26624; rect.right = 32384; rect.top = 19285; rect.bottom = 27818;
							Widget button5 = new Button();
							ok = button5.attachTo(gl, this, rect, "5", 5, 268537728, 32, 45, 0);
							if (ok) {
								button5.setAccentColor(-1);
								button5.setBorderColor(-3114856);
								button5.setTextColor(-16777216);
								colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
								button5.setPalette(colors);
								button5.setImageByName("keyboard-button.tga", "ui", "res.xmf");
								button5.setIconByName("Trajan Pro32", "ui", "res.xmf");

								// Key "6"
								rect.left = 32896; rect.right = 38656; rect.top = 19285; rect.bottom = 27818;
								Widget button6 = new Button();
								ok = button6.attachTo(gl, this, rect, "6", 5, 268537728, 32, 46, 0);
								if (ok) {
									button6.setAccentColor(-1);
									button6.setBorderColor(-3114856);
									button6.setTextColor(-16777216);
									colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
									button6.setPalette(colors);
									button6.setImageByName("keyboard-button.tga", "ui", "res.xmf");
									button6.setIconByName("Trajan Pro32", "ui", "res.xmf");

									// Key "7"
									rect.left = 39168; rect.right = 44928; rect.top = 19285; rect.bottom = 27818;
									Widget button7 = new Button();
									ok = button7.attachTo(gl, this, rect, "7", 5, 268537728, 32, 47, 0);
									if (ok) {
										button7.setAccentColor(-1);
										button7.setBorderColor(-3114856);
										button7.setTextColor(-16777216);
										colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
										button7.setPalette(colors);
										button7.setImageByName("keyboard-button.tga", "ui", "res.xmf");
										button7.setIconByName("Trajan Pro32", "ui", "res.xmf");

										// Key "8"
										rect.left = 45440; rect.right = 51200; rect.top = 19285; rect.bottom = 27818;
										Widget button8 = new Button();
										ok = button8.attachTo(gl, this, rect, "8", 5, 268537728, 32, 48, 0);
										if (ok) {
											button8.setAccentColor(-1);
											button8.setBorderColor(-3114856);
											button8.setTextColor(-16777216);
											colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
											button8.setPalette(colors);
											button8.setImageByName("keyboard-button.tga", "ui", "res.xmf");
											button8.setIconByName("Trajan Pro32", "ui", "res.xmf");

											// Key "9"
											rect.left = 51776; rect.right = 57472; rect.top = 19285; rect.bottom = 27818;
											Widget button9 = new Button();
											ok = button9.attachTo(gl, this, rect, "9", 5, 268537728, 32, 49, 0);
											if (ok) {
												button9.setAccentColor(-1);
												button9.setBorderColor(-3114856);
												button9.setTextColor(-16777216);
												colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
												button9.setPalette(colors);
												button9.setImageByName("keyboard-button.tga", "ui", "res.xmf");
												button9.setIconByName("Trajan Pro32", "ui", "res.xmf");

												// Key "0"
												rect.left = 58048; rect.right = 63744; rect.top = 19285; rect.bottom = 27818;
												Widget button0 = new Button();
												ok = button0.attachTo(gl, this, rect, "0", 5, 268537728, 32, 50, 0);
												if (ok) {
													button0.setAccentColor(-1);
													button0.setBorderColor(-3114856);
													button0.setTextColor(-16777216);
													colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
													button0.setPalette(colors);
													button0.setImageByName("keyboard-button.tga", "ui", "res.xmf");
													button0.setIconByName("Trajan Pro32", "ui", "res.xmf");

													// Key "W"
													rect.left = 7808; rect.right = 13504; rect.top = 28672; rect.bottom = 37290;
													// The Q row starts one band lower, at top 28672, and
													// reuses the digit row's left edges, so Q sits under
													// 1 and W under 2.
													Widget buttonW = new Button();
													ok = buttonW.attachTo(gl, this, rect, "W", 5, 268537728, 32, 53, 0);
													if (ok) {
														buttonW.setAccentColor(-1);
														buttonW.setBorderColor(-3114856);
														buttonW.setTextColor(-16777216);
														colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
														buttonW.setPalette(colors);
														buttonW.setImageByName("keyboard-button.tga", "ui", "res.xmf");
														buttonW.setIconByName("Trajan Pro32", "ui", "res.xmf");

														// Key "Q"
														rect.left = 1472; rect.right = 7232; rect.top = 28672; rect.bottom = 37290;
														Widget buttonQ = new Button();
														ok = buttonQ.attachTo(gl, this, rect, "Q", 5, 268537728, 32, 52, 0);
														if (ok) {
															buttonQ.setAccentColor(-1);
															buttonQ.setBorderColor(-3114856);
															buttonQ.setTextColor(-16777216);
															colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
															buttonQ.setPalette(colors);
															buttonQ.setImageByName("keyboard-button.tga", "ui", "res.xmf");
															buttonQ.setIconByName("Trajan Pro32", "ui", "res.xmf");

															// Key "E"
															rect.left = 14080; rect.right = 19776; rect.top = 28672; rect.bottom = 37290;
															Widget buttonE = new Button();
															ok = buttonE.attachTo(gl, this, rect, "E", 5, 268537728, 32, 54, 0);
															if (ok) {
																buttonE.setAccentColor(-1);
																buttonE.setBorderColor(-3114856);
																buttonE.setTextColor(-16777216);
																colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																buttonE.setPalette(colors);
																buttonE.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																buttonE.setIconByName("Trajan Pro32", "ui", "res.xmf");

																// Key "R"
																rect.left = 20352; rect.right = 26048; rect.top = 28672; rect.bottom = 37290;
																Widget buttonR = new Button();
																ok = buttonR.attachTo(gl, this, rect, "R", 5, 268537728, 32, 55, 0);
																if (ok) {
																	buttonR.setAccentColor(-1);
																	buttonR.setBorderColor(-3114856);
																	buttonR.setTextColor(-16777216);
																	colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																	buttonR.setPalette(colors);
																	buttonR.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																	buttonR.setIconByName("Trajan Pro32", "ui", "res.xmf");

																	// Key "T"
																	rect.left = 26624; rect.right = 32384; rect.top = 28672; rect.bottom = 37290;
																	Widget buttonT = new Button();
																	ok = buttonT.attachTo(gl, this, rect, "T", 5, 268537728, 32, 56, 0);
																	if (ok) {
																		buttonT.setAccentColor(-1);
																		buttonT.setBorderColor(-3114856);
																		buttonT.setTextColor(-16777216);
																		colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																		buttonT.setPalette(colors);
																		buttonT.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																		buttonT.setIconByName("Trajan Pro32", "ui", "res.xmf");

																		// Key "Y"
																		rect.left = 32896; rect.right = 38656; rect.top = 28672; rect.bottom = 37290;
																		Widget buttonY = new Button();
																		ok = buttonY.attachTo(gl, this, rect, "Y", 5, 268537728, 32, 57, 0);
																		if (ok) {
																			buttonY.setAccentColor(-1);
																			buttonY.setBorderColor(-3114856);
																			buttonY.setTextColor(-16777216);
																			colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																			buttonY.setPalette(colors);
																			buttonY.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																			buttonY.setIconByName("Trajan Pro32", "ui", "res.xmf");

																			// Key "U"
																			rect.left = 39168; rect.right = 44928; rect.top = 28672; rect.bottom = 37290;
																			Widget buttonU = new Button();
																			ok = buttonU.attachTo(gl, this, rect, "U", 5, 268537728, 32, 58, 0);
																			if (ok) {
																				buttonU.setAccentColor(-1);
																				buttonU.setBorderColor(-3114856);
																				buttonU.setTextColor(-16777216);
																				colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																				buttonU.setPalette(colors);
																				buttonU.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																				buttonU.setIconByName("Trajan Pro32", "ui", "res.xmf");

																				// Key "I"
																				rect.left = 45440; rect.right = 51200; rect.top = 28672; rect.bottom = 37290;
																				Widget buttonI = new Button();
																				ok = buttonI.attachTo(gl, this, rect, "I", 5, 268537728, 32, 59, 0);
																				if (ok) {
																					buttonI.setAccentColor(-1);
																					buttonI.setBorderColor(-3114856);
																					buttonI.setTextColor(-16777216);
																					colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																					buttonI.setPalette(colors);
																					buttonI.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																					buttonI.setIconByName("Trajan Pro32", "ui", "res.xmf");

																					// Key "O"
																					rect.left = 51776; rect.right = 57472; rect.top = 28672; rect.bottom = 37290;
																					Widget buttonO = new Button();
																					ok = buttonO.attachTo(gl, this, rect, "O", 5, 268537728, 32, 60, 0);
																					if (ok) {
																						buttonO.setAccentColor(-1);
																						buttonO.setBorderColor(-3114856);
																						buttonO.setTextColor(-16777216);
																						colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																						buttonO.setPalette(colors);
																						buttonO.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																						buttonO.setIconByName("Trajan Pro32", "ui", "res.xmf");

																						// Key "P"
																						rect.left = 58048; rect.right = 63744; rect.top = 28672; rect.bottom = 37290;
																						Widget buttonP = new Button();
																						ok = buttonP.attachTo(gl, this, rect, "P", 5, 268537728, 32, 61, 0);
																						if (ok) {
																							buttonP.setAccentColor(-1);
																							buttonP.setBorderColor(-3114856);
																							buttonP.setTextColor(-16777216);
																							colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																							buttonP.setPalette(colors);
																							buttonP.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																							buttonP.setIconByName("Trajan Pro32", "ui", "res.xmf");

																							// Key "S"
																							rect.left = 10816; rect.right = 16512; rect.top = 37888; rect.bottom = 46506;
																							Widget buttonS = new Button();
																							ok = buttonS.attachTo(gl, this, rect, "S", 5, 268537728, 32, 63, 0);
																							if (ok) {
																								buttonS.setAccentColor(-1);
																								buttonS.setBorderColor(-3114856);
																								buttonS.setTextColor(-16777216);
																								colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																								buttonS.setPalette(colors);
																								buttonS.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																								buttonS.setIconByName("Trajan Pro32", "ui", "res.xmf");

																								// Key "A"
																								rect.left = 4480; rect.right = 10240; rect.top = 37888; rect.bottom = 46506;
																								// The home row is shifted right: A starts at 4480,
																								// against 1472 for Q, and S to L follow in keyboard
																								// order with the same spacing.
																								Widget buttonA = new Button();
																								ok = buttonA.attachTo(gl, this, rect, "A", 5, 268537728, 32, 62, 0);
																								if (ok) {
																									buttonA.setAccentColor(-1);
																									buttonA.setBorderColor(-3114856);
																									buttonA.setTextColor(-16777216);
																									colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																									buttonA.setPalette(colors);
																									buttonA.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																									buttonA.setIconByName("Trajan Pro32", "ui", "res.xmf");

																									// Key "D"
																									rect.left = 17088; rect.right = 22784; rect.top = 37888; rect.bottom = 46506;
																									Widget buttonD = new Button();
																									ok = buttonD.attachTo(gl, this, rect, "D", 5, 268537728, 32, 64, 0);
																									if (ok) {
																										buttonD.setAccentColor(-1);
																										buttonD.setBorderColor(-3114856);
																										buttonD.setTextColor(-16777216);
																										colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																										buttonD.setPalette(colors);
																										buttonD.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																										buttonD.setIconByName("Trajan Pro32", "ui", "res.xmf");

																										// Key "F"
																										rect.left = 23360; rect.right = 29056; rect.top = 37888; rect.bottom = 46506;
																										Widget buttonF = new Button();
																										ok = buttonF.attachTo(gl, this, rect, "F", 5, 268537728, 32, 65, 0);
																										if (ok) {
																											buttonF.setAccentColor(-1);
																											buttonF.setBorderColor(-3114856);
																											buttonF.setTextColor(-16777216);
																											colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																											buttonF.setPalette(colors);
																											buttonF.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																											buttonF.setIconByName("Trajan Pro32", "ui", "res.xmf");

																											// Key "G"
																											rect.left = 29632; rect.right = 35392; rect.top = 37888; rect.bottom = 46506;
																											Widget buttonG = new Button();
																											ok = buttonG.attachTo(gl, this, rect, "G", 5, 268537728, 32, 66, 0);
																											if (ok) {
																												buttonG.setAccentColor(-1);
																												buttonG.setBorderColor(-3114856);
																												buttonG.setTextColor(-16777216);
																												colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																												buttonG.setPalette(colors);
																												buttonG.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																												buttonG.setIconByName("Trajan Pro32", "ui", "res.xmf");

																												// Key "H"
																												rect.left = 35904; rect.right = 41664; rect.top = 37888; rect.bottom = 46506;
																												Widget buttonH = new Button();
																												ok = buttonH.attachTo(gl, this, rect, "H", 5, 268537728, 32, 67, 0);
																												if (ok) {
																													buttonH.setAccentColor(-1);
																													buttonH.setBorderColor(-3114856);
																													buttonH.setTextColor(-16777216);
																													colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																													buttonH.setPalette(colors);
																													buttonH.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																													buttonH.setIconByName("Trajan Pro32", "ui", "res.xmf");

																													// Key "J"
																													rect.left = 42176; rect.right = 47936; rect.top = 37888; rect.bottom = 46506;
																													Widget buttonJ = new Button();
																													ok = buttonJ.attachTo(gl, this, rect, "J", 5, 268537728, 32, 68, 0);
																													if (ok) {
																														buttonJ.setAccentColor(-1);
																														buttonJ.setBorderColor(-3114856);
																														buttonJ.setTextColor(-16777216);
																														colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																														buttonJ.setPalette(colors);
																														buttonJ.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																														buttonJ.setIconByName("Trajan Pro32", "ui", "res.xmf");

																														// Key "K"
																														rect.left = 48448; rect.right = 54208; rect.top = 37888; rect.bottom = 46506;
																														Widget buttonK = new Button();
																														ok = buttonK.attachTo(gl, this, rect, "K", 5, 268537728, 32, 69, 0);
																														if (ok) {
																															buttonK.setAccentColor(-1);
																															buttonK.setBorderColor(-3114856);
																															buttonK.setTextColor(-16777216);
																															colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																															buttonK.setPalette(colors);
																															buttonK.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																															buttonK.setIconByName("Trajan Pro32", "ui", "res.xmf");

																															// Key "L"
																															rect.left = 54720; rect.right = 60480; rect.top = 37888; rect.bottom = 46506;
																															Widget buttonL = new Button();
																															ok = buttonL.attachTo(gl, this, rect, "L", 5, 268537728, 32, 70, 0);
																															if (ok) {
																																buttonL.setAccentColor(-1);
																																buttonL.setBorderColor(-3114856);
																																buttonL.setTextColor(-16777216);
																																colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																buttonL.setPalette(colors);
																																buttonL.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																buttonL.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																// Key "C"
																																rect.left = 23232; rect.right = 28928; rect.top = 47018; rect.bottom = 55637;
																																// The bottom letter row runs Z, X, C, V, B, N and M
																																// from left 10624 to 54080 at top 47018. Shift and
																																// backspace fill the two ends of that band, at left
																																// 384 and 56256.
																																Widget buttonC = new Button();
																																ok = buttonC.attachTo(gl, this, rect, "C", 5, 268537728, 32, 73, 0);
																																if (ok) {
																																	buttonC.setAccentColor(-1);
																																	buttonC.setBorderColor(-3114856);
																																	buttonC.setTextColor(-16777216);
																																	colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																	buttonC.setPalette(colors);
																																	buttonC.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																	buttonC.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																	// Key "X"
																																	rect.left = 16960; rect.right = 22656; rect.top = 47018; rect.bottom = 55637;
																																	Widget buttonX = new Button();
																																	ok = buttonX.attachTo(gl, this, rect, "X", 5, 268537728, 32, 72, 0);
																																	if (ok) {
																																		buttonX.setAccentColor(-1);
																																		buttonX.setBorderColor(-3114856);
																																		buttonX.setTextColor(-16777216);
																																		colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																		buttonX.setPalette(colors);
																																		buttonX.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																		buttonX.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																		// Key "V"
																																		rect.left = 29504; rect.right = 35200; rect.top = 47018; rect.bottom = 55637;
																																		Widget buttonV = new Button();
																																		ok = buttonV.attachTo(gl, this, rect, "V", 5, 268537728, 32, 74, 0);
																																		if (ok) {
																																			buttonV.setAccentColor(-1);
																																			buttonV.setBorderColor(-3114856);
																																			buttonV.setTextColor(-16777216);
																																			colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																			buttonV.setPalette(colors);
																																			buttonV.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																			buttonV.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																			// Key "B"
																																			rect.left = 35776; rect.right = 41536; rect.top = 47018; rect.bottom = 55637;
																																			Widget buttonB = new Button();
																																			ok = buttonB.attachTo(gl, this, rect, "B", 5, 268537728, 32, 75, 0);
																																			if (ok) {
																																				buttonB.setAccentColor(-1);
																																				buttonB.setBorderColor(-3114856);
																																				buttonB.setTextColor(-16777216);
																																				colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																				buttonB.setPalette(colors);
																																				buttonB.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																				buttonB.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																				// Key "N"
																																				rect.left = 42048; rect.right = 47808; rect.top = 47018; rect.bottom = 55637;
																																				Widget buttonN = new Button();
																																				ok = buttonN.attachTo(gl, this, rect, "N", 5, 268537728, 32, 76, 0);
																																				if (ok) {
																																					buttonN.setAccentColor(-1);
																																					buttonN.setBorderColor(-3114856);
																																					buttonN.setTextColor(-16777216);
																																					colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																					buttonN.setPalette(colors);
																																					buttonN.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																					buttonN.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																					// Key "M"
																																					rect.left = 48320; rect.right = 54080; rect.top = 47018; rect.bottom = 55637;
																																					Widget buttonM = new Button();
																																					ok = buttonM.attachTo(gl, this, rect, "M", 5, 268537728, 32, 77, 0);
																																					if (ok) {
																																						buttonM.setAccentColor(-1);
																																						buttonM.setBorderColor(-3114856);
																																						buttonM.setTextColor(-16777216);
																																						colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																						buttonM.setPalette(colors);
																																						buttonM.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																						buttonM.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																						// Key "" (Shift)
																																						rect.left = 384; rect.right = 8576; rect.top = 47104; rect.bottom = 55722;
																																						Widget shiftKey = new Button();
																																						// Shift, backspace, space and done are attached with
																																						// empty text, their own images and a flag value
																																						// different from the character keys. Ids 86, 85, 90
																																						// and 92 link them to the click branches and the key
																																						// table.
																																						ok = shiftKey.attachTo(gl, this, rect, "", 5, 268537744, 32, 86, 0);
																																						if (ok) {
																																							shiftKey.setAccentColor(-1);
																																							shiftKey.setBorderColor(-3114856);
																																							shiftKey.setTextColor(-16777216);
																																							colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																							shiftKey.setPalette(colors);
																																							shiftKey.setImageByName("keyboard_shift_button.tga", "ui", "res.xmf");
																																							shiftKey.setIconByName("Arial10B", "ui", "res.xmf");

																																							// Key "" (Backspace)
																																							rect.left = 56256; rect.right = 64448; rect.top = 47104; rect.bottom = 55722;
																																							Widget backKey = new Button();
																																							ok = backKey.attachTo(gl, this, rect, "", 5, 268537744, 32, 85, 0);
																																							if (ok) {
																																								backKey.setAccentColor(-1);
																																								backKey.setBorderColor(-3114856);
																																								backKey.setTextColor(-16777216);
																																								colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																								backKey.setPalette(colors);
																																								backKey.setImageByName("keyboard_back_button.tga", "ui", "res.xmf");
																																								backKey.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																								// Key "Z"
																																								rect.left = 10624; rect.right = 16384; rect.top = 47018; rect.bottom = 55637;
																																								Widget buttonZ = new Button();
																																								ok = buttonZ.attachTo(gl, this, rect, "Z", 5, 268537728, 32, 71, 0);
																																								if (ok) {
																																									buttonZ.setAccentColor(-1);
																																									buttonZ.setBorderColor(-3114856);
																																									buttonZ.setTextColor(-16777216);
																																									colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																									buttonZ.setPalette(colors);
																																									buttonZ.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																									buttonZ.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																									// Key "@"
																																									rect.left = 13120; rect.right = 18816; rect.top = 56405; rect.bottom = 65024;
																																									// The last row holds -, _, @, space, . and done,
																																									// spread from left 384 to 64448, with tops of either
																																									// 56405 or 56490.
																																									Widget buttonAt = new Button();
																																									ok = buttonAt.attachTo(gl, this, rect, "@", 5, 268537728, 32, 89, 0);
																																									if (ok) {
																																										buttonAt.setAccentColor(-1);
																																										buttonAt.setBorderColor(-3114856);
																																										buttonAt.setTextColor(-16777216);
																																										colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																										buttonAt.setPalette(colors);
																																										buttonAt.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																										buttonAt.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																										// Key "_"
																																										rect.left = 6848; rect.right = 12544; rect.top = 56405; rect.bottom = 65024;
																																										Widget buttonUnderscore = new Button();
																																										ok = buttonUnderscore.attachTo(gl, this, rect, "_", 5, 268537728, 32, 88, 0);
																																										if (ok) {
																																											buttonUnderscore.setAccentColor(-1);
																																											buttonUnderscore.setBorderColor(-3114856);
																																											buttonUnderscore.setTextColor(-16777216);
																																											colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																											buttonUnderscore.setPalette(colors);
																																											buttonUnderscore.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																											buttonUnderscore.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																											// Key "" (Space)
																																											rect.left = 19648; rect.right = 42304; rect.top = 56490; rect.bottom = 65109;
																																											Widget spaceBar = new Button();
																																											// The space bar is the widest key, from 19648 to
																																											// 42304, and types ' ' through the table entry for
																																											// id 90.
																																											ok = spaceBar.attachTo(gl, this, rect, "", 5, 268537744, 32, 90, 0);
																																											if (ok) {
																																												spaceBar.setAccentColor(-1);
																																												spaceBar.setBorderColor(-3114856);
																																												spaceBar.setTextColor(-16777216);
																																												colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																												spaceBar.setPalette(colors);
																																												spaceBar.setImageByName("keyboard_spacebar_button.tga", "ui", "res.xmf");
																																												spaceBar.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																												// Key "."
																																												rect.left = 42880; rect.right = 48576; rect.top = 56405; rect.bottom = 65024;
																																												Widget buttonDot = new Button();
																																												ok = buttonDot.attachTo(gl, this, rect, ".", 5, 268537728, 32, 91, 0);
																																												if (ok) {
																																													buttonDot.setAccentColor(-1);
																																													buttonDot.setBorderColor(-3114856);
																																													buttonDot.setTextColor(-16777216);
																																													colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																													buttonDot.setPalette(colors);
																																													buttonDot.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																													buttonDot.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																													// Key "" (Done)
																																													rect.left = 49856; rect.right = 64448; rect.top = 56490; rect.bottom = 65109;
																																													Widget doneKey = new Button();
																																													ok = doneKey.attachTo(gl, this, rect, "", 5, 268537744, 32, 92, 0);
																																													if (ok) {
																																														doneKey.setAccentColor(-1);
																																														doneKey.setBorderColor(-3114856);
																																														doneKey.setTextColor(-16777216);
																																														colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																														doneKey.setPalette(colors);
																																														doneKey.setImageByName("keyboard_done_button.tga", "ui", "res.xmf");
																																														doneKey.setIconByName("Trajan Pro32", "ui", "res.xmf");

																																														// Key "-"
																																														rect.left = 384; rect.right = 6144; rect.top = 56405; rect.bottom = 65024;
																																														Widget buttonDash = new Button();
																																														// The dash key takes a different font from the other
																																														// character keys; apart from that it is built the
																																														// same way.
																																														ok = buttonDash.attachTo(gl, this, rect, "-", 5, 268537728, 32, 87, 0);
																																														if (ok) {
																																															buttonDash.setAccentColor(-1);
																																															buttonDash.setBorderColor(-3114856);
																																															buttonDash.setTextColor(-16777216);
																																															colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																															buttonDash.setPalette(colors);
																																															buttonDash.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																															buttonDash.setIconByName("Lithos Pro Regular20", "ui", "res.xmf");

																																															// TextField "Entry Text"
																																															rect.left = 8704; rect.right = 60928; rect.top = 2048; rect.bottom = 7168;
																																															Widget entryText = new TextPanel();
																																															// The two text panels use ids 93 and 94.
																																															// updateDisplay writes only to 94, cached as
																																															// displayField.
																																															ok = entryText.attachTo(gl, this, rect, "Entry Text", 1, 268435969, 2097184, 93, 0);
																																															if (ok) {
																																																entryText.setAccentColor(-1);
																																																entryText.setBorderColor(-3114856);
																																																entryText.setTextColor(-16777216);
																																																colors[0] = -1; colors[1] = -2565928; colors[2] = -4144960; colors[3] = -7829368; colors[4] = -12566464;
																																																entryText.setPalette(colors);
																																																entryText.setIconByName("Trajan Pro34", "ui", "res.xmf");

																																																// TextField "<none>"
																																																rect.left = 2880; rect.right = 59008; rect.top = 10837; rect.bottom = 17237;
																																																Widget typeName = new TextPanel();
																																																ok = typeName.attachTo(gl, this, rect, "<none>", 1, 268435980, 32, 94, 0);
																																																if (ok) {
																																																	typeName.setAccentColor(-16777216);
																																																	typeName.setBorderColor(-3114856);
																																																	typeName.setTextColor(-16777216);
																																																	colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																																	typeName.setPalette(colors);
																																																	typeName.setIconByName("Trajan Pro34", "ui", "res.xmf");

																																																	// Picture "Test Picture" (clear key)
																																																	rect.left = 61184; rect.right = 63360; rect.top = 12288; rect.bottom = 15530;
																																																	Widget iconPanel = new ClickableButton();
																																																	// The clear control is a ClickableButton with id 96,
																																																	// which the click handler matches as 0x60. It is not
																																																	// in the key table, so refreshLabels never changes
																																																	// it.
																																																	ok = iconPanel.attachTo(gl, this, rect, "Test Picture", 3, 268435456, 0, 96, 0);
																																																	if (ok) {
																																																		iconPanel.setAccentColor(-459528);
																																																		iconPanel.setBorderColor(-3114856);
																																																		iconPanel.setTextColor(-16777216);
																																																		colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																																		iconPanel.setPalette(colors);
																																																		iconPanel.setImageByName("keyboard_clear.tga", "ui", "res.xmf");
																																																		iconPanel.setIconByName("Arial10B", "ui", "res.xmf");

																																																		// Key "X" (close)
																																																		rect.left = 960; rect.right = 6720; rect.top = 597; rect.bottom = 8362;
																																																		Widget closeKey = new Button();
																																																		// The X key at the top left has id 99, which is
																																																		// outside the key table, so only the close branch of
																																																		// the click handler reacts to it.
																																																		ok = closeKey.attachTo(gl, this, rect, "X", 5, 268537728, 32, 99, 0);
																																																		if (ok) {
																																																			closeKey.setAccentColor(-1);
																																																			closeKey.setBorderColor(-3114856);
																																																			closeKey.setTextColor(-16777216);
																																																			colors[0] = -459528; colors[1] = -2089984; colors[2] = -3114856; colors[3] = -8852232; colors[4] = -13048584;
																																																			closeKey.setPalette(colors);
																																																			closeKey.setImageByName("keyboard-button.tga", "ui", "res.xmf");
																																																			closeKey.setIconByName("Trajan Pro36", "ui", "res.xmf");

																																																			// Resolve cached widget references by ID
																																																			periodKey = (Button) findChildById(91);
																																																			doneButton = (Button) findChildById(92);
																																																			underscoreKey = (Button) findChildById(88);
																																																			spaceKey = (Button) findChildById(90);
																																																			atKey = (Button) findChildById(89);
																																																			keyZ = (Button) findChildById(71);
																																																			backButton = (Button) findChildById(85);
																																																			shiftButton = (Button) findChildById(86);
																																																			keyM = (Button) findChildById(77);
																																																			keyN = (Button) findChildById(76);
																																																			keyB = (Button) findChildById(75);
																																																			keyV = (Button) findChildById(74);
																																																			keyC = (Button) findChildById(73);
																																																			keyX = (Button) findChildById(72);
																																																			keyL = (Button) findChildById(70);
																																																			keyJ = (Button) findChildById(68);
																																																			keyK = (Button) findChildById(69);
																																																			keyH = (Button) findChildById(67);
																																																			keyG = (Button) findChildById(66);
																																																			keyF = (Button) findChildById(65);
																																																			keyD = (Button) findChildById(64);
																																																			keyA = (Button) findChildById(62);
																																																			keyS = (Button) findChildById(63);
																																																			keyP = (Button) findChildById(61);
																																																			keyO = (Button) findChildById(60);
																																																			keyI = (Button) findChildById(59);
																																																			keyU = (Button) findChildById(58);
																																																			keyT = (Button) findChildById(56);
																																																			keyY = (Button) findChildById(57);
																																																			keyR = (Button) findChildById(55);
																																																			keyQ = (Button) findChildById(52);
																																																			keyE = (Button) findChildById(54);
																																																			keyW = (Button) findChildById(53);
																																																			key0 = (Button) findChildById(50);
																																																			key8 = (Button) findChildById(48);
																																																			key9 = (Button) findChildById(49);
																																																			key7 = (Button) findChildById(47);
																																																			key6 = (Button) findChildById(46);
																																																			key5 = (Button) findChildById(45);
																																																			key3 = (Button) findChildById(43);
																																																			key4 = (Button) findChildById(44);
																																																			key1 = (Button) findChildById(3);
																																																			key2 = (Button) findChildById(42);
																																																			entryField = (TextPanel) findChildById(93);
																																																			displayField = (TextPanel) findChildById(94);
																																																			// closeButton holds the X key with id 99, which init
																																																			// hides and showCloseButton shows.
																																																			closeButton = (Button) findChildById(99);
																																																		}
																																																	}
																																																}
																																															}
																																														}
																																													}
																																												}
																																											}
																																										}
																																									}
																																								}
																																							}
																																						}
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// A false result leaves closeButton, shiftButton and displayField null, and init,
		// showCloseButton and the click branches all dereference them.
		return ok;
	}

	/** Keeps the close button shown and makes it visible. */
	final void showCloseButton() {
		// This needs buildUi to have succeeded, since closeButton is dereferenced. The flag also
		// makes a later init leave the close key visible.
		closeButtonShown = true;
		// init hides the key with 0 only while closeButtonShown is false, so calling this either
		// before or after init leaves the key visible.
		closeButton.setVisibility(5);
	}
}
