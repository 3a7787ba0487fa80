/*
 * Lets the player set up a game before play: the location, the game type, a race length or point
 * target, and practice, CPU-opponent or two-player mode. On activation the choices are loaded from
 * game.prefs into int fields, and the preview images and labels are redrawn from them. reset
 * redraws them the same way without reloading. Buttons build sub-screens and push them on the
 * inherited stack, handing each the game and a reference back to this screen. One button copies
 * the fields into game.settings and changes the game state, and another closes the screen.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.Button;
import app.menu.ClickableButton;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

public final class GameSetupScreen extends MenuScreen
{
    ClickableButton leftPanel;
    ClickableButton rightPanel;
    /**
     * Shows the picture for gameMode. The update methods write to this field and the other image
     * and label fields, so all of them must be set before activation or reset.
     */
    ClickableButton ballImage;
    ClickableButton garageImage;
    ClickableButton playerModeImage;
    TextPanel playerModeLabel;
    TextPanel garageLabel;
    /**
     * Holds the prefs, settings, opponents and state that this screen reads and writes; it must be
     * non-null before any event.
     */
    public PoolGame game;
    /**
     * Loaded from prefs[4] and copied to settings.room when a game is started. Any value outside 0
     * to 5 leaves the preview unchanged.
     */
    int locationIndex;   // 0-5 = garage/location
    /**
     * Loaded from prefs[5]. Mode 5 switches both the count preview and the stored target from
     * games to points.
     */
    int gameMode;        // 0=6ball, 1=8ball, 2=9ball, 3=10ball, 4=rotation, 5=straight
    /**
     * Loaded from prefs[13]. Any value other than 0 or 2 is handled as a CPU opponent.
     */
    int playerMode;      // 0=practice, 1=vs opponent, 2=twoPlayer
    /**
     * Loaded from prefs[7]. It indexes game.opponents whenever playerMode is neither 0 nor 2, so
     * in that case it must be within the array.
     */
    int opponentIndex;
    ClickableButton gamesImage;
    /**
     * The 1 here equals the fallback used when prefs[11] holds 0.
     */
    int gameCount = 1;   // number of games
    /**
     * The 25 here equals the fallback used when prefs[12] holds 0.
     */
    int pointCount = 25; // points to play in straight pool

    /**
     * Builds the opponent picker and pushes it with stack.push. Each widget is attached only
     * if the one before it attached.
     */
    private void buildOpponentScreen()
    {
        PlayerRosterScreen menu = new PlayerRosterScreen();
        menu.dirty = true;

        // Every widget on the new screen is attached to the canvas inherited from MenuScreen.
        GlRenderer cv = this.canvas;
        Rect bounds = new Rect();
        int[] palette = new int[5];

        bounds.top = 0;
        bounds.bottom = 0x10000;
        bounds.left = 0;
        bounds.right = 0x10000;

        // Root of the roster screen: no parent, full bounds and id 1.
        boolean ok = menu.attachTo(cv, null, bounds, "Opponent", 0, 0x10000000, 0, 1, 0);
        if (ok) {
            menu.setAccentColor(0xffffffff);
            menu.setBorderColor(0xffd3d3d3);
            menu.setTextColor(0xff000000);
            palette[0] = 0xffffffff;
            palette[1] = 0xffe0e0e0;
            palette[2] = 0xffd3d3d3;
            palette[3] = 0xff7f7f7f;
            palette[4] = 0xff3f3f3f;
            menu.setPalette(palette);
            menu.setImageByName("GreenFelt.tga", "ui", "res.xmf");
            menu.setIconByName("", "ui", "res.xmf");

            bounds.top = 0xe000;
            bounds.bottom = 0xfe00;
            bounds.left = 0x0140;
            bounds.right = 0x2640;

            Widget widget = new Button();
            // The roster screen's Back button has id 4.
            ok = widget.attachTo(cv, menu, bounds, "Back", 5, 0x10018f90, 0x20, 4, 0);
            if (ok) {
                widget.setAccentColor(0xfff8fcf8);
                widget.setBorderColor(0xffd07898);
                widget.setTextColor(0xff000000);
                palette[0] = 0xfff8fcf8;
                palette[1] = 0xffe01c00;
                palette[2] = 0xffd07898;
                palette[3] = 0xff78ecf8;
                palette[4] = 0xff38e4f8;
                widget.setPalette(palette);
                widget.setImageByName("ClearButton.tga", "ui", "res.xmf");
                widget.setIconByName("Trajan Pro24", "ui", "res.xmf");

                bounds.top = 0x4eaa;
                bounds.bottom = 0xdb55;
                // The left edge of -192 lies just outside the 0 to 0x10000 range, so the pager
                // starts slightly past the left border. Its right edge of 0xff00 stops 0x100 short
                // of the other side.
                bounds.left = -192;
                bounds.right = 0xff00;

                Pager pager = new Pager();
                // Id 3, which is looked up into menu.grid once the rest of the chain has attached.
                ok = pager.attachTo(cv, menu, bounds, "Text", 0x10, 0x10000200, 0x20, 3, 0);
                if (ok) {
                    pager.setAccentColor(0xfff8fcf8);
                    pager.setBorderColor(0xffd07898);
                    pager.setTextColor(0xff000000);
                    palette[0] = 0xfff8fcf8;
                    palette[1] = 0xffe01c00;
                    palette[2] = 0xffd07898;
                    palette[3] = 0xff78ecf8;
                    palette[4] = 0xff38e4f8;
                    pager.setPalette(palette);
                    pager.setIconByName("-842150451", "ui", "res.xmf");

                    bounds.top = 0x2355;
                    bounds.bottom = 0x4500;
                    bounds.left = 0x2d80;
                    bounds.right = 0x61c0;

                    widget = new ClickableButton();
                    // First of two pictures at the same height, with id 6. It spans 0x2d80 to
                    // 0x61c0 and the second spans 0x9a40 to 0xce80, so each is 0x3440 wide.
                    ok = widget.attachTo(cv, menu, bounds, "Test Picture", 3, 0x10000000, 0, 6, 0);
                    if (ok) {
                        widget.setAccentColor(0xfff8fcf8);
                        widget.setBorderColor(0xffd07898);
                        widget.setTextColor(0xff000000);
                        palette[0] = 0xfff8fcf8;
                        palette[1] = 0xffe01c00;
                        palette[2] = 0xffd07898;
                        palette[3] = 0xff78ecf8;
                        palette[4] = 0xff38e4f8;
                        widget.setPalette(palette);
                        widget.setImageByName("Practice.tga", "ui", "res.xmf");
                        widget.setIconByName("Arial Baltic8", "ui", "res.xmf");

                        bounds.top = 0x2355;
                        bounds.bottom = 0x4500;
                        bounds.left = 0x9a40;
                        bounds.right = 0xce80;

                        widget = new ClickableButton();
                        // Second picture, id 8.
                        ok = widget.attachTo(cv, menu, bounds, "Test Picture", 3, 0x10000000, 0, 8, 0);
                        if (ok) {
                            widget.setAccentColor(0xfff8fcf8);
                            widget.setBorderColor(0xffd07898);
                            widget.setTextColor(0xff000000);
                            palette[0] = 0xfff8fcf8;
                            palette[1] = 0xffe01c00;
                            palette[2] = 0xffd07898;
                            palette[3] = 0xff78ecf8;
                            palette[4] = 0xff38e4f8;
                            widget.setPalette(palette);
                            widget.setImageByName("TwoPlayer.tga", "ui", "res.xmf");
                            widget.setIconByName("Arial Baltic8", "ui", "res.xmf");

                            bounds.top = 0x02aa;
                            bounds.bottom = 0x1b55;
                            bounds.left = 0x0400;
                            bounds.right = 0x91c0;

                            widget = new TextPanel();
                            ok = widget.attachTo(cv, menu, bounds, "Select Opponent", 1, 0x10000000, 0x20, 0, 0);
                            if (ok) {
                                widget.setAccentColor(0xfff8fcf8);
                                widget.setBorderColor(0xffd07898);
                                widget.setTextColor(0xff000000);
                                palette[0] = 0xfff8fcf8;
                                palette[1] = 0xffe01c00;
                                palette[2] = 0xffd07898;
                                palette[3] = 0xff78ecf8;
                                palette[4] = 0xff38e4f8;
                                widget.setPalette(palette);
                                widget.setIconByName("Trajan Pro40", "ui", "res.xmf");

                                bounds.top = 0xe355;
                                bounds.bottom = 0xfe00;
                                bounds.left = 0x6bc0;
                                bounds.right = 0x10000;

                                widget = new TextPanel();
                                // Hint panel with id 10, placed in the bottom band from 0x6bc0 to
                                // the right edge.
                                ok = widget.attachTo(cv, menu, bounds, "Slide Cards Left/Right to Scroll\nTouch Card to Select", 1, 0x10800201, 0x20, 10, 0);
                                if (ok) {
                                    widget.setAccentColor(0xfff8fcf8);
                                    widget.setBorderColor(0xffd07898);
                                    widget.setTextColor(0xff000000);
                                    palette[0] = 0xfff8fcf8;
                                    palette[1] = 0xffe01c00;
                                    palette[2] = 0xffd07898;
                                    palette[3] = 0xff78ecf8;
                                    palette[4] = 0xff38e4f8;
                                    widget.setPalette(palette);
                                    widget.setIconByName("Trajan Pro20", "ui", "res.xmf");

                                    // Assigned only when every attach succeeded; on any failure
                                    // this call never sets grid.
                                    menu.grid = (Pager) menu.findChildById(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs whatever the chain returned, so the pushed screen always carries the game and a
        // reference back to this screen.
        menu.game = this.game;
        menu.setupScreen = this;
        // Pushing onto the inherited stack is the last step, after every field of the new screen
        // has been set.
        stack.push(menu);
    }

    /**
     * Unlike the other builders, this one leaves the layout to LocationMenu.buildLayout and does
     * not check its result. game and setupScreen are set after the layout is built and before the
     * push.
     */
    private void buildLocationScreen()
    {
        LocationMenu locationMenu = new LocationMenu();
        locationMenu.buildLayout(this.canvas);
        locationMenu.game = this.game;
        locationMenu.setupScreen = this;
        stack.push(locationMenu);
    }

    /**
     * Builds the goal picker in the same shape as the opponent screen: a full-size root with id 1,
     * Back with id 5, a pager with id 4, a title panel with id 0 and a hint panel with id 8. Each
     * is attached only if the previous one was.
     */
    private void buildGameGoalScreen()
    {
        GoalSelectScreen menu = new GoalSelectScreen();
        int[] palette = new int[5];
        GlRenderer cv = this.canvas;
        Rect bounds = new Rect();

        bounds.top = 0;
        bounds.bottom = 0x10000;
        bounds.left = 0;
        bounds.right = 0x10000;

        boolean ok = menu.attachTo(cv, null, bounds, "Game Goal", 0, 0x10000000, 0, 1, 0);
        if (ok) {
            menu.setAccentColor(0xff000000);
            menu.setBorderColor(0xffd3d3d3);
            menu.setTextColor(0xff000000);
            palette[0] = 0xffffffff;
            palette[1] = 0xffe0e0e0;
            palette[2] = 0xffd3d3d3;
            palette[3] = 0xff7f7f7f;
            palette[4] = 0xff3f3f3f;
            menu.setPalette(palette);
            menu.setImageByName("GreenFelt.tga", "ui", "res.xmf");
            menu.setIconByName("", "ui", "res.xmf");

            bounds.top = 0xe000;
            bounds.bottom = 0xfe00;
            bounds.left = 0x0140;
            bounds.right = 0x2640;

            Widget widget = new Button();
            ok = widget.attachTo(cv, menu, bounds, "Back", 5, 0x10018f90, 0x20, 5, 0);
            if (ok) {
                widget.setAccentColor(0xfff8fcf8);
                widget.setBorderColor(0xffd07898);
                widget.setTextColor(0xff000000);
                palette[0] = 0xfff8fcf8;
                palette[1] = 0xffe01c00;
                palette[2] = 0xffd07898;
                palette[3] = 0xff78ecf8;
                palette[4] = 0xff38e4f8;
                widget.setPalette(palette);
                widget.setImageByName("ClearButton.tga", "ui", "res.xmf");
                widget.setIconByName("Trajan Pro24", "ui", "res.xmf");

                bounds.top = 0x3f55;
                bounds.bottom = 0xbc00;
                bounds.left = 0;
                // The pager covers the band from 0x3f55 to 0xbc00 and spans from 0 to 0xffc0, only
                // 0x40 short of the full width.
                bounds.right = 0xffc0;

                Pager pager = new Pager();
                ok = pager.attachTo(cv, menu, bounds, "Text", 0x10, 0x10000200, 0x20, 4, 0);
                if (ok) {
                    pager.setAccentColor(0xff000000);
                    pager.setBorderColor(0xffd07898);
                    pager.setTextColor(0xff000000);
                    palette[0] = 0xfff8fcf8;
                    palette[1] = 0xffe01c00;
                    palette[2] = 0xffd07898;
                    palette[3] = 0xff78ecf8;
                    palette[4] = 0xff38e4f8;
                    pager.setPalette(palette);
                    pager.setIconByName("Arial Baltic10", "ui", "res.xmf");

                    bounds.top = 0x02aa;
                    bounds.bottom = 0x1b55;
                    bounds.left = 0x0400;
                    bounds.right = 0x8c00;

                    TextPanel textPanel = new TextPanel();
                    ok = textPanel.attachTo(cv, menu, bounds, "Game Goal", 1, 0x10000200, 0x20, 0, 0);
                    if (ok) {
                        textPanel.setAccentColor(0xfff8fcf8);
                        textPanel.setBorderColor(0xff486858);
                        textPanel.setTextColor(0xff000000);
                        palette[0] = 0xfff8fcf8;
                        palette[1] = 0xffe01c00;
                        palette[2] = 0xffd07898;
                        palette[3] = 0xff78ecf8;
                        palette[4] = 0xff38e4f8;
                        textPanel.setPalette(palette);
                        textPanel.setIconByName("Trajan Pro40", "ui", "res.xmf");

                        bounds.top = 0xe355;
                        bounds.bottom = 0xfe00;
                        bounds.left = 0x6bc0;
                        bounds.right = 0x10000;

                        widget = new TextPanel();
                        ok = widget.attachTo(cv, menu, bounds, "Slide Cards Left/Right to Scroll\nTouch Card to Select", 1, 0x10800201, 0x20, 8, 0);
                        if (ok) {
                            widget.setAccentColor(0xfff8fcf8);
                            widget.setBorderColor(0xffd07898);
                            widget.setTextColor(0xff000000);
                            palette[0] = 0xfff8fcf8;
                            palette[1] = 0xffe01c00;
                            palette[2] = 0xffd07898;
                            palette[3] = 0xff78ecf8;
                            palette[4] = 0xff38e4f8;
                            widget.setPalette(palette);
                            widget.setIconByName("Trajan Pro20", "ui", "res.xmf");

                            // Assigned to menu.ui only after every attach succeeded.
                            menu.ui = (Pager) menu.findChildById(4);
                        }
                    }
                }
            }
        }
        // Assigned and pushed whatever the chain returned, as in the opponent builder.
        menu.game = this.game;
        menu.setupScreen = this;
        stack.push(menu);
    }

    /**
     * The layout comes from buildGameTypeMenu. The game is handed over as owner and this screen as
     * typeSelector, rather than through the fields game and setupScreen used by the other
     * sub-screens.
     */
    private void buildGameTypeScreen()
    {
        GameTypeScreen gameTypeMenu = new GameTypeScreen();
        gameTypeMenu.buildGameTypeMenu(this.canvas);
        gameTypeMenu.owner = this.game;
        gameTypeMenu.typeSelector = this;
        stack.push(gameTypeMenu);
    }

    /**
     * Maps locationIndex 0 to 5 to a preview image and a display name. Any other value matches no
     * case and leaves both as they were.
     */
    private void updateGarageImage()
    {
        switch (this.locationIndex) {
            case 0:
                this.garageImage.setImageByName("SelectGarage.tga", "UI", "res.xmf");
                this.garageLabel.setText("The Garage");
                break;
            case 1:
                this.garageImage.setImageByName("SelectHawgPen.tga", "UI", "res.xmf");
                this.garageLabel.setText("Hawg Pen");
                break;
            case 2:
                this.garageImage.setImageByName("SelectPitStop.tga", "UI", "res.xmf");
                this.garageLabel.setText("Pit Stop");
                break;
            case 3:
                this.garageImage.setImageByName("SelectDeepPockets.tga", "UI", "res.xmf");
                this.garageLabel.setText("Deep Pockets");
                break;
            case 4:
                this.garageImage.setImageByName("SelectHardTimes.tga", "UI", "res.xmf");
                this.garageLabel.setText("Hard Times");
                break;
            case 5:
                this.garageImage.setImageByName("SelectBeachHouse.tga", "UI", "res.xmf");
                this.garageLabel.setText("Beach House");
                break;
        }
    }

    private void updateGamesImage()
    {
        // In mode 5 the file name follows pointCount, otherwise gameCount. For example, pointCount
        // 25 gives "25Points.tga" and gameCount 3 gives "3Games.tga".
        String filename = new String();
        if (this.gameMode == 5) {
            filename = Integer.toString(this.pointCount) + "Points.tga";
        } else {
            filename = Integer.toString(this.gameCount) + "Games.tga";
        }
        this.gamesImage.setImageByName(filename, "UI", "res.xmf");
    }

    private void updateBallImage()
    {
        // Each of the six modes maps to one image; a gameMode outside 0 to 5 leaves the picture
        // unchanged.
        switch (this.gameMode) {
            case 0:
                this.ballImage.setImageByName("6Ball.tga", "UI", "res.xmf");
                break;
            case 1:
                this.ballImage.setImageByName("8Ball.tga", "UI", "res.xmf");
                break;
            case 2:
                this.ballImage.setImageByName("9Ball.tga", "UI", "res.xmf");
                break;
            case 3:
                this.ballImage.setImageByName("10Ball.tga", "UI", "res.xmf");
                break;
            case 4:
                this.ballImage.setImageByName("Rotation.tga", "UI", "res.xmf");
                break;
            case 5:
                this.ballImage.setImageByName("Straight.tga", "UI", "res.xmf");
                break;
        }
    }

    /**
     * Modes 0 and 2 use fixed pictures and labels. Every other value is shown as a CPU opponent,
     * whose name supplies both the label and the image file name, with ".tga" appended.
     */
    private void updatePlayerModeImage()
    {
        if (this.playerMode == 0) {
            this.playerModeImage.setImageByName("1player.tga", "UI", "res.xmf");
            this.playerModeLabel.setText("Practice");
        } else if (this.playerMode == 2) {
            this.playerModeImage.setImageByName("2player.tga", "UI", "res.xmf");
            this.playerModeLabel.setText("Two Player");
        } else {
            String filename = new String();
            // opponentIndex must be within game.opponents here, or the array access throws.
            filename = this.game.opponents[this.opponentIndex].name + ".tga";
            this.playerModeLabel.setText(this.game.opponents[this.opponentIndex].name);
            this.playerModeImage.setImageByName(filename, "ui", "res.xmf");
        }
    }

    @Override
    public final void forwardToParent(int cmd, int arg1, int arg2)
    {
        // The low 16 bits of arg1 give the widget id and the high 16 bits a child id; the button
        // checks below all require childId 0.
        int widgetId = arg1 & 0xffff;
        int childId = (arg1 >> 16) & 0xffff;

        switch (cmd) {
            case 0x110: // screen_activated
                // Prefs slots feed the fields directly: 4 for location, 5 for game mode, 11 for
                // games, 12 for points, 7 for opponent and 13 for player mode.
                this.locationIndex = this.game.prefs[4];
                this.gameMode = this.game.prefs[5];
                this.gameCount = this.game.prefs[11];
                // A stored 0 becomes one game.
                if (this.gameCount == 0) this.gameCount = 1;
                this.pointCount = this.game.prefs[12];
                // A stored 0 becomes 25 points. A negative byte is read as unsigned by adding 256,
                // so -56 becomes 200. The zero check runs first and 0 is never negative, so the
                // two rules never both apply.
                if (this.pointCount == 0) this.pointCount = 25;
                if (this.pointCount < 0) this.pointCount = this.pointCount + 0xff + 1;
                this.opponentIndex = this.game.prefs[7];
                this.playerMode = this.game.prefs[13];
                // The previews are redrawn only after all fields are loaded, since
                // updateGamesImage reads both gameMode and the two counts.
                this.updatePlayerModeImage();
                this.updateGarageImage();
                this.updateBallImage();
                this.updateGamesImage();
                break;

            case 0x111:
                // Each button in this chain needs childId 0. Two widget ids lead to each
                // sub-screen: 10 and 0x14 open the opponent screen, 0xb and 0x12 the location
                // menu, 0xd and 0x10 the game goal screen, and 0xc and 0x16 the game type screen.
                if ((childId == 0) && (widgetId == 0xe)) {
                    // Widget 0xe closes the screen without writing any settings.
                    super.setDone();
                    break;
                }
                if ((childId == 0) && (widgetId == 10)) {
                    this.buildOpponentScreen();
                    break;
                }
                if ((childId == 0) && (widgetId == 0xb)) {
                    this.buildLocationScreen();
                    break;
                }
                if ((childId == 0) && (widgetId == 0xd)) {
                    this.buildGameGoalScreen();
                    break;
                }
                if ((childId == 0) && (widgetId == 0xc)) {
                    this.buildGameTypeScreen();
                    break;
                }
                // Widget 0xf starts a game from the current fields.
                if ((childId == 0) && (widgetId == 0xf)) {
                    this.game.settings.gameVariant = this.gameMode;
                    this.game.settings.room = this.locationIndex;
                    // Mode 5 stores only the point target and every other mode only the race
                    // length; the field not written keeps whatever settings already held.
                    if (this.game.settings.gameVariant == 5) {
                        this.game.settings.pointTarget = this.pointCount;
                    } else {
                        this.game.settings.raceLength = this.gameCount;
                    }
                    // Practice stores opponentIndex 128 and two-player mode stores 129, each in
                    // place of a roster index. Any other playerMode is stored as 1, together with
                    // the chosen opponentIndex.
                    if (this.playerMode == 0) {
                        // practice
                        this.game.settings.playerMode = 0;
                        this.game.settings.opponentIndex = 128;
                    } else if (this.playerMode == 2) {
                        // two player
                        this.game.settings.playerMode = 2;
                        this.game.settings.opponentIndex = 129;
                    } else {
                        // vs CPU opponent
                        this.game.settings.playerMode = 1;
                        this.game.settings.opponentIndex = this.opponentIndex;
                    }
                    // Both scores are reset before the new game starts.
                    this.game.settings.score1 = 0;
                    this.game.settings.score2 = 0;
                    this.game.settings.playerId = 0x80;
                    // Called only after every settings field above has been written, so it sees
                    // the complete new setup.
                    this.game.updatePrefsFromState();
                    this.game.startMode = 0;
                    this.game.gameMode = 0;
                    this.game.gameState = 5;
                    this.game.inCareer = false;
                    break;
                }
                if ((childId == 0) && (widgetId == 0x10)) {
                    this.buildGameGoalScreen();
                    break;
                }
                if ((childId == 0) && (widgetId == 0x12)) {
                    this.buildLocationScreen();
                    break;
                }
                if ((childId == 0) && (widgetId == 0x14)) {
                    this.buildOpponentScreen();
                    break;
                }
                if ((childId == 0) && (widgetId == 0x16)) {
                    this.buildGameTypeScreen();
                    break;
                }
                // Fall through
            default:
                // Receives every other command, plus any 0x111 with a nonzero childId or a widget
                // id not handled above.
                super.forwardToParent(cmd, arg1, arg2);
                break;
        }
    }

    /**
     * Redraws the four previews from the fields as they are now, without rereading prefs, so the
     * values held in the fields are what gets shown.
     */
    @Override
    public final void reset()
    {
        this.updatePlayerModeImage();
        this.updateGarageImage();
        this.updateBallImage();
        this.updateGamesImage();
    }
}
