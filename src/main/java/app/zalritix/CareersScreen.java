/*
 * Lists saved careers as pager cards and drives a chain of dialogs for them: tapping a card either
 * confirms deletion or opens the location menu, and a new career passes through the name keyboard,
 * an optional game-type screen and the skill screen before it is saved. dialogState remembers
 * which dialog is open, so a code 793 result matching commandId goes to the right next step. Code
 * 272 sizes the layout from canvas.fontScale and builds the list first.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.codec.SaveData;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.TextureImage;

public final class CareersScreen extends MenuScreen {
	Pager ui;

	/**
	 * Pager index of the tapped card, used when the delete confirmation returns.
	 */
	int selectedCareer;

	String careerName;

	int cardX;

	int cardY;

	int cardWidth;

	int cardHeight;

	int margin;

	int buttonX;

	int buttonY;

	int buttonWidth;

	int buttonHeight;

	TextRenderer font;

	TextureImage cardImage;

	TextureImage glowImage;

	/**
	 * Awaited result: 1 name keyboard, 2 game type, 3 skill level, 4 delete confirmation, 5
	 * location menu, 0 none.
	 */
	int dialogState;

	public PoolGame game;

	public int selectedGameType;

	public int selectedDifficulty;

	public int venueIndex;

	/**
	 * Rebuilds every card from game.careerRecords, so it needs the layout fields set by code 272
	 * and runs again after a career is added or deleted. Each card holds the card image and five
	 * text lines lineHeight apart; at fontScale 1 they sit at x 88 and y 184, 236, 288, 340 and
	 * 392.
	 */
	private void refreshList() {
		ui.clearPages();
		for (int index = 0; index < game.careerCount; index++) {
			SaveData record = game.careerRecords[index];
			int textColor = GlRenderer.packArgb(255, 5, 5, 5);
			int borderColor = GlRenderer.packArgb(255, 5, 5, 5);
			int pageId = ui.addPage(index, cardX, cardY, textColor, borderColor, null, glowImage);
			ui.addIconItem(pageId, margin, margin, cardWidth, cardHeight, cardImage, cardImage);
			int textX = (int) (62.399998f * canvas.fontScale) + margin;
			int nameY = (int) (158.59999f * canvas.fontScale) + margin;
			int cardW = cardWidth;
			int lineHeight = (int) (52.0f * canvas.fontScale);
			ui.addTextItem(pageId, textX, nameY, cardW, 32, record.name, font, textColor);
			int gameY = nameY + lineHeight;
			String gameName;
			// Game types 0 to 5 have names; any other value shows Unknown, as does a difficulty
			// outside 0 to 3.
			switch (record.gameType) {
			case 0: {
				gameName = new String("6 Ball");
				break;
			}
			case 1: {
				gameName = new String("8 Ball");
				break;
			}
			case 2: {
				gameName = new String("9 Ball");
				break;
			}
			case 3: {
				gameName = new String("10 Ball");
				break;
			}
			case 4: {
				gameName = new String("Rotation");
				break;
			}
			case 5: {
				gameName = new String("Straight");
				break;
			}
			default: {
				gameName = new String("Unknown");
				break;
			}
			}
			ui.addTextItem(pageId, textX, gameY, cardW, 32, "Game: " + gameName, font, textColor);
			int difficultyY = gameY + lineHeight;
			String difficultyName;
			switch (record.difficulty) {
			case 0: {
				difficultyName = new String("Easy");
				break;
			}
			case 1: {
				difficultyName = new String("Medium");
				break;
			}
			case 2: {
				difficultyName = new String("Hard");
				break;
			}
			case 3: {
				difficultyName = new String("Good Luck");
				break;
			}
			default: {
				difficultyName = new String("Unknown");
				break;
			}
			}
			ui.addTextItem(pageId, textX, difficultyY, cardW, 32, "Difficulty: " + difficultyName, font, textColor);
			int ratingY = difficultyY + lineHeight;
			ui.addTextItem(pageId, textX, ratingY, cardW, 32, "Rating: " + record.rating, font, textColor);
			ui.addTextItem(pageId, textX, ratingY + lineHeight, cardW, 32, PoolGame.formatMoney(record.balance), font, textColor);
		}
		// prefs[8] holds the last chosen career; an index outside the current count leaves the
		// list at page 0.
		ui.scrollToPage(0);
		if (game.prefs[8] >= 0 && game.prefs[8] < game.careerCount) {
			ui.scrollToPage(game.prefs[8]);
		}
	}

	@Override
	public final void forwardToParent(int code, int data, int extra) {
		int controlId = 0xffff & data;
		int notifyCode = data >> 16 & 0xffff;
		switch (code) {
		default:
			break;
		case 272: {
			// At fontScale 1 margin is 26, a card page is 543 by 555, and the delete button spans
			// x 53 to 144 and y 341 to 432.
			margin = (int) (26.0f * canvas.fontScale);
			cardX = (int) (491.4f * canvas.fontScale) + margin * 2;
			cardY = (int) (477.09998f * canvas.fontScale) + margin * 3;
			cardWidth = (int) (491.4f * canvas.fontScale);
			cardHeight = (int) (451.09998f * canvas.fontScale);
			buttonY = (int) (315.9f * canvas.fontScale) + margin;
			buttonX = (int) (27.3f * canvas.fontScale) + margin;
			buttonWidth = (int) (91.0f * canvas.fontScale);
			buttonHeight = (int) (91.0f * canvas.fontScale);
			glowImage = canvas.getTexture("Glow.tga", "ui", "res.xmf");
			cardImage = canvas.getTexture("careerCard.tga", "ui", "res.xmf");
			font = canvas.getFont("Arial24", "ui", "res.xmf");
			ui.horizontal = false;
			refreshList();
			return;
		}
		case 273: {
			if (notifyCode == 0 && controlId == 6) {
				super.setDone();
				return;
			}
			if (notifyCode == 1 && controlId == 8) {
				int selected = ui.getSelectedIndex();
				if (selected == -1) {
					return;
				}
				int pageId = ui.getPageId(selected);
				SaveData record = game.careerRecords[pageId];
				selectedCareer = selected;
				// extra packs the tap as x in the high 16 bits and y in the low 16; at fontScale 1
				// a tap at x 120, y 350 hits the delete button.
				int x = extra >> 16;
				int y = 0xffff & extra;
				// A tap on the card's delete button asks for confirmation.
				if (x > buttonX && x < buttonX + buttonHeight && y > buttonY && y < buttonY + buttonWidth) {
					String message = new String("Are you sure you would like to delete this career?\n\n" + record.name);
					MessageBoxScreen messageBox = new MessageBoxScreen();
					messageBox.showDialog(canvas);
					messageBox.open(stack, "Delete", message, 2);
					dialogState = 4;
					return;
				}
				// Any other tap on the card stores it in prefs[8] and opens the location menu,
				// whose result returns as dialogState 5.
				game.prefs[8] = (byte) selected;
				game.updatePrefsFromState();
				game.careerRoomIndex = selected;
				LocationMenu locationMenu = new LocationMenu();
				locationMenu.game = game;
				locationMenu.careersScreen = this;
				locationMenu.buildLayout(canvas);
				stack.push(locationMenu);
				dialogState = 5;
				// A career with no games played yet sets nextMode 3 and queues action 0 (the intro
				// movie) after the location menu is pushed.
				if (game.careerRecords[game.careerRoomIndex].gamesPlayed <= 0) {
					game.nextMode = 3;
					game.setPendingAction(0);
					return;
				}
				return;
			}
			// Control 10 starts a new career by asking for a name of up to 20 characters.
			if (notifyCode == 0 && controlId == 10) {
				KeyboardDialog keyboard = new KeyboardDialog();
				keyboard.buildUi(canvas);
				keyboard.entryField.setText("Enter Career Name");
				keyboard.listener = game;
				keyboard.maxLength = 20;
				keyboard.requireText = true;
				keyboard.verifyMode = true;
				keyboard.showCloseButton();
				stack.push(keyboard);
				dialogState = 1;
				return;
			}
			// Notification 2 on the pager is consumed here instead of being forwarded.
			if (notifyCode == 2 && controlId == 8) {
				return;
			}
			break;
		}
		case 793: {
			// 793 carries the closing dialog's result; only results matching commandId are handled.
			if (controlId != commandId) {
				break;
			}
			// Result of the dialog opened for the current dialogState.
			switch (dialogState) {
			default:
				break;
			case 1: {
				// With a nonzero keyboardResult or null scratchBytes nothing opens and dialogState
				// stays 1.
				if (game.keyboardResult != 0 || game.scratchBytes == null) {
					break;
				}
				careerName = new String(game.statusText);
				// With prefs[24] zero the game-type screen is skipped and the career gets game
				// type 0.
				if (game.prefs[24] == 0) {
					selectedGameType = 0;
					SkillLevelScreen skillScreen = new SkillLevelScreen();
					skillScreen.selection = this;
					skillScreen.buildLayout(canvas);
					skillScreen.engine = game;
					stack.push(skillScreen);
					dialogState = 3;
					break;
				}
				GameTypeScreen typeScreen = new GameTypeScreen();
				typeScreen.matchSelector = this;
				typeScreen.buildGameTypeMenu(canvas);
				typeScreen.owner = game;
				stack.push(typeScreen);
				dialogState = 2;
				break;
			}
			case 2:
				{
					// A result of 1 moves on to the skill screen; anything else goes back to the
					// name keyboard.
					if (extra == 1) {
						SkillLevelScreen skillScreen = new SkillLevelScreen();
						skillScreen.selection = this;
						skillScreen.buildLayout(canvas);
						skillScreen.engine = game;
						stack.push(skillScreen);
						dialogState = 3;
						break;
					} else {
						KeyboardDialog keyboard = new KeyboardDialog();
						keyboard.buildUi(canvas);
						keyboard.entryField.setText("Enter Career Name");
						keyboard.listener = game;
						keyboard.maxLength = 20;
						keyboard.requireText = true;
						keyboard.verifyMode = true;
						keyboard.showCloseButton();
						stack.push(keyboard);
						dialogState = 1;
						break;
					}
				}

			case 3:
				{
					// Confirming saves the new career with the stake for its difficulty and
					// rebuilds the list; anything else returns to the game-type screen.
					if (extra == 1) {
						int stake = PoolGame.getStakeAmount(selectedDifficulty);
						game.addCareerOpponent(careerName, selectedDifficulty, selectedGameType, stake);
						game.saveCareer();
						refreshList();
						dialogState = 0;
					} else {
						GameTypeScreen typeScreen = new GameTypeScreen();
						typeScreen.matchSelector = this;
						typeScreen.buildGameTypeMenu(canvas);
						typeScreen.owner = game;
						stack.push(typeScreen);
						dialogState = 2;
					}
					break;
				}
			case 4:
				{
					// Only a confirmed delete with a card selected removes the career, saves and
					// refreshes; otherwise dialogState stays 4.
					if (extra == 1 && selectedCareer != -1) {
						if (selectedCareer != -1) {
							game.deleteCareerOpponent(selectedCareer);
						}
						game.saveCareer();
						refreshList();
						dialogState = 0;
					}
					break;
				}
			case 5:
				{
					// Only a confirmed location opens the ZalriTix.
					if (extra == 1) {
						ZalriTix board = new ZalriTix();
						board.game = game;
						board.venue = this;
						board.buildZalriTix(canvas);
						stack.push(board);
					}
				}
			}
			break;
		}
		}
		// Every code except 272 and the 273 notifications handled above ends here.
		super.forwardToParent(code, data, extra);
	}
}
