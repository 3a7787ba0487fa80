/*
 * Shows a set of game options, loads them from game.prefs and writes them back. buildSettingsMenu
 * lays out the screen with a Back button, a help toggle and five option lists, then looks the
 * controls up by id into the fields. It must have returned true before any event arrives, because
 * the fields are assigned only when every attach succeeds. When the screen is activated, the lists
 * are filled and preselected from prefs slots 14 to 18 and 22. Pressing Back copies the choices
 * into the same slots, saves them and closes the screen. game must be set before activation, since
 * both event paths read it.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.Button;
import app.menu.MenuScreen;
import app.menu.MenuView;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

public final class GameSettingsScreen extends MenuScreen
{
    /**
     * List with two entries; its selected index is read from and written back to prefs[14]. It is
     * found by id 0x10, the list attached with the text "User View".
     */
    MenuView distanceOptions;
    /**
     * Two-entry list tied to prefs[15]; it is found by id 0x12, the list attached as "Adversary
     * View".
     */
    MenuView tableOptions;
    /**
     * Three-entry list tied to prefs[16], so the value saved from it ranges from 0 to 2; it is
     * found by id 0xc, the list attached as "Room Graphics".
     */
    MenuView detailOptions;
    /**
     * Two-entry list tied to prefs[18] and found by id 0xe.
     */
    MenuView easyShootOptions;
    /**
     * Two-entry list tied to prefs[22] and found by id 0x15.
     */
    MenuView movieOptions;
    /**
     * Source and target of every stored choice. It is read on activation and written on Back, so
     * it must be non-null before either event.
     */
    public PoolGame game;
    /**
     * Button found by id 10. On activation its pressed value is set to 0 or 1 from prefs[17]; on
     * Back that value is stored to prefs[17] and also decides game.fastMode.
     */
    Button helpToggle;

    /**
     * Command 0x110 fills the controls from prefs, and 0x111 from the Back button saves them.
     * Every other command, and 0x111 from any other widget, goes on to MenuScreen.
     */
    @Override
    public final void forwardToParent(int cmd, int arg1, int arg2)
    {
        // arg1 packs two ids: the low 16 bits give the widget id and the high 16 bits a child id.
        // For arg1 = 0x00030005, widgetId is 5 and childId is 3; masking after the shift also
        // drops any sign bits that >> copies in.
        int widgetId = arg1 & 0xffff;
        int childId = (arg1 >> 16) & 0xffff;

        switch (cmd) {
            case 0x110: // screen_activated
                this.distanceOptions.addItem("Last Distance");
                this.distanceOptions.addItem("Standard Distance");
                // The stored byte becomes the selected index directly: with these two entries, 0
                // picks Last Distance and 1 picks Standard Distance.
                this.distanceOptions.setSelectedIndex(this.game.prefs[14]);

                this.tableOptions.addItem("Overhead");
                this.tableOptions.addItem("Downtable");
                this.tableOptions.setSelectedIndex(this.game.prefs[15]);

                this.detailOptions.addItem("None");
                this.detailOptions.addItem("Low Detail");
                this.detailOptions.addItem("High Detail");
                // Index 0 is None and 2 is High Detail, matching the range of values the save path
                // writes to prefs[16].
                this.detailOptions.setSelectedIndex(this.game.prefs[16]);

                // Only when a scene exists is visibility set to 0 here; the save path still reads
                // this list's selection either way.
                if (this.game.scene != null)
                    this.detailOptions.setVisibility(0);

                // pressed is cleared first and set to 1 only for a nonzero stored byte. Masking
                // with 0xff makes any nonzero byte count, for example -1 (0xff), which shows the
                // toggle as pressed.
                this.helpToggle.pressed = 0;
                this.helpToggle.setVisibility(0);
                if ((this.game.prefs[17] & 0xff) != 0)
                    this.helpToggle.pressed = 1;

                this.easyShootOptions.addItem("Disabled");
                this.easyShootOptions.addItem("Enabled");
                this.easyShootOptions.setSelectedIndex(this.game.prefs[18]);

                // This list runs in the reverse order to easyShootOptions: index 0 is "Enabled".
                this.movieOptions.addItem("Enabled");
                this.movieOptions.addItem("Disabled");
                // The stored byte uses this list's own order, so prefs[22] = 0 selects the first
                // entry here.
                this.movieOptions.setSelectedIndex(this.game.prefs[22]);
                break;

            case 0x111:
                // Only the Back button, built with id 5, and a childId of 0 trigger the save. A
                // 0x111 from any other widget skips this block and reaches the default case.
                if ((childId == 0) && (widgetId == 5)) {
                    // Each index is narrowed to a byte; the lists hold at most three entries, so
                    // the values 0 to 2 fit unchanged.
                    this.game.prefs[16] = (byte) this.detailOptions.getSelectedIndex();
                    this.game.prefs[15] = (byte) this.tableOptions.getSelectedIndex();
                    this.game.prefs[14] = (byte) this.distanceOptions.getSelectedIndex();
                    this.game.prefs[17] = (byte) this.helpToggle.pressed;
                    this.game.prefs[18] = (byte) this.easyShootOptions.getSelectedIndex();
                    this.game.prefs[22] = (byte) this.movieOptions.getSelectedIndex();
                    // fastMode mirrors the toggle: pressed 0 gives false, and any other value
                    // gives true.
                    if (this.helpToggle.pressed == 0) {
                        this.game.fastMode = false;
                    } else {
                        this.game.fastMode = true;
                    }
                    // Runs only after all six slots have been written, so the saved prefs hold the
                    // new choices.
                    this.game.savePrefs();
                    // The game state becomes 6 only when a scene exists; otherwise it is left
                    // unchanged.
                    if (this.game.scene != null) {
                        this.game.gameState = 6;
                    }
                    // Closes this screen; the break keeps the save path from also reaching the
                    // default handler.
                    super.setDone();
                    break;
                }
                // Fall through
            default:
                // Handles every command not consumed above, including 0x111 from widgets other
                // than Back.
                super.forwardToParent(cmd, arg1, arg2);
                break;
        }
    }

    /**
     * Builds this screen and its controls on cv and returns whether every attach succeeded. Each
     * child is attached only if the one before it attached, so a failure leaves the later controls
     * unbuilt and the fields unassigned. Bounds use a scale on which the root spans 0 to 0x10000
     * on both axes.
     */
    public final boolean buildSettingsMenu(GlRenderer cv)
    {
        // bounds and palette are reused for every widget, and their values are rewritten just
        // before each attach.
        Rect bounds = new Rect();
        int[] palette = new int[5];

        bounds.top = 0;
        bounds.bottom = 0x10000;
        bounds.left = 0;
        bounds.right = 0x10000;

        // The eighth argument is the widget id that findChildById later matches. The screen itself
        // takes id 1 and has no parent.
        boolean ok = this.attachTo(cv, null, bounds, "Game Goal", 0, 0x10000000, 0, 1, 0);
        if (ok) {
            this.setAccentColor(0xffffffff);
            this.setBorderColor(0xffd3d3d3);
            this.setTextColor(0xff000000);
            palette[0] = 0xffffffff;
            palette[1] = 0xffe0e0e0;
            palette[2] = 0xffd3d3d3;
            palette[3] = 0xff7f7f7f;
            palette[4] = 0xff3f3f3f;
            this.setPalette(palette);
            this.setImageByName("GreenFelt.tga", "ui", "res.xmf");
            this.setIconByName("Trajan Pro24", "ui", "res.xmf");

            // Back sits near the bottom left: top 0xe000 is 7/8 of 0x10000, and the right edge
            // 0x2640 lies at about 15% of the width.
            bounds.top = 0xe000;
            bounds.bottom = 0xfe00;
            bounds.left = 0x0140;
            bounds.right = 0x2640;

            Widget widget = new Button();
            // Id 5 is the widget id that forwardToParent checks before saving.
            ok = widget.attachTo(cv, this, bounds, "Back", 5, 0x10018f90, 0x20, 5, 0);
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

                bounds.top = 0x02aa;
                bounds.bottom = 0x1b55;
                bounds.left = 0x0400;
                bounds.right = 0x61c0;

                widget = new TextPanel();
                // Title panel with id 0; no field refers to it.
                ok = widget.attachTo(cv, this, bounds, "Settings", 1, 0x10000200, 0x20, 0, 0);
                if (ok) {
                    widget.setAccentColor(0xfff8fcf8);
                    widget.setBorderColor(0xff486858);
                    widget.setTextColor(0xff000000);
                    palette[0] = 0xfff8fcf8;
                    palette[1] = 0xffe01c00;
                    palette[2] = 0xffd07898;
                    palette[3] = 0xff78ecf8;
                    palette[4] = 0xff38e4f8;
                    widget.setPalette(palette);
                    widget.setIconByName("Trajan Pro40", "ui", "res.xmf");

                    bounds.top = 0xc5aa;
                    bounds.bottom = 0xd6aa;
                    bounds.left = 0x0a00;
                    bounds.right = 0x9ac0;

                    widget = new Button();
                    // Id 10, which is looked up into helpToggle at the end of the chain.
                    ok = widget.attachTo(cv, this, bounds, "Show Help Text", 5, 0x10018d22, 0x20, 0xa, 0);
                    if (ok) {
                        widget.setAccentColor(0xffffffff);
                        widget.setBorderColor(0xffffffff);
                        widget.setTextColor(0xff000000);
                        palette[0] = 0xffffffff;
                        palette[1] = 0xfff8f8f8;
                        palette[2] = 0xffffffff;
                        palette[3] = 0xffa8a8a8;
                        palette[4] = 0xff7f7f7f;
                        widget.setPalette(palette);
                        widget.setIconByName("Trajan Pro32", "ui", "res.xmf");

                        // The five option lists share the horizontal span 0x0a00 to 0xfb00 and
                        // differ only in their vertical band and id.
                        bounds.top = 0x8455;
                        bounds.bottom = 0x9800;
                        bounds.left = 0x0a00;
                        bounds.right = 0xfb00;

                        widget = new MenuView();
                        // Id 0x10, which is stored in distanceOptions.
                        ok = widget.attachTo(cv, this, bounds, "User View", 0xf, 0x10010080, 0x10020, 0x10, 0);
                        if (ok) {
                            widget.setAccentColor(0xfff8fcf8);
                            widget.setBorderColor(0xffffff00);
                            widget.setTextColor(0xff000000);
                            palette[0] = 0xfff8fcf8;
                            palette[1] = 0xffe01c00;
                            palette[2] = 0xffd07898;
                            palette[3] = 0xff78ecf8;
                            palette[4] = 0xff38e4f8;
                            widget.setPalette(palette);
                            widget.setIconByName("Trajan Pro32", "ui", "res.xmf");

                            bounds.top = 0x63aa;
                            bounds.bottom = 0x7500;
                            bounds.left = 0x0a00;
                            bounds.right = 0xfb00;

                            widget = new MenuView();
                            ok = widget.attachTo(cv, this, bounds, "Adversary View", 0xf, 0x10010080, 0x10020, 0x12, 0);
                            if (ok) {
                                widget.setAccentColor(0xfff8fcf8);
                                widget.setBorderColor(0xffffff00);
                                widget.setTextColor(0xff000000);
                                palette[0] = 0xfff8fcf8;
                                palette[1] = 0xffe01c00;
                                palette[2] = 0xffd07898;
                                palette[3] = 0xff78ecf8;
                                palette[4] = 0xff38e4f8;
                                widget.setPalette(palette);
                                widget.setIconByName("Trajan Pro32", "ui", "res.xmf");

                                bounds.top = 0x2255;
                                bounds.bottom = 0x33aa;
                                bounds.left = 0x0a00;
                                bounds.right = 0xfb00;

                                widget = new MenuView();
                                ok = widget.attachTo(cv, this, bounds, "Easy Shoot", 0xf, 0x10010080, 0x10020, 0xe, 0);
                                if (ok) {
                                    widget.setAccentColor(0xfff8fcf8);
                                    widget.setBorderColor(0xffffff00);
                                    widget.setTextColor(0xff000000);
                                    palette[0] = 0xfff8fcf8;
                                    palette[1] = 0xffe01c00;
                                    palette[2] = 0xffd07898;
                                    palette[3] = 0xff78ecf8;
                                    palette[4] = 0xff38e4f8;
                                    widget.setPalette(palette);
                                    widget.setIconByName("Trajan Pro32", "ui", "res.xmf");

                                    bounds.top = 0xa500;
                                    bounds.bottom = 0xb8aa;
                                    bounds.left = 0x0a00;
                                    bounds.right = 0xfb00;

                                    widget = new MenuView();
                                    ok = widget.attachTo(cv, this, bounds, "Career Movies", 0xf, 0x10010080, 0x10020, 0x15, 0);
                                    if (ok) {
                                        widget.setAccentColor(0xfff8fcf8);
                                        widget.setBorderColor(0xffffff00);
                                        widget.setTextColor(0xff000000);
                                        palette[0] = 0xfff8fcf8;
                                        palette[1] = 0xffe01c00;
                                        palette[2] = 0xffd07898;
                                        palette[3] = 0xff78ecf8;
                                        palette[4] = 0xff38e4f8;
                                        widget.setPalette(palette);
                                        widget.setIconByName("Trajan Pro32", "ui", "res.xmf");

                                        bounds.top = 0x4300;
                                        bounds.bottom = 0x5455;
                                        bounds.left = 0x0a00;
                                        bounds.right = 0xfb00;

                                        widget = new MenuView();
                                        ok = widget.attachTo(cv, this, bounds, "Room Graphics", 0xf, 0x10010080, 0x10020, 0xc, 0);
                                        if (ok) {
                                            widget.setAccentColor(0xfff8fcf8);
                                            widget.setBorderColor(0xffffff00);
                                            widget.setTextColor(0xff000000);
                                            palette[0] = 0xfff8fcf8;
                                            palette[1] = 0xffe01c00;
                                            palette[2] = 0xffd07898;
                                            palette[3] = 0xff78ecf8;
                                            palette[4] = 0xff38e4f8;
                                            widget.setPalette(palette);
                                            widget.setIconByName("Trajan Pro32", "ui", "res.xmf");

                                            // These lookups run only when every attach above
                                            // succeeded. Each cast relies on the id naming the
                                            // widget type created for it; for example, id 10 is
                                            // the Button built for "Show Help Text".
                                            this.helpToggle = (Button) this.findChildById(10);
                                            this.distanceOptions = (MenuView) this.findChildById(0x10);
                                            this.tableOptions = (MenuView) this.findChildById(0x12);
                                            this.detailOptions = (MenuView) this.findChildById(0xc);
                                            // The ids here must match the ids given to attachTo
                                            // above. For example, 0xe is "Easy Shoot" and 0x15 is
                                            // "Career Movies".
                                            this.easyShootOptions = (MenuView) this.findChildById(0xe);
                                            this.movieOptions = (MenuView) this.findChildById(0x15);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // True only if the whole chain attached; on false the control fields are not assigned by
        // this call.
        return ok;
    }
}
