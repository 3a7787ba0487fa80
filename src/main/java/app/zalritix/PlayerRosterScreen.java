package app.zalritix;

import app.codec.Opponent;
import app.codec.PoolGame;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.TextureImage;

// Screen listing the opponents as a scrollable grid of cards. Selecting a
// card stores the choice in the GameSetupScreen; clicking the detail area
// of a card opens the opponent's bio.
public final class PlayerRosterScreen extends MenuScreen {

    public PoolGame game;
    public GameSetupScreen setupScreen;
    public boolean dirty;

    TextRenderer font;
    TextureImage cardImage;
    TextureImage glowImage;

    // Local grid layout metrics
    int margin;
    int cellWidth;
    int cellHeight;
    int gridWidth;
    int gridHeight;
    int detailX;
    int detailY;
    int detailWidth;
    int detailHeight;
    Pager grid;

    int scaleX = 1;
    int scaleY = 1;

    // Window message handler
    @Override
    public final void forwardToParent(int msgId, int wParam, int lParam) {
        int id = 0xffff & wParam;
        int code = (wParam >> 16) & 0xffff;

        switch (msgId) {
            // Initialization
            case 0x110:
                // Both factors are reset on each init. With fontScale 1.0 the casts truncate to
                // margin 28 and cell 331 x 374, giving a page of (331 + 2*28) x (374 + 3*28) = 387
                // x 458.
                scaleX = 1;
                scaleY = 1;
                margin = (int)(28.800001F * scaleX * canvas.fontScale);
                cellWidth = (int)(331.2F * scaleX * canvas.fontScale);
                cellHeight = (int)(374.40002F * scaleY * canvas.fontScale);
                gridWidth = (cellWidth + margin * 2) * scaleX;
                gridHeight = (cellHeight + margin * 3) * scaleY;
                // At fontScale 1.0 the detail box is at 230,57 and is 100 x 100. The click test uses
                // strict bounds, so only x 231..329 and y 58..156 count.
                detailX = (int)(230.40001F * scaleX * canvas.fontScale);
                detailY = (int)(57.600002F * scaleY * canvas.fontScale);
                detailWidth = (int)(100.8F * scaleX * canvas.fontScale);
                detailHeight = (int)(100.8F * scaleY * canvas.fontScale);

                font = canvas.getFont("Trajan Pro24", "ui", "res.xmf");
                cardImage = canvas.getTexture("BetCard.tga", "ui", "res.xmf");
                glowImage = canvas.getTexture("Glow.tga", "ui", "res.xmf");
                grid.horizontal = false;

                // For each Opponent in the roster...
                for (int i = 0; i < game.opponentCount; ++i) {
                    Opponent opponent = game.opponents[i];

                    // Local grid cell layout colors
                    int color1 = GlRenderer.packArgb(25, 25, 25, 25);
                    int color2 = GlRenderer.packArgb(255, 255, 255, 255);
                    // Add grid cell for the Opponent
                    int cellId = grid.addPage(i, gridWidth, gridHeight, color1, color2, null, glowImage);

                    // Local constants
                    String imagePath = new StringBuilder(String.valueOf(opponent.name)).append(".tga").toString();
                    // These offsets include margin, so they line up with the background card
                    // placed at margin,margin.
                    int imageX = (int)(17.28F * canvas.fontScale) + margin;
                    int imageY = (int)(14.400001F * canvas.fontScale) + margin;
                    int spriteWidth = (int)(182.88F * canvas.fontScale);
                    int spriteHeight = (int)(182.88F * canvas.fontScale);

                    // Local cell background card sprite
                    grid.addIconItem(cellId, margin, margin, cellWidth, cellHeight, cardImage, cardImage);
                    // Local Opponent image sprite
                    grid.addLabelItem(cellId, imageX, imageY, spriteWidth, spriteHeight, imagePath, imagePath, "ui", "res.xmf");

                    // Local metrics
                    int textX = (int)(21.6F * canvas.fontScale) + margin;
                    // At fontScale 1.0 the three text lines sit at y 244, 287 and 330, with a step
                    // of 43. Text height stays at an unscaled 32.
                    int textY = (int)(216.00002F * canvas.fontScale) + margin;
                    int textWidth = cellWidth;
                    int textHeight = 32;
                    float fontScale = canvas.fontScale;
                    int textStep = (int)(43.2F * canvas.fontScale);

                    // Opponent first line of text
                    grid.addTextItem(cellId, textX, textY, textWidth, textHeight, opponent.name, font, color1);
                    // Opponent second line of text
                    textY += textStep;
                    String rankStr;
                    // 1 to 5 map to D, C, B, A and Champ. 0, negatives and anything above 5 show
                    // E.
                    switch (opponent.skillLevel) {
                        case 1:
                            rankStr = new String("Rank - D");
                            break;
                        case 2:
                            rankStr = new String("Rank - C");
                            break;
                        case 3:
                            rankStr = new String("Rank - B");
                            break;
                        case 4:
                            rankStr = new String("Rank - A");
                            break;
                        case 5:
                            rankStr = new String("Rank - Champ");
                            break;
                        default:
                            rankStr = new String("Rank - E");
                            break;
                    }
                    grid.addTextItem(cellId, textX, textY, textWidth, textHeight, rankStr, font, color1);
                    // Opponent third line of text
                    textY += textStep;
                    grid.addTextItem(cellId, textX, textY, textWidth, textHeight, new StringBuilder("Rating - ").append(opponent.rating).toString(), font, color1);

                }

                // If an opponent has already been chosen...
                if (setupScreen != null && setupScreen.playerMode == 1) {
                    // Have the grid scroll to the chosen Opponent
                    int targetIndex = setupScreen.opponentIndex;
                    // playerMode 1 is the value written when a card is picked, so only a picked
                    // opponent is scrolled to.
                    grid.scrollToPage(targetIndex);
                }

                break;

            case 0x111:
                if (code == 1 && id == 3) {
                    // Local storage of selected cell
                    int cellId = grid.getSelectedIndex();

                    // If a cell is currently selected...
                    if (cellId != -1) {

                        int selectedIndex = grid.getPageId(cellId);

                        // Indexed by page id, which is the roster index given to addPage.
                        Opponent opponent = game.opponents[selectedIndex];

                        // Click coordinates packed in lParam
                        int y = lParam >> 16;
                        // y takes the high 16 bits with an arithmetic shift, and x takes the low
                        // 16. For example, lParam 0x00640032 gives y 100 and x 50.
                        int x = 0xffff & lParam;

                        // If the mouse coordinates of the click are over the
                        // Opponent detail panel...
                        if (y > detailY && y < detailY + detailHeight && x > detailX && x < detailX + detailWidth) {

                            // Open a subscreen to view the bio
                            MessageBoxScreen bioView = new MessageBoxScreen();
                            // Mode 1 gives the OK-only layout. Because open leaves this box's
                            // selection at 1, OK never changes gameState.
                            bioView.showDialog(canvas);
                            bioView.open(stack, "Bio", opponent.biography, 1);
                        } else {
                            // Otherwise, set the selected Opponent and
                            // propagate to the GameSetupScreen
                            if (setupScreen != null) {
                                // playerMode 1 marks an opponent pick, and the init handler
                                // scrolls back to opponentIndex only in this mode.
                                setupScreen.opponentIndex = selectedIndex;
                                setupScreen.playerMode = 1;
                                super.setPending();
                            }
                        }
                    }
                } else if (code == 0 && id == 4) {
                    // Close screen
                    super.setDone();
                } else if (code == 2 && id == 3) {
                    // Ignored
                } else if (code == 0 && id == 6) {
                    // Modes 0 and 2 replace the opponent pick, but opponentIndex is left as it
                    // was.
                    setupScreen.playerMode = 0;
                    super.setPending();
                } else if (code == 0 && id == 8) {
                    setupScreen.playerMode = 2;
                    super.setPending();
                } else {
                    super.forwardToParent(msgId, wParam, lParam);
                }
                break;
            default:
                super.forwardToParent(msgId, wParam, lParam);
                break;
        }
    }
}
