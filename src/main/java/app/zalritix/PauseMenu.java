/*
 * Builds an in-game pause overlay of six buttons and turns their clicks into actions on the
 * running PoolGame. buildMenu must run first: it attaches the screen and its buttons to a
 * renderer, and only at its end does it look the buttons up by id into the fields that
 * forwardToParent uses later. forwardToParent receives a message code plus a packed param. On the
 * show message it hides or relabels buttons; on a click it acts on game, closes the screen and
 * sets game.gameState to 6. Quitting first goes through a confirmation dialog, remembered in
 * pendingAction, whose answer arrives as a later message.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.Button;
import app.menu.MenuScreen;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

/**
 * The caller must set game and menuState before messages arrive. menuState 0, 1 and 2 choose the
 * pause button's label and what that button saves.
 */
public final class PauseMenu extends MenuScreen
{
    Button resumeButton;
    Button pauseButton;
    Button resignButton;
    Button miscallButton;
    Button quitButton;
    public int menuState;
    public PoolGame game;
    /**
     * Records which confirmation is awaiting an answer. It is set to 5 just before the quit dialog
     * opens and is checked when the dialog's reply comes back.
     */
    int pendingAction;

    @Override
    public final void forwardToParent(final int message, final int param, final int extra)
    {
        // param packs two 16-bit halves; 0x0000000B, for example, gives controlId 11, notifyCode 0.
        final int controlId = param & 0xFFFF;
        // The shift runs before the mask, so any sign bits spread by >> are cut away. For example,
        // 0x0001000B gives notifyCode 1 and controlId 11, which no click branch accepts because
        // each one needs notifyCode 0.
        final int notifyCode = param >> 16 & 0xFFFF;
        // Only message 272 is handled directly here. Every other code goes to the inner switch,
        // and whatever that leaves unhandled falls through to the superclass call at the end.
        switch (message) {
            default: {
                switch (message) {
                    // button pressed: low word is the button id
                    case 273:
                        // Resume only closes the menu. Each branch that ends in return keeps the
                        // click from also reaching the superclass.
                        if (notifyCode == 0 && controlId == 3) {
                            super.setDone();
                            this.game.gameState = 6;
                            return;
                        }
                        if (notifyCode == 0 && controlId == 8) {
                            // Pause saves according to menuState: 0 saves a quick-play game and 2
                            // suspends the career. For 1 or any other value nothing is saved here,
                            // yet the menu still closes.
                            switch (this.menuState) {
                                case 0: {
                                    this.game.saveQuickPlay();
                                    break;
                                }
                                case 2: {
                                    this.game.suspendCareer();
                                    break;
                                }
                            }
                            super.setDone();
                            this.game.gameState = 6;
                            return;
                        }
                        if (notifyCode == 0 && controlId == 9) {
                            // The shot in progress is stopped before the active player concedes.
                            this.game.game.abortShot();
                            this.game.game.concede(this.game.game.activePlayer);
                            // The result is recorded, with bit 0x8 set in the flags, only when one
                            // of the two seats belongs to the human player.
                            if (this.game.game.stateB.players[0] == this.game.game.stateB.humanPlayer || this.game.game.stateB.players[1] == this.game.game.stateB.humanPlayer) {
                                this.game.game.stateB.flags |= 0x8;
                                this.game.game.recordResult();
                            }
                            super.setDone();
                            this.game.gameState = 6;
                            return;
                        }
                        if (notifyCode == 0 && controlId == 10) {
                            this.game.game.callMiscall();
                            super.setDone();
                            this.game.gameState = 6;
                            return;
                        }
                        if (notifyCode == 0 && controlId == 11) {
                            // In a career the question names the wager, formatted by
                            // PoolGame.formatMoney; otherwise a plain question is shown.
                            String s = this.game.inCareer ? new String("Are you sure you want to quit and lose " + PoolGame.formatMoney(this.game.wager) + "?") : new String("Are you sure you want to quit?");
                            final MessageBoxScreen dialog = new MessageBoxScreen();
                            dialog.showDialog(this.canvas);
                            dialog.open(this.stack, "Quit Game", s, 2);
                            // The dialog answers later through message 793, so the menu stays open
                            // and only records which question it asked.
                            this.pendingAction = 5;
                            return;
                        }
                        if (notifyCode == 0 && controlId == 13) {
                            // Settings replaces this menu: this screen is marked done and the
                            // settings screen, sharing the same game, is pushed on the stack.
                            // gameState is left unchanged.
                            final GameSettingsScreen settingsScreen = new GameSettingsScreen();
                            settingsScreen.buildSettingsMenu(this.canvas);
                            settingsScreen.game = this.game;
                            super.setDone();
                            this.stack.push(settingsScreen);
                            return;
                        }
                        break;
                    // answer from the quit confirmation dialog
                    case 793:
                        // Replies are matched by comparing controlId with commandId, and only the
                        // quit question (pendingAction 5) is acted on.
                        if (controlId == this.commandId) {
                            switch (this.pendingAction) {
                                case 5: {
                                    // Only reply 1 forfeits the match. Any other reply still
                                    // closes the menu and sets gameState 6 without forfeiting, and
                                    // the message then also goes on to the superclass.
                                    if (extra == 1) {
                                        this.game.game.forfeitMatch();
                                    }
                                    super.setDone();
                                    this.game.gameState = 6;
                                    break;
                                }
                            }
                        }
                        break;
                }
                break;
            }
            // menu shown: hide or relabel buttons for the current mode
            case 272: {
                // Resign is hidden when gameMode is 1 and playerMode is 2.
                if (this.game.game.stateB.gameMode == 1 && this.game.game.playerMode == 2) {
                    this.resignButton.setVisibility(0);
                }
                // With bonusActive set, resign, pause and miscall are all hidden and the label
                // switch below is skipped.
                if (this.game.bonusActive) {
                    this.resignButton.setVisibility(0);
                    this.pauseButton.setVisibility(0);
                    this.miscallButton.setVisibility(0);
                    return;
                }
                // A menuState outside 0 to 2 keeps the label given in buildMenu, "Pause Game".
                switch (this.menuState) {
                    case 0: {
                        this.pauseButton.setText("Pause Game");
                        return;
                    }
                    case 1: {
                        this.pauseButton.setText("Save Tourney");
                        return;
                    }
                    case 2: {
                        this.pauseButton.setText("Pause Career");
                        return;
                    }
                }
                return;
            }
        }
        // Reached for message codes other than 272, for clicks with no matching branch, and after
        // every 793 message.
        super.forwardToParent(message, param, extra);
    }

