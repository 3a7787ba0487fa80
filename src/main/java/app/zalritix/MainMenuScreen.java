/*
 * Builds the main menu's widget tree and turns its button clicks into new sub-screens or resumed
 * games. buildMenu attaches this screen as a full-span root and then six buttons with ids 6, 7, 8,
 * 12, 14 and 16, each attach nested inside the success of the one before. forwardToParent reads
 * those ids back from message 0x111 when its notify code is 0. Ids 6 and 7 either build and push a
 * careers or quick-play screen or, when prefs[20] or prefs[19] is exactly 1, resume a saved game
 * and clear that flag; ids 8 and 14 build help and settings screens. Each pushed screen is handed
 * the game reference, so game must be set before clicks on 6 or 7 arrive, since both read
 * game.prefs first.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.render.data.Rect;
import app.menu.Button;
import app.menu.ClickableButton;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;

// Main menu screen for the pool game.
// Builds the top-level menu (career play, quick play, help, online, settings)
// and forwards button selections to the correct sub-screen.
public final class MainMenuScreen extends MenuScreen {

    // Reference to the main game engine/state.
    public PoolGame game;

    /** Handle dialog messages; anything not handled here goes to the superclass. */
    @Override
    public final void forwardToParent(int what, int arg0, int arg1) {
        // arg0 packs id + notifyCode
        int id = arg0 & 0xFFFF;
        // Java's >> copies the sign bit, so the 0xFFFF mask is what keeps notifyCode within
        // 0..0xFFFF. For arg0 0xFFFF0008 the shift gives 0xFFFFFFFF, the mask gives 0xFFFF and id
        // is 8. For arg0 0x00010007, id is 7 and notifyCode is 1.
        int notifyCode = (arg0 >> 16) & 0xFFFF;

        // Only messages 0x110 and 0x111 are handled here. Every other value of what goes through
        // the default branch to the superclass with arg0 and arg1 unchanged.
        switch (what) {
            // Message 0x110 ignores arg0 and arg1 and never calls the superclass, so any handling
            // MenuScreen has for it does not run.
            case 0x110: {
                // On init, apply state 0 to the "Online" button (id 12)
                Widget panel = findChildById(12);
                // Id 12 is the "Online" button, the fourth one attached in buildMenu. It
                // exists only if Career Play, Quick Play and Help attached first, because each
                // attach there is nested inside the success of the one before.
                panel.setVisibility(0);
                break;
            }
            // Message 0x111 carries a click. The low half of arg0 names the widget id, and this
            // screen acts on it only when the high half is 0.
            case 0x111: {
                // Top-level button clicks
                if (notifyCode != 0) {
                    // A nonzero notify code goes to the superclass whatever the id, so arg0
                    // 0x00010006 does not open Career Play even though its id is 6.
                    super.forwardToParent(what, arg0, arg1);
                    break;
                }

                // The ids tested here match the eighth attachTo argument in buildMenu: 6
                // Career Play, 7 Quick Play, 8 Help, 12 Online, 14 Settings, 16 the footer button.
                // Renumbering a button there means renumbering it here too.
                if (id == 6) {
                    // "Career Play"
                    if (game.prefs[20] != 1) {
                        // No saved career: open career listing
                        CareersScreen ms = new CareersScreen();
                        // Each sub-screen is built on this.canvas, a field inherited rather than
                        // declared here, and every nested attach in the chain below shares it.
                        GlRenderer r = this.canvas;
                        // One Rect serves every widget in this chain. All four of its fields are
                        // rewritten before each attachTo, so no edge is left over from the
                        // previous widget.
                        Rect rr = new Rect();
                        // All five palette slots are refilled before every setPalette call below,
                        // so each call sees a full set of values rather than the previous
                        // widget's.
                        int[] colors = new int[5];

                        // Root panel
                        rr.top = 0;
                        rr.left = 0;
                        rr.bottom = 0x10000;
                        rr.right = 0x10000;
                        // The root is attached with a null parent and id 1. Its fifth argument 0
                        // is what every root attach in this class passes; Buttons pass 5,
                        // TextPanels 1, ClickableButtons 3 and the Pager 0x10.
                        boolean ok = ms.attachTo(r, null, rr, "Careers", 0, 0x10000000, 0, 1, 0);
                        // Every later attach is nested inside this success. If the root fails, no
                        // widget is added and ms.ui is not assigned, but control still reaches the
                        // game assignment and push after the chain.
                        if (ok) {
                            // -1 and -16777216 are the 32-bit ints 0xFFFFFFFF and 0xFF000000
                            // written in decimal, the same form as hex arguments such as
                            // 0xFFD3D3D3.
                            ms.setAccentColor(-1);
                            ms.setBorderColor(0xFFD3D3D3);
                            ms.setTextColor(-16777216);
                            colors[0] = 0xFFFFFFFF;
                            colors[1] = 0xFFE0E0E0;
                            colors[2] = 0xFFD3D3D3;
                            colors[3] = 0xFF7F7F7F;
                            colors[4] = 0xFF3F3F3F;
                            ms.setPalette(colors);
                            // Every image and font lookup in this class passes the same two
                            // further arguments, ui and res.xmf; only the first name changes.
                            ms.setImageByName("GreenFelt.tga", "ui", "res.xmf");
                            ms.setIconByName("Arial10B", "ui", "res.xmf");

                            // Back button
                            rr.top = 0xE000;
                            rr.left = 0x140;
                            rr.bottom = 0xFE00;
                            rr.right = 0x2640;
                            // This Back rect runs from left 0x140 to right 0x2640, a width of
                            // 0x2500 (9472), and from top 0xE000 to bottom 0xFE00, a height of
                            // 0x1E00 (7680). The Quick Play and Help Back buttons use the same
                            // four values.
                            Widget btnBack = new Button();
                            // Back is attached to ms with id 6. The id tests in forwardToParent
                            // concern the buttons that buildMenu attaches to this, not the
                            // children of ms.
                            ok = btnBack.attachTo(r, ms, rr, "Back", 5, 0x10018F90, 32, 6, 0);
                            if (ok) {
                                btnBack.setAccentColor(0xFFF8FCF8);
                                btnBack.setBorderColor(0xFFD07898);
                                btnBack.setTextColor(-16777216);
                                colors[0] = 0xFFF8FCF8;
                                colors[1] = 0xFFE01C00;
                                colors[2] = 0xFFD07898;
                                colors[3] = 0xFF78ECF8;
                                colors[4] = 0xFF38E4F8;
                                btnBack.setPalette(colors);
                                // ClearButton.tga is the image for every Back button in this class
                                // and for Rack Em.
                                btnBack.setImageByName("ClearButton.tga", "ui", "res.xmf");
                                btnBack.setIconByName("Trajan Pro24", "ui", "res.xmf");

                                // Pager for career list
                                rr.top = 0x2D00;
                                rr.left = 0x240;
                                rr.bottom = 0xCCAA;
                                rr.right = 0xFF00;
                                // The pager spans top 0x2D00 to bottom 0xCCAA and left 0x240 to
                                // right 0xFF00. That range lies between the title's bottom of
                                // 0x1B55 and the hint's top of 0xE355.
                                Widget pager = new Pager();
                                // The Pager is attached with id 8, the value read back at the end
                                // of this chain to fill ms.ui.
                                ok = pager.attachTo(r, ms, rr, "Careers", 0x10, 0x10000200, 32, 8, 0);
                                // The pager gets a font through setIconByName but, unlike the
                                // buttons around it, no setImageByName call.
                                if (ok) {
                                    pager.setAccentColor(0xFFF8FCF8);
                                    pager.setBorderColor(0xFFD07898);
                                    pager.setTextColor(-16777216);
                                    colors[0] = 0xFFF8FCF8;
                                    colors[1] = 0xFFE01C00;
                                    colors[2] = 0xFFD07898;
                                    colors[3] = 0xFF78ECF8;
                                    colors[4] = 0xFF38E4F8;
                                    pager.setPalette(colors);
                                    pager.setIconByName("Arial Baltic10B", "ui", "res.xmf");

                                    // Create New Career button
                                    rr.top = 0x155;
                                    rr.left = 0xA380;
                                    rr.bottom = 0x1F00;
                                    rr.right = 0xFF40;
                                    // Create New Career spans top 0x155 to bottom 0x1F00 and left
                                    // 0xA380 to right 0xFF40. It shares its top band with the
                                    // Career Play title at 0x2AA to 0x1B55 but lies on the
                                    // opposite side.
                                    Widget btnNew = new Button();
                                    // Create New Career takes id 10. Below it is given
                                    // BigClearButton.tga, the same image the Help screen's four
                                    // large buttons use.
                                    ok = btnNew.attachTo(r, ms, rr, "Create New Career", 5, 0x10018F90, 32, 10, 0);
                                    if (ok) {
                                        btnNew.setAccentColor(0xFFF8FCF8);
                                        btnNew.setBorderColor(0xFFD07898);
                                        btnNew.setTextColor(-16777216);
                                        colors[0] = 0xFFF8FCF8;
                                        colors[1] = 0xFFE01C00;
                                        colors[2] = 0xFFD07898;
                                        colors[3] = 0xFF78ECF8;
                                        colors[4] = 0xFF38E4F8;
                                        btnNew.setPalette(colors);
                                        btnNew.setImageByName("BigClearButton.tga", "ui", "res.xmf");
                                        btnNew.setIconByName("Trajan Pro20", "ui", "res.xmf");

                                        // Label: Career Play
                                        rr.top = 0x2AA;
                                        rr.left = 0x400;
                                        rr.bottom = 0x1B55;
                                        rr.right = 0x7640;
                                        Widget lblTitle = new TextPanel();
                                        // The title is attached with id 0, as is the Help screen
                                        // title. The id 8 lookup at the end of the chain never
                                        // reads it.
                                        ok = lblTitle.attachTo(r, ms, rr, "Career Play", 1, 0x10000200, 32, 0, 0);
                                        if (ok) {
                                            lblTitle.setAccentColor(0xFFF8FCF8);
                                            lblTitle.setBorderColor(0xFFD07898);
                                            lblTitle.setTextColor(-16777216);
                                            colors[0] = 0xFFF8FCF8;
                                            colors[1] = 0xFFE01C00;
                                            colors[2] = 0xFFD07898;
                                            colors[3] = 0xFF78ECF8;
                                            colors[4] = 0xFF38E4F8;
                                            lblTitle.setPalette(colors);
                                            lblTitle.setIconByName("Trajan Pro40", "ui", "res.xmf");

                                            // Instruction label at bottom
                                            rr.top = 0xE355;
                                            rr.left = 0x6BC0;
                                            rr.bottom = 0xFE00;
                                            rr.right = 0x10000;
                                            Widget lblHint = new TextPanel();
                                            // The hint text is split in two by a newline. It is
                                            // the only widget here with flags 0x10800201, while
                                            // the title passes 0x10000200. Its right edge 0x10000
                                            // is the root's full edge.
                                            ok = lblHint.attachTo(r, ms, rr, "Slide Cards Left/Right to Scroll\nTouch Card to Select", 1, 0x10800201, 32, 0xC, 0);
                                            if (ok) {
                                                lblHint.setAccentColor(0xFFF8FCF8);
                                                lblHint.setBorderColor(0xFFD07898);
                                                lblHint.setTextColor(-16777216);
                                                colors[0] = 0xFFF8FCF8;
                                                colors[1] = 0xFFE01C00;
                                                colors[2] = 0xFFD07898;
                                                colors[3] = 0xFF78ECF8;
                                                colors[4] = 0xFF38E4F8;
                                                lblHint.setPalette(colors);
                                                lblHint.setIconByName("Trajan Pro20", "ui", "res.xmf");

                                                // ms.ui is set only when every attach in this
                                                // chain succeeded. The cast holds because id 8 on ms
                                                // was attached as a Pager just above.
                                                ms.ui = (Pager) ms.findChildById(8);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Wire screen and show
                        ms.game = game;
                        // Pushing onto stack, a field not declared here, is how this branch shows
                        // the new screen. This method pops nothing, so the main menu stays below
                        // it.
                        stack.push(ms);
                    } else {
                        // Resume career
                        game.resumeCareer();
                        // applySettings is called on game.game, the object held in game's own game
                        // field, not on game itself.
                        game.game.applySettings();
                        // startMode and gameMode are both 3 for a career resume and 2 for a
                        // quick-play resume. Both resumes set gameState to 5 and resumeFlag to 1.
                        game.startMode = 3;
                        game.gameMode  = 3;
                        game.gameState = 5;
                        game.resumeFlag = 1;
                        // Only the career resume sets inCareer; the quick-play resume below leaves
                        // it untouched.
                        game.inCareer  = true;
                        // prefs[20] is cleared before savePrefs runs, so savePrefs sees 0. Unless
                        // other code sets it back to 1, the next Career Play click builds the
                        // careers list instead of resuming again.
                        game.prefs[20] = 0;
                        // This branch pushes no screen. It changes only game's fields and prefs.
                        game.savePrefs();
                    }
                } else if (id == 7) {
                    // "Quick Play"
                    if (game.prefs[19] != 1) {
                        // Open quick play setup screen
                        GameSetupScreen ms = new GameSetupScreen();
                        // This branch uses the same pattern as Career Play: one Rect and one
                        // five-slot array reused through a chain in which each attach runs only if
                        // the one before returned true.
                        GlRenderer r = this.canvas;
                        Rect rr = new Rect();
                        int[] colors = new int[5];

                        rr.top = 0;
                        rr.left = 0;
                        rr.bottom = 0x10000;
                        rr.right = 0x10000;
                        // The root is attached with id 1 again, this time on a GameSetupScreen and
                        // with the text Quick Play.
                        boolean ok = ms.attachTo(r, null, rr, "Quick Play", 0, 0x10000000, 0, 1, 0);
                        if (ok) {
                            ms.setAccentColor(-1);
                            ms.setBorderColor(0xFFD3D3D3);
                            ms.setTextColor(-16777216);
                            colors[0] = 0xFFFFFFFF;
                            colors[1] = 0xFFE0E0E0;
                            colors[2] = 0xFFD3D3D3;
                            colors[3] = 0xFF7F7F7F;
                            colors[4] = 0xFF3F3F3F;
                            ms.setPalette(colors);
                            ms.setImageByName("QuickPlay.tga", "ui", "res.xmf");
                            ms.setIconByName("", "ui", "res.xmf");

                            // Polaroid panel (id 18)
                            rr.top = 0x83AA;
                            rr.left = 0x16C0;
                            rr.bottom = 0xDA55;
                            rr.right = 0x57C0;
                            // Frame id 18 runs from top 0x83AA to bottom 0xDA55 in the left
                            // column, from left 0x16C0 to right 0x57C0, a width of 0x4100 (16640).
                            // It is cached below as leftPanel.
                            Widget pnl1 = new ClickableButton();
                            // Every ClickableButton in this chain passes 3 as the fifth argument,
                            // flags 0x10000000 and 0 as the seventh argument, with empty text or
                            // Test Picture as its text.
                            ok = pnl1.attachTo(r, ms, rr, "", 3, 0x10000000, 0, 0x12, 0);
                            if (ok) {
                                pnl1.setAccentColor(0xFFF8FCF8);
                                pnl1.setBorderColor(0xFFD07898);
                                pnl1.setTextColor(-16777216);
                                colors[0] = 0xFFF8FCF8;
                                colors[1] = 0xFFE01C00;
                                colors[2] = 0xFFD07898;
                                colors[3] = 0xFF78ECF8;
                                colors[4] = 0xFF38E4F8;
                                pnl1.setPalette(colors);
                                pnl1.setImageByName("Polaroid.tga", "ui", "res.xmf");
                                pnl1.setIconByName("Arial10", "ui", "res.xmf");

                                // Polaroid panel (id 20)
                                rr.top = 0x1355;
                                rr.left = 0x16C0;
                                rr.bottom = 0x6A00;
                                rr.right = 0x57C0;
                                Widget pnl2 = new ClickableButton();
                                // Frame id 20 uses the same left column, from top 0x1355 to bottom
                                // 0x6A00. That leaves 0x19AA (6570) between its bottom and frame
                                // 18's top of 0x83AA. It is cached as rightPanel.
                                ok = pnl2.attachTo(r, ms, rr, "", 3, 0x10000000, 0, 0x14, 0);
                                if (ok) {
                                    pnl2.setAccentColor(0xFFF8FCF8);
                                    pnl2.setBorderColor(0xFFD07898);
                                    pnl2.setTextColor(-16777216);
                                    colors[0] = 0xFFF8FCF8;
                                    colors[1] = 0xFFE01C00;
                                    colors[2] = 0xFFD07898;
                                    colors[3] = 0xFF78ECF8;
                                    colors[4] = 0xFF38E4F8;
                                    pnl2.setPalette(colors);
                                    pnl2.setImageByName("Polaroid.tga", "ui", "res.xmf");
                                    pnl2.setIconByName("Arial10", "ui", "res.xmf");

                                    // Picture panel (id 29)
                                    rr.top = 0x8B55;
                                    rr.left = 0x1D00;
                                    rr.bottom = 0xC355;
                                    rr.right = 0x4E00;
                                    Widget pnl3 = new ClickableButton();
                                    // Picture id 29 lies inside frame 18: its top 0x8B55 and
                                    // bottom 0xC355 fall within 0x83AA to 0xDA55, and its left
                                    // 0x1D00 and right 0x4E00 fall within 0x16C0 to 0x57C0. It is
                                    // cached as garageImage.
                                    ok = pnl3.attachTo(r, ms, rr, "Test Picture", 3, 0x10000000, 0, 0x1D, 0);
                                    if (ok) {
                                        pnl3.setAccentColor(0xFFF8FCF8);
                                        pnl3.setBorderColor(0xFFD07898);
                                        pnl3.setTextColor(-16777216);
                                        colors[0] = 0xFFF8FCF8;
                                        colors[1] = 0xFFE01C00;
                                        colors[2] = 0xFFD07898;
                                        colors[3] = 0xFF78ECF8;
                                        colors[4] = 0xFF38E4F8;
                                        pnl3.setPalette(colors);
                                        pnl3.setImageByName("SelectDeepPockets.tga", "ui", "res.xmf");
                                        pnl3.setIconByName("Arial10", "ui", "res.xmf");

                                        // Picture panel (id 23)
                                        rr.top = 0x1C00;
                                        rr.left = 0x1F80;
                                        rr.bottom = 0x54AA;
                                        rr.right = 0x4C80;
                                        Widget pnl4 = new ClickableButton();
                                        // Picture id 23 lies inside frame 20, with top 0x1C00 to
                                        // bottom 0x54AA within 0x1355 to 0x6A00 and left 0x1F80 to
                                        // right 0x4C80 within the column. It is cached as
                                        // playerModeImage.
                                        ok = pnl4.attachTo(r, ms, rr, "Test Picture", 3, 0x10000000, 0, 0x17, 0);
                                        if (ok) {
                                            pnl4.setAccentColor(0xFFF8FCF8);
                                            pnl4.setBorderColor(0xFFD07898);
                                            pnl4.setTextColor(-16777216);
                                            colors[0] = 0xFFF8FCF8;
                                            colors[1] = 0xFFE01C00;
                                            colors[2] = 0xFFD07898;
                                            colors[3] = 0xFF78ECF8;
                                            colors[4] = 0xFF38E4F8;
                                            pnl4.setPalette(colors);
                                            pnl4.setImageByName("Big T.tga", "ui", "res.xmf");
                                            pnl4.setIconByName("Arial10", "ui", "res.xmf");

                                            // Label: South Bay Slayer
                                            rr.top = 0x5900;
                                            rr.left = 0x1800;
                                            rr.bottom = 0x6855;
                                            rr.right = 0x5500;
                                            Widget lblTitle1 = new TextPanel();
                                            // Label id 24 sits in frame 20 below picture 23. Its
                                            // top 0x5900 is past the picture's bottom 0x54AA, and
                                            // its bottom 0x6855 stops short of the frame's 0x6A00.
                                            // It is cached as playerModeLabel, so it must stay a
                                            // TextPanel for that cast.
                                            ok = lblTitle1.attachTo(r, ms, rr, "South Bay Slayer", 1, 0x10000201, 32, 0x18, 0);
                                            if (ok) {
                                                lblTitle1.setAccentColor(-1);
                                                lblTitle1.setBorderColor(0xFFD07898);
                                                lblTitle1.setTextColor(-16777216);
                                                colors[0] = 0xFFF8FCF8;
                                                colors[1] = 0xFFE01C00;
                                                colors[2] = 0xFFD07898;
                                                colors[3] = 0xFF78ECF8;
                                                colors[4] = 0xFF38E4F8;
                                                lblTitle1.setPalette(colors);
                                                lblTitle1.setIconByName("Arial20", "ui", "res.xmf");

                                                // Label: Deep Pockets
                                                rr.top = 0xCB00;
                                                rr.left = 0x1700;
                                                rr.bottom = 0xD755;
                                                rr.right = 0x53C0;
                                                Widget lblTitle2 = new TextPanel();
                                                // Label id 28 plays the same part in frame 18. Its
                                                // top 0xCB00 is past picture 29's bottom 0xC355 and
                                                // its bottom 0xD755 is before 0xDA55. It is cached
                                                // as garageLabel.
                                                ok = lblTitle2.attachTo(r, ms, rr, "Deep Pockets", 1, 0x10000201, 32, 0x1C, 0);
                                                if (ok) {
                                                    lblTitle2.setAccentColor(-1);
                                                    lblTitle2.setBorderColor(0xFFD07898);
                                                    lblTitle2.setTextColor(-16777216);
                                                    colors[0] = 0xFFF8FCF8;
                                                    colors[1] = 0xFFE01C00;
                                                    colors[2] = 0xFFD07898;
                                                    colors[3] = 0xFF78ECF8;
                                                    colors[4] = 0xFF38E4F8;
                                                    lblTitle2.setPalette(colors);
                                                    lblTitle2.setIconByName("Arial20", "ui", "res.xmf");

                                                    // Back button
                                                    rr.top = 0xE000;
                                                    rr.left = 0x140;
                                                    rr.bottom = 0xFE00;
                                                    rr.right = 0x2640;
                                                    Widget back = new Button();
                                                    // Back takes id 14 on this screen. It is attached
                                                    // after both labels, so a failed attach anywhere
                                                    // before it leaves the pushed screen without a Back
                                                    // button.
                                                    ok = back.attachTo(r, ms, rr, "Back", 5, 0x10018F90, 32, 0xE, 0);
                                                    if (ok) {
                                                        back.setAccentColor(0xFFF8FCF8);
                                                        back.setBorderColor(0xFFD07898);
                                                        back.setTextColor(-16777216);
                                                        colors[0] = 0xFFF8FCF8;
                                                        colors[1] = 0xFFE01C00;
                                                        colors[2] = 0xFFD07898;
                                                        colors[3] = 0xFF78ECF8;
                                                        colors[4] = 0xFF38E4F8;
                                                        back.setPalette(colors);
                                                        back.setImageByName("ClearButton.tga", "ui", "res.xmf");
                                                        back.setIconByName("Trajan Pro24", "ui", "res.xmf");

                                                        // Text button (id 10)
                                                        rr.top = 0x400;
                                                        rr.left = 0x600;
                                                        rr.bottom = 0x6D55;
                                                        rr.right = 0x6580;
                                                        Widget btnSlot1 = new Button();
                                                        // The four slot buttons, ids 10, 11, 13 and 12, pass
                                                        // empty text and flags 0x10018F00 rather than
                                                        // 0x10018F90, the same pairing the main menu footer
                                                        // uses. None of them gets an image, only a font.
                                                        ok = btnSlot1.attachTo(r, ms, rr, "", 5, 0x10018F00, 32, 0xA, 0);
                                                        if (ok) {
                                                            btnSlot1.setAccentColor(0xFFF8FCF8);
                                                            btnSlot1.setBorderColor(0xFFD07898);
                                                            btnSlot1.setTextColor(-16777216);
                                                            colors[0] = 0xFFF8FCF8;
                                                            colors[1] = 0xFFE01C00;
                                                            colors[2] = 0xFFD07898;
                                                            colors[3] = 0xFF78ECF8;
                                                            colors[4] = 0xFF38E4F8;
                                                            btnSlot1.setPalette(colors);
                                                            // Slot 10 uses the Journal22 font, while slots 11,
                                                            // 13 and 12 use Arial14B.
                                                            btnSlot1.setIconByName("Journal22", "ui", "res.xmf");

                                                            // Text button (id 11)
                                                            rr.top = 0x76AA;
                                                            rr.left = 0xB40;
                                                            rr.bottom = 0xD700;
                                                            rr.right = 0x6540;
                                                            Widget btnSlot2 = new Button();
                                                            ok = btnSlot2.attachTo(r, ms, rr, "", 5, 0x10018F00, 32, 0xB, 0);
                                                            if (ok) {
                                                                btnSlot2.setAccentColor(0xFFF8FCF8);
                                                                btnSlot2.setBorderColor(0xFFD07898);
                                                                btnSlot2.setTextColor(-16777216);
                                                                colors[0] = 0xFFF8FCF8;
                                                                colors[1] = 0xFFE01C00;
                                                                colors[2] = 0xFFD07898;
                                                                colors[3] = 0xFF78ECF8;
                                                                colors[4] = 0xFF38E4F8;
                                                                btnSlot2.setPalette(colors);
                                                                btnSlot2.setIconByName("Arial14B", "ui", "res.xmf");

                                                                // Text button (id 13)
                                                                rr.top = 0x79AA;
                                                                rr.left = 0x9A80;
                                                                rr.bottom = 0xD500;
                                                                rr.right = 0xF2C0;
                                                                Widget btnSlot3 = new Button();
                                                                // The slots attach in the order 10, 11, 13, 12. No
                                                                // slot id is read back at the end of the chain, so
                                                                // renumbering them does not affect the cached
                                                                // fields.
                                                                ok = btnSlot3.attachTo(r, ms, rr, "", 5, 0x10018F00, 32, 0xD, 0);
                                                                if (ok) {
                                                                    btnSlot3.setAccentColor(0xFFF8FCF8);
                                                                    btnSlot3.setBorderColor(0xFFD07898);
                                                                    btnSlot3.setTextColor(-16777216);
                                                                    colors[0] = 0xFFF8FCF8;
                                                                    colors[1] = 0xFFE01C00;
                                                                    colors[2] = 0xFFD07898;
                                                                    colors[3] = 0xFF78ECF8;
                                                                    colors[4] = 0xFF38E4F8;
                                                                    btnSlot3.setPalette(colors);
                                                                    btnSlot3.setIconByName("Arial14B", "ui", "res.xmf");

                                                                    // Text button (id 12)
                                                                    rr.top = 0xC55;
                                                                    rr.left = 0xA400;
                                                                    rr.bottom = 0x6D55;
                                                                    rr.right = 0xFA80;
                                                                    Widget btnSlot4 = new Button();
                                                                    ok = btnSlot4.attachTo(r, ms, rr, "", 5, 0x10018F00, 32, 0xC, 0);
                                                                    if (ok) {
                                                                        btnSlot4.setAccentColor(0xFFF8FCF8);
                                                                        btnSlot4.setBorderColor(0xFFD07898);
                                                                        btnSlot4.setTextColor(-16777216);
                                                                        colors[0] = 0xFFF8FCF8;
                                                                        colors[1] = 0xFFE01C00;
                                                                        colors[2] = 0xFFD07898;
                                                                        colors[3] = 0xFF78ECF8;
                                                                        colors[4] = 0xFF38E4F8;
                                                                        btnSlot4.setPalette(colors);
                                                                        btnSlot4.setIconByName("Arial14B", "ui", "res.xmf");

                                                                        // Rack Em button
                                                                        rr.top = 0xE0AA;
                                                                        rr.left = 0xCD40;
                                                                        rr.bottom = 0xFEAA;
                                                                        rr.right = 0xFF40;
                                                                        Widget btnRack = new Button();
                                                                        // Rack Em takes id 15 and spans left 0xCD40 to right
                                                                        // 0xFF40, a width of 0x3200 (12800), wider than
                                                                        // Back's 0x2500. Its top 0xE0AA and bottom 0xEAA are
                                                                        // each 0xAA larger than Back's 0xE000 and 0xFE00.
                                                                        ok = btnRack.attachTo(r, ms, rr, "Rack Em", 5, 0x10018F90, 32, 0xF, 0);
                                                                        if (ok) {
                                                                            btnRack.setAccentColor(0xFFF8FCF8);
                                                                            btnRack.setBorderColor(0xFFD07898);
                                                                            btnRack.setTextColor(-16777216);
                                                                            colors[0] = 0xFFF8FCF8;
                                                                            colors[1] = 0xFFE01C00;
                                                                            colors[2] = 0xFFD07898;
                                                                            colors[3] = 0xFF78ECF8;
                                                                            colors[4] = 0xFF38E4F8;
                                                                            btnRack.setPalette(colors);
                                                                            btnRack.setImageByName("ClearButton.tga", "ui", "res.xmf");
                                                                            btnRack.setIconByName("Trajan Pro24", "ui", "res.xmf");

                                                                            // Games image panel (id 16)
                                                                            rr.top = 0x83AA;
                                                                            rr.left = 0xB100;
                                                                            rr.bottom = 0xDA55;
                                                                            rr.right = 0xEA80;
                                                                            Widget pnl6 = new ClickableButton();
                                                                            // Frame id 16 repeats frame 18's top 0x83AA and
                                                                            // bottom 0xDA55 in the right column, from left
                                                                            // 0xB100 to right 0xEA80. That is a width of 0x3980
                                                                            // (14720), narrower than the left column's 16640. It
                                                                            // is cached as gamesImage.
                                                                            ok = pnl6.attachTo(r, ms, rr, "", 3, 0x10000000, 0, 0x10, 0);
                                                                            if (ok) {
                                                                                pnl6.setAccentColor(0xFFF8FCF8);
                                                                                pnl6.setBorderColor(0xFFD07898);
                                                                                pnl6.setTextColor(-16777216);
                                                                                colors[0] = 0xFFF8FCF8;
                                                                                colors[1] = 0xFFE01C00;
                                                                                colors[2] = 0xFFD07898;
                                                                                colors[3] = 0xFF78ECF8;
                                                                                colors[4] = 0xFF38E4F8;
                                                                                pnl6.setPalette(colors);
                                                                                pnl6.setImageByName("1Games.tga", "ui", "res.xmf");
                                                                                pnl6.setIconByName("Arial10", "ui", "res.xmf");

                                                                                // Ball image panel (id 22)
                                                                                rr.top = 0x1355;
                                                                                rr.left = 0xB100;
                                                                                rr.bottom = 0x6A00;
                                                                                rr.right = 0xEA80;
                                                                                Widget pnl7 = new ClickableButton();
                                                                                // Frame id 22 repeats frame 20's top and bottom in
                                                                                // the right column and is the last attach in the
                                                                                // chain. The eight fields below are filled only if
                                                                                // it succeeds; it is cached as ballImage.
                                                                                ok = pnl7.attachTo(r, ms, rr, "", 3, 0x10000000, 0, 0x16, 0);
                                                                                if (ok) {
                                                                                    pnl7.setAccentColor(0xFFF8FCF8);
                                                                                    pnl7.setBorderColor(0xFFD07898);
                                                                                    pnl7.setTextColor(-16777216);
                                                                                    colors[0] = 0xFFF8FCF8;
                                                                                    colors[1] = 0xFFE01C00;
                                                                                    colors[2] = 0xFFD07898;
                                                                                    colors[3] = 0xFF78ECF8;
                                                                                    colors[4] = 0xFF38E4F8;
                                                                                    pnl7.setPalette(colors);
                                                                                    pnl7.setImageByName("6ball.tga", "ui", "res.xmf");
                                                                                    pnl7.setIconByName("Arial10", "ui", "res.xmf");

                                                                                    // Cache child widget references
                                                                                    ms.gamesImage = (ClickableButton) ms.findChildById(16);
                                                                                    ms.leftPanel = (ClickableButton) ms.findChildById(18);
                                                                                    ms.rightPanel = (ClickableButton) ms.findChildById(20);
                                                                                    ms.ballImage = (ClickableButton) ms.findChildById(22);
                                                                                    ms.garageImage = (ClickableButton) ms.findChildById(29);
                                                                                    ms.playerModeImage = (ClickableButton) ms.findChildById(23);
                                                                                    // The Back, Rack Em and slot button ids are not
                                                                                    // cached, so the setup screen has no field holding
                                                                                    // them from this method.
                                                                                    ms.playerModeLabel = (TextPanel) ms.findChildById(24);
                                                                                    ms.garageLabel = (TextPanel) ms.findChildById(28);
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

                        // Wire and show quick-play screen
                        ms.game = game;
                        stack.push(ms);
                    } else {
                        // Quick play resume
                        game.loadQuickPlay();
                        game.game.applySettings();
                        // Mode 2 sets this resume apart from the career one, and inCareer is not
                        // written.
                        game.startMode = 2;
                        game.gameMode  = 2;
                        game.gameState = 5;
                        game.resumeFlag = 1;
                        // prefs[19] is cleared before savePrefs runs, so a later Quick Play click
                        // builds the setup screen unless other code restores the value 1.
                        game.prefs[19] = 0;
                        game.savePrefs();
                    }
                } else if (id == 8) {
                    // "Help"
                    OptionsScreen ms = new OptionsScreen();
                    // Help checks no saved state: every click with id 8 and notify code 0 builds a
                    // new OptionsScreen.
                    GlRenderer r = this.canvas;
                    Rect rr = new Rect();
                    int[] colors = new int[5];

                    rr.top = 0;
                    rr.left = 0;
                    rr.bottom = 0x10000;
                    rr.right = 0x10000;
                    // The Help root passes empty text, unlike the Careers and Quick Play roots. It
                    // also passes -16777216 to setAccentColor, where those roots pass -1.
                    boolean ok = ms.attachTo(r, null, rr, "", 0, 0x10000000, 0, 1, 0);
                    if (ok) {
                        ms.setAccentColor(-16777216);
                        ms.setBorderColor(0xFFD3D3D3);
                        ms.setTextColor(-16777216);
                        colors[0] = 0xFFFFFFFF;
                        colors[1] = 0xFFE0E0E0;
                        colors[2] = 0xFFD3D3D3;
                        colors[3] = 0xFF7F7F7F;
                        colors[4] = 0xFF3F3F3F;
                        ms.setPalette(colors);
                        ms.setImageByName("GreenFelt.tga", "ui", "res.xmf");
                        ms.setIconByName("Arial18B", "ui", "res.xmf");

                        // Tutorial button
                        rr.top = 0x5955;
                        rr.left = 0x5200;
                        rr.bottom = 0x74AA;
                        rr.right = 0xA280;
                        // The widget held in lblHelp is a Button with the text Tutorial and id 7.
                        Widget lblHelp = new Button();
                        // Help's four large buttons share left 0x5200 and right 0xA280, and each
                        // is 0x1B55 (6997) or 0x1B56 tall. By top value they run Rules 0x3200,
                        // Tutorial 0x5955, Online 0x80AA, About 0xA800, each 0x2755 (10069) or
                        // 0x2756 past the one before.
                        ok = lblHelp.attachTo(r, ms, rr, "Tutorial", 5, 0x10018F90, 32, 7, 0);
                        if (ok) {
                            lblHelp.setAccentColor(-1);
                            lblHelp.setBorderColor(0xFFD07898);
                            lblHelp.setTextColor(-16777216);
                            colors[0] = 0xFFF8FCF8;
                            colors[1] = 0xFFE01C00;
                            colors[2] = 0xFFD07898;
                            colors[3] = 0xFF78ECF8;
                            colors[4] = 0xFF38E4F8;
                            lblHelp.setPalette(colors);
                            lblHelp.setImageByName("BigClearButton.tga", "ui", "res.xmf");
                            lblHelp.setIconByName("Trajan Pro36", "ui", "res.xmf");

                            // Rules button
                            rr.top = 0x3200;
                            rr.left = 0x5200;
                            rr.bottom = 0x4D55;
                            rr.right = 0xA280;
                            Widget btnRules = new Button();
                            // Rules takes id 6 and About takes id 5 on the Help screen. Attach
                            // order is Tutorial, Rules, About, Back, title, Online, which is not
                            // the top-to-bottom order of their rects.
                            ok = btnRules.attachTo(r, ms, rr, "Rules", 5, 0x10018F90, 32, 6, 0);
                            if (ok) {
                                btnRules.setAccentColor(-1);
                                btnRules.setBorderColor(0xFFD07898);
                                btnRules.setTextColor(-16777216);
                                colors[0] = 0xFFF8FCF8;
                                colors[1] = 0xFFE01C00;
                                colors[2] = 0xFFD07898;
                                colors[3] = 0xFF78ECF8;
                                colors[4] = 0xFF38E4F8;
                                btnRules.setPalette(colors);
                                btnRules.setImageByName("BigClearButton.tga", "ui", "res.xmf");
                                btnRules.setIconByName("Trajan Pro36", "ui", "res.xmf");

                                // About button
                                rr.top = 0xA800;
                                rr.left = 0x5200;
                                rr.bottom = 0xC355;
                                rr.right = 0xA280;
                                Widget btnAbout = new Button();
                                ok = btnAbout.attachTo(r, ms, rr, "About", 5, 0x10018F90, 32, 5, 0);
                                if (ok) {
                                    btnAbout.setAccentColor(-1);
                                    btnAbout.setBorderColor(0xFFD07898);
                                    btnAbout.setTextColor(-16777216);
                                    colors[0] = 0xFFF8FCF8;
                                    colors[1] = 0xFFE01C00;
                                    colors[2] = 0xFFD07898;
                                    colors[3] = 0xFF78ECF8;
                                    colors[4] = 0xFF38E4F8;
                                    btnAbout.setPalette(colors);
                                    btnAbout.setImageByName("BigClearButton.tga", "ui", "res.xmf");
                                    btnAbout.setIconByName("Trajan Pro36", "ui", "res.xmf");

                                    // Back button
                                    rr.top = 0xE000;
                                    rr.left = 0x140;
                                    rr.bottom = 0xFE00;
                                    rr.right = 0x2640;
                                    Widget back = new Button();
                                    // Back takes id 9 here, while it is 6 on Careers and 14 on
                                    // Quick Play.
                                    ok = back.attachTo(r, ms, rr, "Back", 5, 0x10018F90, 32, 9, 0);
                                    if (ok) {
                                        back.setAccentColor(-1);
                                        back.setBorderColor(0xFFD07898);
                                        back.setTextColor(-16777216);
                                        colors[0] = 0xFFF8FCF8;
                                        colors[1] = 0xFFE01C00;
                                        colors[2] = 0xFFD07898;
                                        colors[3] = 0xFF78ECF8;
                                        colors[4] = 0xFF38E4F8;
                                        back.setPalette(colors);
                                        back.setImageByName("ClearButton.tga", "ui", "res.xmf");
                                        back.setIconByName("Trajan Pro24", "ui", "res.xmf");

                                        // Title label: Help
                                        rr.top = 0x2AA;
                                        rr.left = 0x400;
                                        rr.bottom = 0x1B55;
                                        rr.right = 0x5000;
                                        Widget lblHelp2 = new TextPanel();
                                        // The Help title uses a grey palette and passes -16777216
                                        // to setBorderColor, where the Careers title keeps the
                                        // button palette and border.
                                        ok = lblHelp2.attachTo(r, ms, rr, "Help", 1, 0x10000200, 32, 0, 0);
                                        if (ok) {
                                            lblHelp2.setAccentColor(-1);
                                            lblHelp2.setBorderColor(-16777216);
                                            lblHelp2.setTextColor(-16777216);
                                            colors[0] = 0xFFFFFFFF;
                                            colors[1] = 0xFFD8D8D8;
                                            colors[2] = 0xFFC0C0C0;
                                            colors[3] = 0xFF888888;
                                            colors[4] = 0xFF404040;
                                            lblHelp2.setPalette(colors);
                                            lblHelp2.setIconByName("Trajan Pro40", "ui", "res.xmf");

                                            // Online button
                                            rr.top = 0x80AA;
                                            rr.left = 0x5200;
                                            rr.bottom = 0x9C00;
                                            rr.right = 0xA280;
                                            Widget btnOnline = new Button();
                                            // Online is attached last, after the title, so it
                                            // exists only when all five earlier attaches
                                            // succeeded. Its id 11 differs from the main menu's
                                            // Online id 12.
                                            ok = btnOnline.attachTo(r, ms, rr, "Online", 5, 0x10018F90, 32, 0xB, 0);
                                            if (ok) {
                                                btnOnline.setAccentColor(-1);
                                                btnOnline.setBorderColor(0xFFD07898);
                                                btnOnline.setTextColor(-16777216);
                                                colors[0] = 0xFFF8FCF8;
                                                colors[1] = 0xFFE01C00;
                                                colors[2] = 0xFFD07898;
                                                colors[3] = 0xFF78ECF8;
                                                colors[4] = 0xFF38E4F8;
                                                btnOnline.setPalette(colors);
                                                btnOnline.setImageByName("BigClearButton.tga", "ui", "res.xmf");
                                                btnOnline.setIconByName("Trajan Pro36", "ui", "res.xmf");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // OptionsScreen receives the game through its owner field rather than a game
                    // field. Like the other branches, it is pushed even when an attach failed.
                    ms.owner = game;
                    stack.push(ms);
                } else if (id == 12) {
                    // "Online"
                    break;
                } else if (id == 14) {
                    // "Settings"
                    GameSettingsScreen ms = new GameSettingsScreen();
                    // Settings builds its widgets through buildSettingsMenu on this screen's
                    // renderer. It receives game only after that call.
                    ms.buildSettingsMenu(this.canvas);
                    // The result of buildSettingsMenu is not checked, so the settings screen is
                    // handed the game and pushed whether or not its widgets were built.
                    ms.game = game;
                    stack.push(ms);
                } else if (id == 0x10) {
                    // Footer button
                    break;
                } else {
                    // Any other id with notify code 0, such as the root's id 1, goes to the
                    // superclass. Ids 12 and 16 never reach here, because their branches break out
                    // of the switch without a call.
                    super.forwardToParent(what, arg0, arg1);
                }
                // Clicks on ids 6, 7, 8 and 14 end here without a superclass call, so this method
                // consumes them.
                break;
            }
            default:
                super.forwardToParent(what, arg0, arg1);
                break;
        }
    }

    /** Build main menu widgets (background + menu buttons). */
    public final boolean buildMenu(GlRenderer renderer) {
        // buildMenu adds the root and six buttons in a fixed order, reusing one Rect and one
        // five-slot array as the sub-screen builders do. Each step runs only if the attach before
        // it returned true.
        Rect rr = new Rect();
        int[] colors = new int[5];

        rr.top = 0;
        rr.left = 0;
        rr.bottom = 0x10000;
        rr.right = 0x10000;
        // The menu attaches itself with a null parent and id 1, using the same full 0 to 0x10000
        // rect that each sub-screen root uses.
        boolean ok = this.attachTo(renderer, null, rr, "Dialog", 0, 0x10000000, 0, 1, 0);
        if (ok) {
            this.setAccentColor(-1);
            this.setBorderColor(0xFFD3D3D3);
            this.setTextColor(-16777216);
            colors[0] = 0xFFFFFFFF;
            colors[1] = 0xFFE0E0E0;
            colors[2] = 0xFFD3D3D3;
            colors[3] = 0xFF7F7F7F;
            colors[4] = 0xFF3F3F3F;
            this.setPalette(colors);
            this.setImageByName("MainMenu.tga", "ui", "res.xmf");
            this.setIconByName("Arial8", "ui", "res.xmf");

            // Career Play button
            rr.top = 0x6855;
            rr.left = 0x5000;
            rr.bottom = 0x7F00;
            rr.right = 0xAE00;
            // Career Play, Quick Play, Online, Settings and Help share left 0x5000 and right
            // 0xAE00 (width 0x5E00, 24064) and a height of 0x16AA or 0x16AB (5802 or 5803). By top
            // they run Quick Play 0x4500, Career Play 0x6855, Online 0x8BAA, Settings 0xAF00, Help
            // 0xD255, each 0x2355 (9045) or 0x2356 apart.
            Widget btnCareerPlay = new Button();
            // Career Play, Quick Play and Help pass 0x420020 as the seventh argument, which holds
            // the same 0x20 bit the other children pass as 32, plus 0x420000. Online, Settings and
            // the footer pass plain 32.
            ok = btnCareerPlay.attachTo(renderer, this, rr, "Career Play", 5, 0x10018F90, 0x420020, 6, 0);
            // Attach order is Career Play, Quick Play, Help, Online, Settings, footer, not the
            // top-to-bottom order of the rects. Because nesting follows attach order, a failure on
            // Help also leaves out Online, Settings and the footer.
            if (ok) {
                btnCareerPlay.setAccentColor(-1);
                btnCareerPlay.setBorderColor(0xFFD07898);
                btnCareerPlay.setTextColor(-16777216);
                colors[0] = 0xFFF8FCF8;
                colors[1] = 0xFFE01C00;
                colors[2] = 0xFFD07898;
                colors[3] = 0xFF78ECF8;
                colors[4] = 0xFF38E4F8;
                btnCareerPlay.setPalette(colors);
                btnCareerPlay.setImageByName("ButtonBack.tga", "ui", "res.xmf");
                btnCareerPlay.setIconByName("Trajan Pro36", "ui", "res.xmf");

                rr.top = 0x4500;
                rr.left = 0x5000;
                rr.bottom = 0x5BAA;
                rr.right = 0xAE00;
                Widget btnQuickPlay = new Button();
                ok = btnQuickPlay.attachTo(renderer, this, rr, "Quick Play", 5, 0x10018F90, 0x420020, 7, 0);
                if (ok) {
                    // Only Quick Play and Help get palettes of their own. Online, Settings and the
                    // footer reuse Career Play's five values.
                    btnQuickPlay.setAccentColor(0xFFF8FCF8);
                    btnQuickPlay.setBorderColor(0xFFD07898);
                    btnQuickPlay.setTextColor(-16777216);
                    colors[0] = 0xFFFFFFFF;
                    colors[1] = 0xFFD8D8D8;
                    colors[2] = 0xFFC0C0C0;
                    colors[3] = 0xFF888888;
                    colors[4] = 0xFF404040;
                    btnQuickPlay.setPalette(colors);
                    btnQuickPlay.setImageByName("ButtonBack.tga", "ui", "res.xmf");
                    btnQuickPlay.setIconByName("Trajan Pro36", "ui", "res.xmf");

                    rr.top = 0xD255;
                    rr.left = 0x5000;
                    rr.bottom = 0xE900;
                    rr.right = 0xAE00;
                    Widget btnHelp = new Button();
                    ok = btnHelp.attachTo(renderer, this, rr, "Help", 5, 0x10018F90, 0x420020, 8, 0);
                    if (ok) {
                        btnHelp.setAccentColor(0xFFF8FCF8);
                        btnHelp.setBorderColor(0xFFD07898);
                        btnHelp.setTextColor(-16777216);
                        colors[0] = 0xFFFFFFFF;
                        colors[1] = 0xFFF8F8F8;
                        colors[2] = 0xFFFFFFFF;
                        colors[3] = 0xFFA8A8A8;
                        colors[4] = 0xFF7F7F7F;
                        btnHelp.setPalette(colors);
                        btnHelp.setImageByName("ButtonBack.tga", "ui", "res.xmf");
                        btnHelp.setIconByName("Trajan Pro36", "ui", "res.xmf");

                        rr.top = 0x8BAA;
                        rr.left = 0x5000;
                        rr.bottom = 0xA255;
                        rr.right = 0xAE00;
                        Widget btn2 = new Button();
                        // Online is attached with id 12, the id that message 0x110 looks up before
                        // calling setVisibility(0). forwardToParent accepts clicks on it but
                        // starts nothing.
                        ok = btn2.attachTo(renderer, this, rr, "Online", 5, 0x10018F90, 32, 0xC, 0);
                        if (ok) {
                            btn2.setAccentColor(-1);
                            btn2.setBorderColor(0xFFD07898);
                            btn2.setTextColor(-16777216);
                            colors[0] = 0xFFF8FCF8;
                            colors[1] = 0xFFE01C00;
                            colors[2] = 0xFFD07898;
                            colors[3] = 0xFF78ECF8;
                            colors[4] = 0xFF38E4F8;
                            btn2.setPalette(colors);
                            btn2.setImageByName("ButtonBack.tga", "ui", "res.xmf");
                            btn2.setIconByName("Trajan Pro36", "ui", "res.xmf");

                            rr.top = 0xAF00;
                            rr.left = 0x5000;
                            rr.bottom = 0xC5AA;
                            rr.right = 0xAE00;
                            Widget btn3 = new Button();
                            // Settings takes id 14, and a click on it makes forwardToParent build
                            // a GameSettingsScreen on this screen's canvas.
                            ok = btn3.attachTo(renderer, this, rr, "Settings", 5, 0x10018F90, 32, 0xE, 0);
                            if (ok) {
                                btn3.setAccentColor(-1);
                                btn3.setBorderColor(0xFFD07898);
                                btn3.setTextColor(-16777216);
                                colors[0] = 0xFFF8FCF8;
                                colors[1] = 0xFFE01C00;
                                colors[2] = 0xFFD07898;
                                colors[3] = 0xFF78ECF8;
                                colors[4] = 0xFF38E4F8;
                                btn3.setPalette(colors);
                                btn3.setImageByName("ButtonBack.tga", "ui", "res.xmf");
                                btn3.setIconByName("Trajan Pro36", "ui", "res.xmf");

                                // Footer text button
                                rr.top = 0xED55;
                                rr.left = 0x180;
                                rr.bottom = 0x10155;
                                rr.right = 0x10240;
                                // The footer rect runs past the root's 0x10000 edge, with bottom
                                // 0x10155 and right 0x10240. With top 0xED55 and left 0x180, it is
                                // 0x1400 (5120) tall and 0x100C0 (65728) wide.
                                Widget btnFooter = new Button();
                                // The footer has empty text, id 16 and flags 0x10018F00, and uses
                                // the root's Arial8 font. forwardToParent consumes its clicks
                                // without acting on them.
                                ok = btnFooter.attachTo(renderer, this, rr, "", 5, 0x10018F00, 32, 0x10, 0);
                                if (ok) {
                                    btnFooter.setAccentColor(0xFFF8FCF8);
                                    btnFooter.setBorderColor(0xFFD07898);
                                    btnFooter.setTextColor(-16777216);
                                    colors[0] = 0xFFF8FCF8;
                                    colors[1] = 0xFFE01C00;
                                    colors[2] = 0xFFD07898;
                                    colors[3] = 0xFF78ECF8;
                                    colors[4] = 0xFF38E4F8;
                                    btnFooter.setPalette(colors);
                                    btnFooter.setIconByName("Arial8", "ui", "res.xmf");
                                }
                            }
                        }
                    }
                }
            }
        }
        // ok holds the result of the last attach attempted. Since each attach runs only after the
        // one before returned true, ok is true only when the root and all six buttons attached.
        return ok;
    }
}
