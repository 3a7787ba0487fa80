/*
 * Builds a modal dialog from a frame, two text panels and four image buttons, shows one of three
 * button sets and reacts to clicks. showDialog must run first: it attaches all six child widgets
 * and only then caches them in fields, which open and configure read. open fills the texts, picks
 * the buttons and pushes the box onto the given stack. configure does the same without pushing,
 * but also records the mode in selection. forwardToParent maps button clicks by widget id to
 * setDone or setPending, and in mode 40 an OK click sets game.gameState to 18.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.ClickableButton;
import app.menu.MenuScreen;
import app.menu.ScreenStack;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

// Modal message box screen with a title, a body text and No/Yes/OK/Cancel
// buttons; which buttons are shown depends on the button mode passed in.
public final class MessageBoxScreen extends MenuScreen {

    /**
     * Read only when OK is clicked while selection is 40; it must be set before then, or that
     * click throws NullPointerException.
     */
    public PoolGame game;
    /**
     * Button mode last given to configure. It starts at 1 and open leaves it unchanged; only the
     * value 40 changes what OK does.
     */
    int selection;

    /**
     * These six fields stay null until showDialog reaches its end, so after a failed showDialog,
     * open and configure throw NullPointerException.
     */
    TextPanel titleFrame;
    TextPanel bodyFrame;
    ClickableButton cancelButton;
    ClickableButton yesButton;
    ClickableButton noButton;
    ClickableButton okButton;

    public MessageBoxScreen() {
        selection = 1;
    }

    // Shows the buttons for the given mode: 2 = Yes/No, 3 = Cancel,
    // anything else = OK.
    private void showButtons(int mode) {
        // Every case writes all four ids 5 to 8, so buttons left from an earlier mode are reset;
        // the chosen set gets 5 and the rest get 0. Mode 1, the constructor default, falls through
        // to the OK set.
        switch (mode) {
            case 2:
                findChildById(7).setVisibility(5);
                findChildById(5).setVisibility(5);
                findChildById(6).setVisibility(0);
                findChildById(8).setVisibility(0);
                break;
            case 3:
                findChildById(7).setVisibility(0);
                findChildById(5).setVisibility(0);
                findChildById(8).setVisibility(5);
                findChildById(6).setVisibility(0);
                break;
            default:
                findChildById(7).setVisibility(0);
                findChildById(5).setVisibility(0);
                findChildById(8).setVisibility(0);
                findChildById(6).setVisibility(5);
                break;
        }
    }

    @Override
    public final void forwardToParent(int msgId, int wParam, int lParam) {
        // wParam packs the widget id in its low 16 bits and the notification code in its high 16;
        // the mask after the shift drops sign bits. For wParam 0x00010003, id is 3 and code is 1.
        int id = wParam & 0xffff;
        int code = wParam >> 16 & 0xffff;
        switch (msgId) {
            // Message 272 is swallowed here and never reaches the superclass.
            case 272:
                break;

            // Only code 0 from ids 5, 7, 6 and 8 is handled here; any other code or id goes to the
            // superclass.
            case 273:
                // No (5) and Cancel (8) both call setDone; Yes (7) and OK (6) both call
                // setPending.
                if (code == 0 && id == 5) {
                    super.setDone();
                } else if (code == 0 && id == 7) {
                    super.setPending();
                } else if (code == 0 && id == 6) {
                    super.setPending();
                    // selection is set only by configure, so a box shown through open alone keeps
                    // 1 and its OK click never changes gameState.
                    if (selection == 40) { game.gameState = 18; }
                } else if (code == 0 && id == 8) {
                    super.setDone();
                } else {
                    super.forwardToParent(msgId, wParam, lParam);
                }
                break;

            default:
                super.forwardToParent(msgId, wParam, lParam);
                break;
        }
    }

    // Opens a message box on top of the current screen
    // Parameters:
    // - parent - screen stack
    // - titleWidget - string for title
    // - bodyWidget - string for body
    // - selection - button mode
    public final void open(ScreenStack parent, String titleWidget, String bodyWidget, int selection) {
        // showDialog must have run first, since titleFrame and bodyFrame are read here. Unlike
        // configure, this leaves selection as it was, so the OK handler's mode-40 check sees the
        // earlier value.
        this.stack = parent;
        titleFrame.setText(titleWidget);
        bodyFrame.setText(bodyWidget);
        showButtons(selection);
        this.stack.push(this);
    }

    // Fills the box's contents in once showDialog has laid out the frame
    // Parameters:
    // - titleDup - string for title
    // - bodyWidget - string for body
    // - selection - button mode
    public final void configure(String titleDup, String bodyWidget, int selection) {
        titleFrame.setText(titleDup);
        bodyFrame.setText(bodyWidget);
        // -4 clears the two low bits and 1 is set in their place, while higher bits are kept. For
        // example, styleFlags 6 becomes 5.
        bodyFrame.styleFlags = (bodyFrame.styleFlags & -4) | 1;
        showButtons(selection);
        // Stored after the widgets are updated; forwardToParent reads it when OK is clicked.
        this.selection = selection;
    }

    public final boolean showDialog(GlRenderer renderer) {
        Rect gLock = new Rect();
        int[] gCache = new int[5];

        gLock.left = 0;
        gLock.right = 50624;
        gLock.top = -1024;
        gLock.bottom = 45738;
        // The frame attaches with no parent widget. A false result stops before any child is made
        // and leaves all widget fields null.
        boolean fl = attachTo(renderer, null, gLock, "Dialog", 0, -1879046144, 0, 1, 0);
        if (!fl) return false;

        setAccentColor(-1);
        setBorderColor(-2894893);
        setTextColor(-16777216);
        gCache[0] = -1;
        gCache[1] = -2039584;
        gCache[2] = -2894893;
        gCache[3] = -8421505;
        gCache[4] = -12632257;
        // The same five-entry array is refilled before every setPalette call below.
        setPalette(gCache);

        setImageByName("MsgBack.tga", "ui", "res.xmf");
        setIconByName("Arial14B", "ui", "res.xmf");

        gLock.left = 13632;
        gLock.right = 52608;
        gLock.top = 10922;
        gLock.bottom = 17237;

        // Title label
        Widget wcLock = new TextPanel();
        // Id 10 is the one fetched later as titleFrame.
        fl = wcLock.attachTo(renderer, this, gLock, "Message Box Title", 1, 268435969, 32, 10, 0);
        if (!fl) return false;

        wcLock.setAccentColor(-16777216);
        wcLock.setBorderColor(-3114856);
        wcLock.setTextColor(-16777216);
        gCache[0] = -459528;
        gCache[1] = -2089984;
        gCache[2] = -3114856;
        gCache[3] = -8852232;
        gCache[4] = -13048584;
        wcLock.setPalette(gCache);

        wcLock.setIconByName("Trajan Pro40", "ui", "res.xmf");
        // Message label

        gLock.left = 8064;
        gLock.right = 56192;
        gLock.top = 18176;
        gLock.bottom = 47445;

        wcLock = new TextPanel();
        // Id 9 is the one fetched later as bodyFrame; open and configure replace this text through
        // setText.
        fl = wcLock.attachTo(renderer, this, gLock, "Nightrain Lane is the best player in the Hawg Pen, and earned his nickname from being able to play through an entire night and keep going through the next day as if he'd had 8 hours of sleep. NightTrain would be able to start playing in the amateur circui", 1, 268435457, 32, 9, 0);
        if (!fl) return false;

        wcLock.setAccentColor(-16777216);
        wcLock.setBorderColor(-3114856);
        wcLock.setTextColor(-16777216);
        gCache[0] = -459528;
        gCache[1] = -2089984;
        gCache[2] = -3114856;
        gCache[3] = -8852232;
        gCache[4] = -13048584;
        wcLock.setPalette(gCache);

        wcLock.setIconByName("Trajan Pro26", "ui", "res.xmf");

        // No button
        gLock.left = 8192;
        gLock.right = 15296;
        gLock.top = 47957;
        gLock.bottom = 53845;
        Widget wgLock = new ClickableButton();
        // This id 5, and the 7, 6 and 8 below, must match the ids used by showButtons and
        // forwardToParent.
        fl = wgLock.attachTo(renderer, this, gLock, "", 3, 268435456, 0, 5, 0);
        if (!fl) return false;

        wgLock.setAccentColor(-459528);
        wgLock.setBorderColor(-3114856);
        wgLock.setTextColor(-16777216);
        gCache[0] = -459528;
        gCache[1] = -2089984;
        gCache[2] = -3114856;
        gCache[3] = -8852232;
        gCache[4] = -13048584;
        wgLock.setPalette(gCache);

        wgLock.setImageByName("MsgNo.tga", "ui", "res.xmf");
        wgLock.setIconByName("Arial14B", "ui", "res.xmf");

        // Yes button
        gLock.left = 48640;
        gLock.right = 55744;
        gLock.top = 47957;
        gLock.bottom = 53845;

        wgLock = new ClickableButton();
        fl = wgLock.attachTo(renderer, this, gLock, "", 3, 268435456, 0, 7, 0);
        if (!fl) return false;

        wgLock.setAccentColor(-459528);
        wgLock.setBorderColor(-3114856);
        wgLock.setTextColor(-16777216);
        gCache[0] = -459528;
        gCache[1] = -2089984;
        gCache[2] = -3114856;
        gCache[3] = -8852232;
        gCache[4] = -13048584;
        wgLock.setPalette(gCache);

        wgLock.setImageByName("MsgYes.tga", "ui", "res.xmf");
        wgLock.setIconByName("Arial14B", "ui", "res.xmf");
        // OK button
        gLock.left = 29184;
        gLock.right = 35456;
        gLock.top = 47957;
        gLock.bottom = 53845;

        wgLock = new ClickableButton();
        fl = wgLock.attachTo(renderer, this, gLock, "", 3, 268435456, 0, 6, 0);
        if (!fl) return false;

        wgLock.setAccentColor(-459528);
        wgLock.setBorderColor(-3114856);
        wgLock.setTextColor(-16777216);
        gCache[0] = -459528;
        gCache[1] = -2089984;
        gCache[2] = -3114856;
        gCache[3] = -8852232;
        gCache[4] = -13048584;
        wgLock.setPalette(gCache);

        wgLock.setImageByName("MsgOk.tga", "ui", "res.xmf");

        wgLock.setIconByName("Arial14B", "ui", "res.xmf");
        // Cancel button
        gLock.left = 27328;
        gLock.right = 38144;
        gLock.top = 47957;
        gLock.bottom = 53845;
        wgLock = new ClickableButton();
        fl = wgLock.attachTo(renderer, this, gLock, "", 3, 268435456, 0, 8, 0);

        if (!fl) return false;
        wgLock.setAccentColor(-459528);
        wgLock.setBorderColor(-3114856);
        wgLock.setTextColor(-16777216);
        gCache[0] = -459528;
        gCache[1] = -2089984;
        gCache[2] = -3114856;
        gCache[3] = -8852232;
        gCache[4] = -13048584;
        wgLock.setPalette(gCache);

        wgLock.setImageByName("Cancel.tga", "ui", "res.xmf");

        wgLock.setIconByName("Arial14B", "ui", "res.xmf");

        // These lookups run only after all six attachTo calls succeeded. Each cast matches the
        // type created above for ids 10, 9, 8, 7, 5 and 6.
        titleFrame = (TextPanel) findChildById(10);
        bodyFrame = (TextPanel) findChildById(9);

        cancelButton = (ClickableButton) findChildById(8);
        yesButton = (ClickableButton) findChildById(7);
        noButton = (ClickableButton) findChildById(5);
        okButton = (ClickableButton) findChildById(6);

        // fl is always true here, since every failed attach has already returned false.
        return fl;
    }
}