    /**
     * Returns false as soon as any attach fails, before the button fields are filled. A screen
     * whose build returned false should therefore not receive the show message.
     */
    public final boolean buildMenu(final GlRenderer ctx) {
        // One Rect and one palette array are reused for every widget. Each is fully overwritten
        // before the next attachTo or setPalette call.
        final Rect r = new Rect();
        final int[] pal = new int[5];
        r.left = 0;
        r.right = 23296;
        r.top = 0;
        r.bottom = 55210;
        // The screen itself attaches with a null parent and the title "In Game"; the buttons below
        // pass this screen as their parent.
        if (!this.attachTo(ctx, null, r, "In Game", 0, -1879046144, 0, 1, 0)) {
            return false;
        }
        this.setAccentColor(-1);
        this.setBorderColor(-2894893);
        this.setTextColor(-16777216);
        pal[0] = -1;
        pal[1] = -2565928;
        pal[2] = -16752128;
        pal[3] = -7829368;
        pal[4] = -12566464;
        this.setPalette(pal);
        this.setImageByName("FeltBox.tga", "ui", "res.xmf");
        this.setIconByName("Arial12B", "ui", "res.xmf");
        r.left = 23808;
        r.right = 41920;
        r.top = 8960;
        r.bottom = 13312;
        // Each button's eighth attachTo argument is the control id that forwardToParent matches: 3
        // Resume, 8 Pause, 9 Resign, 10 Miscall, 11 Quit, 13 Settings. All six share one left and
        // right span and a height of 4352, for example 13312 minus 8960.
        final Widget w = new Button();
        if (!w.attachTo(ctx, this, r, "Resume", 5, 268537600, 4325408, 3, 0)) {
            return false;
        }
        w.setAccentColor(-459528);
        w.setBorderColor(-3114856);
        w.setTextColor(-16777216);
        pal[0] = -459528;
        pal[1] = -2089984;
        pal[2] = -3114856;
        pal[3] = -8852232;
        pal[4] = -13048584;
        w.setPalette(pal);
        w.setIconByName("Trajan Pro24", "ui", "res.xmf");
        r.left = 23808;
        r.right = 41920;
        r.top = 17749;
        r.bottom = 22101;
        final Widget w2 = new Button();
        if (!w2.attachTo(ctx, this, r, "Pause Game", 5, 268537600, 4325408, 8, 0)) {
            return false;
        }
        w2.setAccentColor(-459528);
        w2.setBorderColor(-3114856);
        w2.setTextColor(-16777216);
        pal[0] = -459528;
        pal[1] = -2089984;
        pal[2] = -3114856;
        pal[3] = -8852232;
        pal[4] = -13048584;
        w2.setPalette(pal);
        w2.setIconByName("Trajan Pro24", "ui", "res.xmf");
        r.left = 23808;
        r.right = 41920;
        r.top = 26538;
        r.bottom = 30890;
        final Widget w3 = new Button();
        if (!w3.attachTo(ctx, this, r, "Resign", 5, 268537600, 4325408, 9, 0)) {
            return false;
        }
        w3.setAccentColor(-459528);
        w3.setBorderColor(-3114856);
        w3.setTextColor(-16777216);
        pal[0] = -459528;
        pal[1] = -2089984;
        pal[2] = -3114856;
        pal[3] = -8852232;
        pal[4] = -13048584;
        w3.setPalette(pal);
        w3.setIconByName("Trajan Pro24", "ui", "res.xmf");
        r.left = 23808;
        r.right = 41920;
        r.top = 44117;
        r.bottom = 48469;
        final Widget w4 = new Button();
        if (!w4.attachTo(ctx, this, r, "Miscall", 5, 268537600, 4325408, 10, 0)) {
            return false;
        }
        w4.setAccentColor(-459528);
        w4.setBorderColor(-3114856);
        w4.setTextColor(-16777216);
        pal[0] = -459528;
        pal[1] = -2089984;
        pal[2] = -3114856;
        pal[3] = -8852232;
        pal[4] = -13048584;
        w4.setPalette(pal);
        w4.setIconByName("Trajan Pro24", "ui", "res.xmf");
        r.left = 23808;
        r.right = 41920;
        r.top = 52906;
        r.bottom = 57258;
        final Widget w5 = new Button();
        if (!w5.attachTo(ctx, this, r, "Quit Match", 5, 268537600, 4325408, 11, 0)) {
            return false;
        }
        w5.setAccentColor(-459528);
        w5.setBorderColor(-3114856);
        w5.setTextColor(-16777216);
        pal[0] = -459528;
        pal[1] = -2089984;
        pal[2] = -3114856;
        pal[3] = -8852232;
        pal[4] = -13048584;
        w5.setPalette(pal);
        w5.setIconByName("Trajan Pro24", "ui", "res.xmf");
        // Settings is placed by its top between Resign and Miscall. Top to bottom the order is
        // Resume, Pause, Resign, Settings, Miscall, Quit, each top about 8789 below the last.
        r.left = 23808;
        r.right = 41920;
        r.top = 35328;
        r.bottom = 39680;
        final Widget w6 = new Button();
        if (!w6.attachTo(ctx, this, r, "Settings", 5, 268537600, 4325408, 13, 0)) {
            return false;
        }
        w6.setAccentColor(-459528);
        w6.setBorderColor(-3114856);
        w6.setTextColor(-16777216);
        pal[0] = -459528;
        pal[1] = -2089984;
        pal[2] = -3114856;
        pal[3] = -8852232;
        pal[4] = -13048584;
        w6.setPalette(pal);
        w6.setIconByName("Trajan Pro24", "ui", "res.xmf");
        // The lookups run only after all six buttons have attached, since any earlier failure
        // returns first. Settings gets no field because its handler does not touch the button.
        this.resumeButton = (Button)this.findChildById(3);
        this.pauseButton = (Button)this.findChildById(8);
        this.resignButton = (Button)this.findChildById(9);
        this.miscallButton = (Button)this.findChildById(10);
        this.quitButton = (Button)this.findChildById(11);
        return true;
    }
}
