/*
 * Runs a betting board of six opponent offers for the current venue. buildZalriTix creates the
 * widget tree, attaching each child only if the one before attached, then stores widgets looked up
 * by id. Message 272 in forwardToParent fills bets and rows: row 0 is the venue's fixed opponent,
 * and for venues below 5 rows 1 to 5 are drawn at random from that venue's opponents. refreshRows
 * then writes their text and pictures. Message 273 routes clicks to takeOffer, showBio or setDone,
 * and takeOffer copies the chosen offer into the game settings and career record. game and venue
 * are never assigned here and must be set before message 272.
 */
package app.zalritix;

import app.codec.Opponent;
import app.codec.PoolGame;
import app.menu.Button;
import app.menu.ClickableButton;
import app.menu.MenuScreen;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.data.Rect;

/**
 * The class extends MenuScreen and uses its attachTo, findChildById, setPending, setDone and
 * forwardToParent. It also uses the inherited canvas, a GlRenderer, and stack, the screen stack on
 * which message boxes open and which takeOffer pops or pushes. The fields fall into three groups:
 * widgets cached by buildZalriTix, the offer and row tables filled by message 272, and the shared
 * game, venue and font objects that every method reads.
 */
public final class ZalriTix extends MenuScreen
{

    /**
     * Row k, for k from 0 to 5, binds one opponent and one offer to that row's four labels and
     * picture. Message 272 replaces all six entries with new BetRow objects on every pass, and
     * refreshRows and showBio read them. They are therefore null until that message has run. Slots
     * 6 to 31 are never written.
     */
    BetRow rows[] = new BetRow[32];
    /**
     * Index k holds the offer shown in row k. Index 0 is always the venue's fixed opponent.
     * Indices 1 to 5 hold random offers for venues below 5, or copies of index 0 at venue 5.
     * Entries that a pass does not write keep their earlier value, which is null on the first
     * pass. takeOffer reads the bet, spots and opponent from here by row index.
     */
    BetOffer bets[] = new BetOffer[32];
    /**
     * These are the slot buttons of rows 0 to 5, set at the end of buildZalriTix from ids 3, 11,
     * 20, 17, 18 and 19. The click dispatch in forwardToParent matches those ids in the message
     * parameter and does not use these fields.
     */
    Button slot0Button;
    Button slot1Button;
    Button slot2Button;
    Button slot3Button;
    Button slot4Button;
    Button slot5Button;
    /**
     * The row label fields are filled by id at the end of buildZalriTix. refreshRows writes
     * through rows[k] instead. Message 272 looks up that row's labels again with the same ids, so
     * both routes reach the same widgets.
     */
    TextPanel row0NameLabel;
    TextPanel row0BetLabel;
    TextPanel row0RatingLabel;
    TextPanel row0SpotLabel;
    TextPanel row1NameLabel;
    TextPanel row1BetLabel;
    TextPanel row1RatingLabel;
    TextPanel row1SpotLabel;
    TextPanel row2NameLabel;
    TextPanel row2BetLabel;
    TextPanel row2RatingLabel;
    TextPanel row2SpotLabel;
    TextPanel row3NameLabel;
    TextPanel row3BetLabel;
    TextPanel row3RatingLabel;
    TextPanel row3SpotLabel;
    TextPanel row4NameLabel;
    TextPanel row4BetLabel;
    TextPanel row4RatingLabel;
    TextPanel row4SpotLabel;
    TextPanel row5NameLabel;
    TextPanel row5BetLabel;
    TextPanel row5RatingLabel;
    TextPanel row5SpotLabel;
    /**
     * These are the picture buttons of rows 0 to 5, ids 80, 83, 84, 86, 88 and 90. For every row
     * it shows, refreshRows sets the picture's image from the opponent's name.
     */
    ClickableButton row0Picture;
    ClickableButton row1Picture;
    ClickableButton row2Picture;
    ClickableButton row3Picture;
    ClickableButton row4Picture;
    ClickableButton row5Picture;
    /**
     * Panel 92 sits above the grid. Message 272 sets its text to the venue name. The field stays
     * null if buildZalriTix stopped before its lookups, and message 272 would then fail when it
     * writes the title.
     */
    TextPanel titleLabel;
    /**
     * Panel 101 sits beside the Back button. refreshRows replaces its text with the player's
     * rating and wallet, both read from the current career record.
     */
    TextPanel statusLabel;
    /**
     * This holds the shared game state: settings, career records, the opponent list, prefs and
     * flags. Every read of the career record goes through careerRecords[careerRoomIndex]. That
     * index must point at a filled record before message 272 or any click arrives.
     */
    public PoolGame game;
    /**
     * Message 272 loads this from canvas.getFont, and refreshRows hands it to every row label it
     * shows. It is null until that message runs.
     */
    TextRenderer font;
    /**
     * Only venueIndex is read from this object. Each per-venue table in this class has six
     * entries, so venueIndex must be from 0 to 5. The value 5 also limits the board to row 0.
     */
    CareersScreen venue;

    /**
     * The constructor creates no widgets. buildZalriTix must be called with a renderer before the
     * screen can take messages, because the widget fields are set only there.
     */
    public ZalriTix()
    {
    }

    /**
     * Attaches this screen as a root with no parent, then 45 children: 26 TextPanels, 6
     * ClickableButtons and 13 Buttons. Each child is created only inside the success branch of the
     * one before. The first failed attach therefore stops the chain: later children are never
     * created, the field lookups at the innermost level never run, and the method returns false.
     * It returns true only when the root and all 45 children attached.
     */
    public final boolean buildZalriTix(GlRenderer renderer)
    {
        // One Rect serves every widget. Each block sets all four edges before its attach call. A
        // block that set fewer edges would carry the missing ones over from the widget before it.
        Rect rect = new Rect();
        // One five-entry array serves every palette. Each block refills all five entries just
        // before its setPalette call, so each widget is handed the values written in its own
        // block.
        int aPalette[] = new int[5];
        TextPanel textPanel;
        ClickableButton button;
        Button button1;
        // The root covers 0 to 65536 on both axes, and every child rect below lies inside that
        // span. For example, the Back button's bottom edge reaches 65536 exactly. The
        // advertisement screen in takeOffer uses the same span for its root.
        rect.left = 0;
        rect.right = 65536;
        rect.top = 0;
        rect.bottom = 65536;
        // In every attach call in this file, the fifth argument follows the widget class: 0 for a
        // screen, 1 for TextPanel, 3 for ClickableButton and 5 for Button. The eighth argument is
        // the id that findChildById and the click dispatch in forwardToParent use. The root takes
        // id 1 and the text Bets.
        boolean success = super.attachTo(renderer, null, rect, "Bets", 0, 0x10000000, 0, 1, 0);
        // If the root attach fails, all styling and all children are skipped, and the method
        // returns that false result.
        if (success)
        {
            // The root's colours and its grey palette differ from those of the children. The
            // children share one border colour and one five-colour palette, and all but one of the
            // grid labels have black text.
            super.setAccentColor(0xffffffff);
            super.setBorderColor(0xffd3d3d3);
            super.setTextColor(0xff000000);
            aPalette[0] = 0xffffffff;
            aPalette[1] = 0xffe0e0e0;
            aPalette[2] = 0xffd3d3d3;
            aPalette[3] = 0xff7f7f7f;
            aPalette[4] = 0xff3f3f3f;
            super.setPalette(aPalette);
            // Every image and resource name in this file is looked up in the ui group of res.xmf.
            // The one exception is the font that message 272 loads from the UI group.
            super.setImageByName("ZalriTix.tga", "ui", "res.xmf");
            super.setIconByName("", "ui", "res.xmf");
            // Rows 0 to 2 use the band with top values from about 7900 to 31800. Rows 3 to 5 use
            // the band from about 34000 to 58200. In each band the rows sit in three columns
            // starting near left 4600, 24600 and 44500. This rect, 16320 wide and 2134 tall, lies
            // in the left column of the second band.
            rect.left = 4672;
            rect.right = 20992;
            rect.top = 52650;
            rect.bottom = 54784;
            textPanel = new TextPanel();
            // Id 67 is row 3's bet panel. Its initial Bet text lasts only until refreshRows writes
            // Bet plus the formatted amount, or an empty string at venue 5.
            success = textPanel.attachTo(renderer, this, rect, "Bet: ", 1, 0x10000000, 32, 67, 0);
            if (success)
            {
                // Every grid label takes this accent, border and text colouring, except panel 91,
                // row 5's rating, which is given a different text colour.
                textPanel.setAccentColor(0xff000000);
                textPanel.setBorderColor(0xffd07898);
                textPanel.setTextColor(0xff000000);
                // These five values are written into aPalette before every child's setPalette call
                // in this method, for labels and buttons alike.
                aPalette[0] = 0xfff8fcf8;
                aPalette[1] = 0xffe01c00;
                aPalette[2] = 0xffd07898;
                aPalette[3] = 0xff78ecf8;
                aPalette[4] = 0xff38e4f8;
                textPanel.setPalette(aPalette);
                // Arial20 stays on this label only until refreshRows calls setIcon with the font
                // from message 272. At venue 5, rows 1 to 5 skip that call and keep Arial20.
                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                // This rect keeps the left and right edges of the one above, with a top 2730 lower
                // (52650 minus 49920). In increasing top order, each row runs picture, name,
                // rating, bet and spot.
                rect.left = 4672;
                rect.right = 20992;
                rect.top = 49920;
                rect.bottom = 52309;
                textPanel = new TextPanel();
                // Id 66 is row 3's rating panel. refreshRows writes Rating followed by the
                // opponent's rating number here.
                success = textPanel.attachTo(renderer, this, rect, "Rating: ", 1, 0x10000000, 32, 66, 0);
                if (success)
                {
                    textPanel.setAccentColor(0xff000000);
                    textPanel.setBorderColor(0xffd07898);
                    textPanel.setTextColor(0xff000000);
                    aPalette[0] = 0xfff8fcf8;
                    aPalette[1] = 0xffe01c00;
                    aPalette[2] = 0xffd07898;
                    aPalette[3] = 0xff78ecf8;
                    aPalette[4] = 0xff38e4f8;
                    textPanel.setPalette(aPalette);
                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                    rect.left = 4672;
                    rect.right = 20992;
                    rect.top = 47189;
                    rect.bottom = 49322;
                    textPanel = new TextPanel();
                    // Id 63 is row 3's name panel, the label with the smallest top value in the
                    // left column of the second band. refreshRows writes the opponent's name here,
                    // or clears it at venue 5.
                    success = textPanel.attachTo(renderer, this, rect, "Name: ", 1, 0x10000000, 32, 63, 0);
                    if (success)
                    {
                        textPanel.setAccentColor(0xff000000);
                        textPanel.setBorderColor(0xffd07898);
                        textPanel.setTextColor(0xff000000);
                        aPalette[0] = 0xfff8fcf8;
                        aPalette[1] = 0xffe01c00;
                        aPalette[2] = 0xffd07898;
                        aPalette[3] = 0xff78ecf8;
                        aPalette[4] = 0xff38e4f8;
                        textPanel.setPalette(aPalette);
                        textPanel.setIconByName("Arial20", "ui", "res.xmf");
                        // The middle column of the second band starts here with row 4's labels, at
                        // left 24640. It uses the same top and bottom values as row 3's bet panel.
                        rect.left = 24640;
                        rect.right = 40640;
                        rect.top = 52650;
                        rect.bottom = 54784;
                        textPanel = new TextPanel();
                        // Id 72 is row 4's bet panel. At venue 0, row 4 holds the fixed-size offer
                        // made in message 272. This panel then shows 50 times the difficulty
                        // multiplier, capped at the wallet, instead of a random amount.
                        success = textPanel.attachTo(renderer, this, rect, "Bet: ", 1, 0x10000000, 32, 72, 0);
                        if (success)
                        {
                            textPanel.setAccentColor(0xff000000);
                            textPanel.setBorderColor(0xffd07898);
                            textPanel.setTextColor(0xff000000);
                            aPalette[0] = 0xfff8fcf8;
                            aPalette[1] = 0xffe01c00;
                            aPalette[2] = 0xffd07898;
                            aPalette[3] = 0xff78ecf8;
                            aPalette[4] = 0xff38e4f8;
                            textPanel.setPalette(aPalette);
                            textPanel.setIconByName("Arial20", "ui", "res.xmf");
                            rect.left = 24640;
                            rect.right = 40960;
                            rect.top = 49920;
                            rect.bottom = 52309;
                            textPanel = new TextPanel();
                            // Id 71 is row 4's rating panel. Message 272 pairs id 71 with
                            // rows[4].ratingLabel, and buildZalriTix stores it in row4RatingLabel.
                            success = textPanel.attachTo(renderer, this, rect, "Rating: ", 1, 0x10000000, 32, 71, 0);
                            if (success)
                            {
                                textPanel.setAccentColor(0xff000000);
                                textPanel.setBorderColor(0xffd07898);
                                textPanel.setTextColor(0xff000000);
                                aPalette[0] = 0xfff8fcf8;
                                aPalette[1] = 0xffe01c00;
                                aPalette[2] = 0xffd07898;
                                aPalette[3] = 0xff78ecf8;
                                aPalette[4] = 0xff38e4f8;
                                textPanel.setPalette(aPalette);
                                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                rect.left = 24640;
                                rect.right = 40640;
                                rect.top = 47189;
                                rect.bottom = 49322;
                                textPanel = new TextPanel();
                                // Id 69 is row 4's name panel, the label with the smallest top
                                // value in the middle column of the second band.
                                success = textPanel.attachTo(renderer, this, rect, "Name: ", 1, 0x10000000, 32, 69, 0);
                                if (success)
                                {
                                    textPanel.setAccentColor(0xff000000);
                                    textPanel.setBorderColor(0xffd07898);
                                    textPanel.setTextColor(0xff000000);
                                    aPalette[0] = 0xfff8fcf8;
                                    aPalette[1] = 0xffe01c00;
                                    aPalette[2] = 0xffd07898;
                                    aPalette[3] = 0xff78ecf8;
                                    aPalette[4] = 0xff38e4f8;
                                    textPanel.setPalette(aPalette);
                                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                    // Pictures are 8192 wide and about 10923 tall, as this one is:
                                    // 53120 minus 44928, and 19968 minus 9045. In the first band
                                    // they use tops 9045 to 19968, before each row's name label.
                                    rect.left = 44928;
                                    rect.right = 53120;
                                    rect.top = 9045;
                                    rect.bottom = 19968;
                                    button = new ClickableButton();
                                    // Id 84 is row 2's picture. Its Test Picture text remains. The
                                    // image set below lasts until refreshRows sets the image to
                                    // the opponent's name plus .tga, or to null at venue 5.
                                    success = button.attachTo(renderer, this, rect, "Test Picture", 3, 0x10000000, 0, 84, 0);
                                    if (success)
                                    {
                                        button.setAccentColor(0xfff8fcf8);
                                        button.setBorderColor(0xffd07898);
                                        button.setTextColor(0xff000000);
                                        aPalette[0] = 0xfff8fcf8;
                                        aPalette[1] = 0xffe01c00;
                                        aPalette[2] = 0xffd07898;
                                        aPalette[3] = 0xff78ecf8;
                                        aPalette[4] = 0xff38e4f8;
                                        button.setPalette(aPalette);
                                        // Each of the six pictures is given a different starting
                                        // image here. Each image holds only until the first
                                        // refreshRows.
                                        button.setImageByName("Fair Banks.tga", "ui", "res.xmf");
                                        // Arial16 stays on the pictures, because refreshRows never
                                        // calls setIcon on a picture.
                                        button.setIconByName("Arial16", "ui", "res.xmf");
                                        // This is the right-column picture of the second band,
                                        // 8192 wide and 10922 tall.
                                        rect.left = 44864;
                                        rect.right = 53056;
                                        rect.top = 35328;
                                        rect.bottom = 46250;
                                        button = new ClickableButton();
                                        // Id 90 is row 5's picture. Message 272 pairs it with
                                        // rows[5].picture.
                                        success = button.attachTo(renderer, this, rect, "Test Picture", 3, 0x10000000, 0, 90, 0);
                                        if (success)
                                        {
                                            button.setAccentColor(0xfff8fcf8);
                                            button.setBorderColor(0xffd07898);
                                            button.setTextColor(0xff000000);
                                            aPalette[0] = 0xfff8fcf8;
                                            aPalette[1] = 0xffe01c00;
                                            aPalette[2] = 0xffd07898;
                                            aPalette[3] = 0xff78ecf8;
                                            aPalette[4] = 0xff38e4f8;
                                            button.setPalette(aPalette);
                                            button.setImageByName("Albinario.tga", "ui", "res.xmf");
                                            button.setIconByName("Arial16", "ui", "res.xmf");
                                            // Row 5's labels start here in the right column of the
                                            // second band. They are 15872 wide from left 44544.
                                            rect.left = 44544;
                                            rect.right = 60416;
                                            rect.top = 52821;
                                            rect.bottom = 54954;
                                            textPanel = new TextPanel();
                                            // Id 77 is row 5's bet panel. At venue 5, refreshRows
                                            // clears it, since only row 0 shows an offer there.
                                            success = textPanel.attachTo(renderer, this, rect, "Bet: ", 1, 0x10000000, 32, 77, 0);
                                            if (success)
                                            {
                                                textPanel.setAccentColor(0xff000000);
                                                textPanel.setBorderColor(0xffd07898);
                                                textPanel.setTextColor(0xff000000);
                                                aPalette[0] = 0xfff8fcf8;
                                                aPalette[1] = 0xffe01c00;
                                                aPalette[2] = 0xffd07898;
                                                aPalette[3] = 0xff78ecf8;
                                                aPalette[4] = 0xff38e4f8;
                                                textPanel.setPalette(aPalette);
                                                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                rect.left = 44544;
                                                rect.right = 60864;
                                                rect.top = 50005;
                                                rect.bottom = 52224;
                                                textPanel = new TextPanel();
                                                // Id 91 is row 5's rating panel. Both buildZalriTix
                                                // and message 272 map id 91 to row 5's rating,
                                                // although row 5's other labels use ids 74 to 78.
                                                success = textPanel.attachTo(renderer, this, rect, "Rating: ", 1, 0x10000000, 32, 91, 0);
                                                if (success)
                                                {
                                                    textPanel.setAccentColor(0xff000000);
                                                    textPanel.setBorderColor(0xffd07898);
                                                    // This yellow-valued text colour is applied only to
                                                    // panel 91. Every other grid label gets black text.
                                                    textPanel.setTextColor(0xffffff00);
                                                    aPalette[0] = 0xfff8fcf8;
                                                    aPalette[1] = 0xffe01c00;
                                                    aPalette[2] = 0xffd07898;
                                                    aPalette[3] = 0xff78ecf8;
                                                    aPalette[4] = 0xff38e4f8;
                                                    textPanel.setPalette(aPalette);
                                                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                    rect.left = 44544;
                                                    rect.right = 60416;
                                                    rect.top = 47189;
                                                    rect.bottom = 49322;
                                                    textPanel = new TextPanel();
                                                    // Id 74 is row 5's name panel, the label with the
                                                    // smallest top value in the right column of the
                                                    // second band.
                                                    success = textPanel.attachTo(renderer, this, rect, "Name: ", 1, 0x10000000, 32, 74, 0);
                                                    if (success)
                                                    {
                                                        textPanel.setAccentColor(0xff000000);
                                                        textPanel.setBorderColor(0xffd07898);
                                                        textPanel.setTextColor(0xff000000);
                                                        aPalette[0] = 0xfff8fcf8;
                                                        aPalette[1] = 0xffe01c00;
                                                        aPalette[2] = 0xffd07898;
                                                        aPalette[3] = 0xff78ecf8;
                                                        aPalette[4] = 0xff38e4f8;
                                                        textPanel.setPalette(aPalette);
                                                        textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                        // Row 2's labels start here in the right column of
                                                        // the first band. They use the same left and right
                                                        // edges as row 5's bet and spot panels.
                                                        rect.left = 44544;
                                                        rect.right = 60416;
                                                        rect.top = 26368;
                                                        rect.bottom = 28672;
                                                        textPanel = new TextPanel();
                                                        // Id 61 is row 2's bet panel. For venues below 5, it
                                                        // shows the offer drawn second in message 272.
                                                        success = textPanel.attachTo(renderer, this, rect, "Bet: ", 1, 0x10000000, 32, 61, 0);
                                                        if (success)
                                                        {
                                                            textPanel.setAccentColor(0xff000000);
                                                            textPanel.setBorderColor(0xffd07898);
                                                            textPanel.setTextColor(0xff000000);
                                                            aPalette[0] = 0xfff8fcf8;
                                                            aPalette[1] = 0xffe01c00;
                                                            aPalette[2] = 0xffd07898;
                                                            aPalette[3] = 0xff78ecf8;
                                                            aPalette[4] = 0xff38e4f8;
                                                            textPanel.setPalette(aPalette);
                                                            textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                            rect.left = 44544;
                                                            rect.right = 60416;
                                                            rect.top = 23552;
                                                            rect.bottom = 26197;
                                                            textPanel = new TextPanel();
                                                            // Id 60 is row 2's rating panel. refreshRows writes
                                                            // the opponent's rating here, not the player's.
                                                            success = textPanel.attachTo(renderer, this, rect, "Rating: ", 1, 0x10000000, 32, 60, 0);
                                                            if (success)
                                                            {
                                                                textPanel.setAccentColor(0xff000000);
                                                                textPanel.setBorderColor(0xffd07898);
                                                                textPanel.setTextColor(0xff000000);
                                                                aPalette[0] = 0xfff8fcf8;
                                                                aPalette[1] = 0xffe01c00;
                                                                aPalette[2] = 0xffd07898;
                                                                aPalette[3] = 0xff78ecf8;
                                                                aPalette[4] = 0xff38e4f8;
                                                                textPanel.setPalette(aPalette);
                                                                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                rect.left = 44544;
                                                                rect.right = 60416;
                                                                rect.top = 20736;
                                                                rect.bottom = 23040;
                                                                textPanel = new TextPanel();
                                                                // Id 58 is row 2's name panel. Its top, 20736, comes
                                                                // just after the bottom of picture 84, 19968.
                                                                success = textPanel.attachTo(renderer, this, rect, "Name: ", 1, 0x10000000, 32, 58, 0);
                                                                if (success)
                                                                {
                                                                    textPanel.setAccentColor(0xff000000);
                                                                    textPanel.setBorderColor(0xffd07898);
                                                                    textPanel.setTextColor(0xff000000);
                                                                    aPalette[0] = 0xfff8fcf8;
                                                                    aPalette[1] = 0xffe01c00;
                                                                    aPalette[2] = 0xffd07898;
                                                                    aPalette[3] = 0xff78ecf8;
                                                                    aPalette[4] = 0xff38e4f8;
                                                                    textPanel.setPalette(aPalette);
                                                                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                    // Row 1's labels start here in the middle column of
                                                                    // the first band. Each is 2304 tall, for example
                                                                    // 31573 minus 29269 for this one.
                                                                    rect.left = 24640;
                                                                    rect.right = 40704;
                                                                    rect.top = 29269;
                                                                    rect.bottom = 31573;
                                                                    textPanel = new TextPanel();
                                                                    // Id 55 is row 1's spot panel. refreshRows writes
                                                                    // Spot followed by either Give or Get and a number.
                                                                    success = textPanel.attachTo(renderer, this, rect, "Spot: ", 1, 0x10000000, 32, 55, 0);
                                                                    if (success)
                                                                    {
                                                                        textPanel.setAccentColor(0xff000000);
                                                                        textPanel.setBorderColor(0xffd07898);
                                                                        textPanel.setTextColor(0xff000000);
                                                                        aPalette[0] = 0xfff8fcf8;
                                                                        aPalette[1] = 0xffe01c00;
                                                                        aPalette[2] = 0xffd07898;
                                                                        aPalette[3] = 0xff78ecf8;
                                                                        aPalette[4] = 0xff38e4f8;
                                                                        textPanel.setPalette(aPalette);
                                                                        textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                        rect.left = 24640;
                                                                        rect.right = 40704;
                                                                        rect.top = 26453;
                                                                        rect.bottom = 28757;
                                                                        textPanel = new TextPanel();
                                                                        // Id 54 is row 1's bet panel. For venues below 5, it
                                                                        // shows the first offer drawn in message 272.
                                                                        success = textPanel.attachTo(renderer, this, rect, "Bet: ", 1, 0x10000000, 32, 54, 0);
                                                                        if (success)
                                                                        {
                                                                            textPanel.setAccentColor(0xff000000);
                                                                            textPanel.setBorderColor(0xffd07898);
                                                                            textPanel.setTextColor(0xff000000);
                                                                            aPalette[0] = 0xfff8fcf8;
                                                                            aPalette[1] = 0xffe01c00;
                                                                            aPalette[2] = 0xffd07898;
                                                                            aPalette[3] = 0xff78ecf8;
                                                                            aPalette[4] = 0xff38e4f8;
                                                                            textPanel.setPalette(aPalette);
                                                                            textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                            rect.left = 24640;
                                                                            rect.right = 40704;
                                                                            rect.top = 23637;
                                                                            rect.bottom = 26026;
                                                                            textPanel = new TextPanel();
                                                                            // Id 53 is row 1's rating panel, paired with
                                                                            // rows[1].ratingLabel in message 272.
                                                                            success = textPanel.attachTo(renderer, this, rect, "Rating: ", 1, 0x10000000, 32, 53, 0);
                                                                            if (success)
                                                                            {
                                                                                textPanel.setAccentColor(0xff000000);
                                                                                textPanel.setBorderColor(0xffd07898);
                                                                                textPanel.setTextColor(0xff000000);
                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                aPalette[1] = 0xffe01c00;
                                                                                aPalette[2] = 0xffd07898;
                                                                                aPalette[3] = 0xff78ecf8;
                                                                                aPalette[4] = 0xff38e4f8;
                                                                                textPanel.setPalette(aPalette);
                                                                                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                rect.left = 24640;
                                                                                rect.right = 40704;
                                                                                rect.top = 20821;
                                                                                rect.bottom = 23125;
                                                                                textPanel = new TextPanel();
                                                                                // Id 51 is row 1's name panel, the label with the
                                                                                // smallest top value in the middle column of the
                                                                                // first band.
                                                                                success = textPanel.attachTo(renderer, this, rect, "Name: ", 1, 0x10000000, 32, 51, 0);
                                                                                if (success)
                                                                                {
                                                                                    textPanel.setAccentColor(0xff000000);
                                                                                    textPanel.setBorderColor(0xffd07898);
                                                                                    textPanel.setTextColor(0xff000000);
                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                    aPalette[1] = 0xffe01c00;
                                                                                    aPalette[2] = 0xffd07898;
                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                    textPanel.setPalette(aPalette);
                                                                                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                    // Row 3's picture is 8064 wide and 11008 tall, a
                                                                                    // little different from the 8192 by 10922 of the
                                                                                    // other pictures in the second band.
                                                                                    rect.left = 5120;
                                                                                    rect.right = 13184;
                                                                                    rect.top = 35242;
                                                                                    rect.bottom = 46250;
                                                                                    button = new ClickableButton();
                                                                                    // Id 86 is row 3's picture. Message 272 pairs it
                                                                                    // with rows[3].picture.
                                                                                    success = button.attachTo(renderer, this, rect, "Test Picture", 3, 0x10000000, 0, 86, 0);
                                                                                    if (success)
                                                                                    {
                                                                                        button.setAccentColor(0xfff8fcf8);
                                                                                        button.setBorderColor(0xffd07898);
                                                                                        button.setTextColor(0xff000000);
                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                        aPalette[1] = 0xffe01c00;
                                                                                        aPalette[2] = 0xffd07898;
                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                        button.setPalette(aPalette);
                                                                                        button.setImageByName("Dank.tga", "ui", "res.xmf");
                                                                                        button.setIconByName("Arial16", "ui", "res.xmf");
                                                                                        rect.left = 24640;
                                                                                        rect.right = 40640;
                                                                                        rect.top = 55381;
                                                                                        rect.bottom = 57941;
                                                                                        textPanel = new TextPanel();
                                                                                        // Id 73 is row 4's spot panel, the label with the
                                                                                        // largest top value in the middle column of the
                                                                                        // second band.
                                                                                        success = textPanel.attachTo(renderer, this, rect, "Spot: ", 1, 0x10000000, 32, 73, 0);
                                                                                        if (success)
                                                                                        {
                                                                                            textPanel.setAccentColor(0xff000000);
                                                                                            textPanel.setBorderColor(0xffd07898);
                                                                                            textPanel.setTextColor(0xff000000);
                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                            aPalette[1] = 0xffe01c00;
                                                                                            aPalette[2] = 0xffd07898;
                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                            textPanel.setPalette(aPalette);
                                                                                            textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                            // Row 4's picture is 8192 wide from left 24896, with
                                                                                            // the same top and bottom as row 5's picture.
                                                                                            rect.left = 24896;
                                                                                            rect.right = 33088;
                                                                                            rect.top = 35328;
                                                                                            rect.bottom = 46250;
                                                                                            button = new ClickableButton();
                                                                                            // Id 88 is row 4's picture. At venue 5, refreshRows
                                                                                            // sets its image to null.
                                                                                            success = button.attachTo(renderer, this, rect, "Test Picture", 3, 0x10000000, 0, 88, 0);
                                                                                            if (success)
                                                                                            {
                                                                                                button.setAccentColor(0xfff8fcf8);
                                                                                                button.setBorderColor(0xffd07898);
                                                                                                button.setTextColor(0xff000000);
                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                aPalette[2] = 0xffd07898;
                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                button.setPalette(aPalette);
                                                                                                button.setImageByName("Pete.tga", "ui", "res.xmf");
                                                                                                button.setIconByName("Arial16", "ui", "res.xmf");
                                                                                                rect.left = 44544;
                                                                                                rect.right = 60416;
                                                                                                rect.top = 55637;
                                                                                                rect.bottom = 58197;
                                                                                                textPanel = new TextPanel();
                                                                                                // Id 78 is row 5's spot panel. Its bottom, 58197, is
                                                                                                // the largest bottom value among the grid labels.
                                                                                                success = textPanel.attachTo(renderer, this, rect, "Spot: ", 1, 0x10000000, 32, 78, 0);
                                                                                                if (success)
                                                                                                {
                                                                                                    textPanel.setAccentColor(0xff000000);
                                                                                                    textPanel.setBorderColor(0xffd07898);
                                                                                                    textPanel.setTextColor(0xff000000);
                                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                                    aPalette[1] = 0xffe01c00;
                                                                                                    aPalette[2] = 0xffd07898;
                                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                                    textPanel.setPalette(aPalette);
                                                                                                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                    rect.left = 4672;
                                                                                                    rect.right = 20992;
                                                                                                    rect.top = 55381;
                                                                                                    rect.bottom = 57856;
                                                                                                    textPanel = new TextPanel();
                                                                                                    // Id 68 is row 3's spot panel, the label with the
                                                                                                    // largest top value in the left column of the second
                                                                                                    // band.
                                                                                                    success = textPanel.attachTo(renderer, this, rect, "Spot: ", 1, 0x10000000, 32, 68, 0);
                                                                                                    if (success)
                                                                                                    {
                                                                                                        textPanel.setAccentColor(0xff000000);
                                                                                                        textPanel.setBorderColor(0xffd07898);
                                                                                                        textPanel.setTextColor(0xff000000);
                                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                                        aPalette[1] = 0xffe01c00;
                                                                                                        aPalette[2] = 0xffd07898;
                                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                                        textPanel.setPalette(aPalette);
                                                                                                        textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                        rect.left = 44544;
                                                                                                        rect.right = 60416;
                                                                                                        rect.top = 29184;
                                                                                                        rect.bottom = 31488;
                                                                                                        textPanel = new TextPanel();
                                                                                                        // Id 62 is row 2's spot panel. refreshRows prefers
                                                                                                        // the give spot when it is nonzero.
                                                                                                        success = textPanel.attachTo(renderer, this, rect, "Spot: ", 1, 0x10000000, 32, 62, 0);
                                                                                                        if (success)
                                                                                                        {
                                                                                                            textPanel.setAccentColor(0xff000000);
                                                                                                            textPanel.setBorderColor(0xffd07898);
                                                                                                            textPanel.setTextColor(0xff000000);
                                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                                            aPalette[1] = 0xffe01c00;
                                                                                                            aPalette[2] = 0xffd07898;
                                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                                            textPanel.setPalette(aPalette);
                                                                                                            textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                            // Row 1's picture is 8192 wide from left 25024. It
                                                                                                            // has the same top and bottom as the other pictures
                                                                                                            // in the first band.
                                                                                                            rect.left = 25024;
                                                                                                            rect.right = 33216;
                                                                                                            rect.top = 9045;
                                                                                                            rect.bottom = 19968;
                                                                                                            button = new ClickableButton();
                                                                                                            // Id 83 is row 1's picture. Message 272 pairs it
                                                                                                            // with rows[1].picture.
                                                                                                            success = button.attachTo(renderer, this, rect, "Test Picture", 3, 0x10000000, 0, 83, 0);
                                                                                                            if (success)
                                                                                                            {
                                                                                                                button.setAccentColor(0xfff8fcf8);
                                                                                                                button.setBorderColor(0xffd07898);
                                                                                                                button.setTextColor(0xff000000);
                                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                                aPalette[2] = 0xffd07898;
                                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                                button.setPalette(aPalette);
                                                                                                                button.setImageByName("Action.tga", "ui", "res.xmf");
                                                                                                                button.setIconByName("Arial16", "ui", "res.xmf");
                                                                                                                rect.left = 5120;
                                                                                                                rect.right = 13312;
                                                                                                                rect.top = 9045;
                                                                                                                rect.bottom = 19968;
                                                                                                                button = new ClickableButton();
                                                                                                                // Id 80 is row 0's picture. It is the only picture
                                                                                                                // that refreshRows fills at every venue, including
                                                                                                                // venue 5.
                                                                                                                success = button.attachTo(renderer, this, rect, "Test Picture", 3, 0x10000000, 0, 80, 0);
                                                                                                                if (success)
                                                                                                                {
                                                                                                                    button.setAccentColor(0xfff8fcf8);
                                                                                                                    button.setBorderColor(0xffd07898);
                                                                                                                    button.setTextColor(0xff000000);
                                                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                                                    aPalette[1] = 0xffe01c00;
                                                                                                                    aPalette[2] = 0xffd07898;
                                                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                                                    button.setPalette(aPalette);
                                                                                                                    button.setImageByName("Curly.tga", "ui", "res.xmf");
                                                                                                                    button.setIconByName("Arial16", "ui", "res.xmf");
                                                                                                                    rect.left = 4608;
                                                                                                                    rect.right = 20672;
                                                                                                                    rect.top = 29269;
                                                                                                                    rect.bottom = 31573;
                                                                                                                    textPanel = new TextPanel();
                                                                                                                    // Id 57 is row 0's spot panel. Its spots come from
                                                                                                                    // computeSpot with the fixed opponent's rating.
                                                                                                                    success = textPanel.attachTo(renderer, this, rect, "Spot: ", 1, 0x10000000, 32, 57, 0);
                                                                                                                    if (success)
                                                                                                                    {
                                                                                                                        textPanel.setAccentColor(0xff000000);
                                                                                                                        textPanel.setBorderColor(0xffd07898);
                                                                                                                        textPanel.setTextColor(0xff000000);
                                                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                                                        aPalette[1] = 0xffe01c00;
                                                                                                                        aPalette[2] = 0xffd07898;
                                                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                                                        textPanel.setPalette(aPalette);
                                                                                                                        textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                                        rect.left = 4672;
                                                                                                                        rect.right = 20736;
                                                                                                                        rect.top = 26453;
                                                                                                                        rect.bottom = 28757;
                                                                                                                        textPanel = new TextPanel();
                                                                                                                        // Id 56 is row 0's bet panel. It always shows the
                                                                                                                        // fixed opponent's baseBet scaled by difficulty.
                                                                                                                        success = textPanel.attachTo(renderer, this, rect, "Bet: ", 1, 0x10000000, 32, 56, 0);
                                                                                                                        if (success)
                                                                                                                        {
                                                                                                                            textPanel.setAccentColor(0xff000000);
                                                                                                                            textPanel.setBorderColor(0xffd07898);
                                                                                                                            textPanel.setTextColor(0xff000000);
                                                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                                                            aPalette[1] = 0xffe01c00;
                                                                                                                            aPalette[2] = 0xffd07898;
                                                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                                                            textPanel.setPalette(aPalette);
                                                                                                                            textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                                            rect.left = 4672;
                                                                                                                            rect.right = 20736;
                                                                                                                            rect.top = 23637;
                                                                                                                            rect.bottom = 26197;
                                                                                                                            textPanel = new TextPanel();
                                                                                                                            // Id 23 is row 0's rating panel, paired with
                                                                                                                            // rows[0].ratingLabel in message 272.
                                                                                                                            success = textPanel.attachTo(renderer, this, rect, "Rating: ", 1, 0x10000000, 32, 23, 0);
                                                                                                                            if (success)
                                                                                                                            {
                                                                                                                                textPanel.setAccentColor(0xff000000);
                                                                                                                                textPanel.setBorderColor(0xffd07898);
                                                                                                                                textPanel.setTextColor(0xff000000);
                                                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                                                aPalette[2] = 0xffd07898;
                                                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                                                textPanel.setPalette(aPalette);
                                                                                                                                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                                                rect.left = 4672;
                                                                                                                                rect.right = 20736;
                                                                                                                                rect.top = 20821;
                                                                                                                                rect.bottom = 23125;
                                                                                                                                textPanel = new TextPanel();
                                                                                                                                // Id 21 is row 0's name panel, the last row label
                                                                                                                                // created in the chain.
                                                                                                                                success = textPanel.attachTo(renderer, this, rect, "Name: ", 1, 0x10000000, 32, 21, 0);
                                                                                                                                if (success)
                                                                                                                                {
                                                                                                                                    textPanel.setAccentColor(0xff000000);
                                                                                                                                    textPanel.setBorderColor(0xffd07898);
                                                                                                                                    textPanel.setTextColor(0xff000000);
                                                                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                                                                    aPalette[1] = 0xffe01c00;
                                                                                                                                    aPalette[2] = 0xffd07898;
                                                                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                                                                    textPanel.setPalette(aPalette);
                                                                                                                                    textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                                                    // The Back button sits at the left end of the bottom
                                                                                                                                    // strip, 8192 wide. Status panel 101 fills 9152 to
                                                                                                                                    // 64128 beside it, so the two do not overlap.
                                                                                                                                    rect.left = 448;
                                                                                                                                    rect.right = 8640;
                                                                                                                                    rect.top = 60074;
                                                                                                                                    rect.bottom = 65536;
                                                                                                                                    button1 = new Button();
                                                                                                                                    // Id 79 is Back. Message 273 with this id and notify
                                                                                                                                    // code 0 calls setDone, and no offer state is
                                                                                                                                    // written.
                                                                                                                                    success = button1.attachTo(renderer, this, rect, "Back", 5, 0x10018f90, 0x420020, 79, 0);
                                                                                                                                    if (success)
                                                                                                                                    {
                                                                                                                                        button1.setAccentColor(0xfff8fcf8);
                                                                                                                                        button1.setBorderColor(0xffd07898);
                                                                                                                                        button1.setTextColor(0xff000000);
                                                                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                                                                        aPalette[1] = 0xffe01c00;
                                                                                                                                        aPalette[2] = 0xffd07898;
                                                                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                                                                        button1.setPalette(aPalette);
                                                                                                                                        // ClearButton.tga with Trajan Pro24 is the same pair
                                                                                                                                        // that the Buy button of the advertisement screen
                                                                                                                                        // uses.
                                                                                                                                        button1.setImageByName("ClearButton.tga", "ui", "res.xmf");
                                                                                                                                        button1.setIconByName("Trajan Pro24", "ui", "res.xmf");
                                                                                                                                        rect.left = 4224;
                                                                                                                                        rect.right = 21120;
                                                                                                                                        rect.top = 34218;
                                                                                                                                        rect.bottom = 58112;
                                                                                                                                        button1 = new Button();
                                                                                                                                        // Id 17 is the slot button for row 3. Its rect
                                                                                                                                        // encloses row 3's picture and labels, and a click
                                                                                                                                        // on it calls takeOffer(3).
                                                                                                                                        success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 17, 0);
                                                                                                                                        if (success)
                                                                                                                                        {
                                                                                                                                            // Slot buttons get a white accent and a font but no
                                                                                                                                            // image and no text, unlike the pictures and the
                                                                                                                                            // Back button.
                                                                                                                                            button1.setAccentColor(0xffffffff);
                                                                                                                                            button1.setBorderColor(0xffd07898);
                                                                                                                                            button1.setTextColor(0xff000000);
                                                                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                                                                            aPalette[1] = 0xffe01c00;
                                                                                                                                            aPalette[2] = 0xffd07898;
                                                                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                                                                            button1.setPalette(aPalette);
                                                                                                                                            button1.setIconByName("Arial18B", "ui", "res.xmf");
                                                                                                                                            rect.left = 4480;
                                                                                                                                            rect.right = 21440;
                                                                                                                                            rect.top = 8106;
                                                                                                                                            rect.bottom = 31658;
                                                                                                                                            button1 = new Button();
                                                                                                                                            // Id 3 is the slot button for row 0, enclosing row
                                                                                                                                            // 0's picture and labels. A click on it calls
                                                                                                                                            // takeOffer(0).
                                                                                                                                            success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 3, 0);
                                                                                                                                            if (success)
                                                                                                                                            {
                                                                                                                                                button1.setAccentColor(0xffffffff);
                                                                                                                                                button1.setBorderColor(0xffd07898);
                                                                                                                                                button1.setTextColor(0xff000000);
                                                                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                                                                aPalette[2] = 0xffd07898;
                                                                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                                                                button1.setPalette(aPalette);
                                                                                                                                                button1.setIconByName("Arial18B", "ui", "res.xmf");
                                                                                                                                                rect.left = 24448;
                                                                                                                                                rect.right = 40896;
                                                                                                                                                rect.top = 8021;
                                                                                                                                                rect.bottom = 31488;
                                                                                                                                                button1 = new Button();
                                                                                                                                                // Id 11 is the slot button for row 1. A click on it
                                                                                                                                                // calls takeOffer(1).
                                                                                                                                                success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 11, 0);
                                                                                                                                                if (success)
                                                                                                                                                {
                                                                                                                                                    button1.setAccentColor(0xffffffff);
                                                                                                                                                    button1.setBorderColor(0xffd07898);
                                                                                                                                                    button1.setTextColor(0xff000000);
                                                                                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                                                                                    aPalette[1] = 0xffe01c00;
                                                                                                                                                    aPalette[2] = 0xffd07898;
                                                                                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                                                                                    button1.setPalette(aPalette);
                                                                                                                                                    button1.setIconByName("Arial18B", "ui", "res.xmf");
                                                                                                                                                    rect.left = 44160;
                                                                                                                                                    rect.right = 61056;
                                                                                                                                                    rect.top = 7936;
                                                                                                                                                    rect.bottom = 31744;
                                                                                                                                                    button1 = new Button();
                                                                                                                                                    // Id 20 is the slot button for row 2. A click on it
                                                                                                                                                    // calls takeOffer(2).
                                                                                                                                                    success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 20, 0);
                                                                                                                                                    if (success)
                                                                                                                                                    {
                                                                                                                                                        button1.setAccentColor(0xffffffff);
                                                                                                                                                        button1.setBorderColor(0xffd07898);
                                                                                                                                                        button1.setTextColor(0xff000000);
                                                                                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                                                                                        aPalette[1] = 0xffe01c00;
                                                                                                                                                        aPalette[2] = 0xffd07898;
                                                                                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                                                                                        button1.setPalette(aPalette);
                                                                                                                                                        button1.setIconByName("Arial18B", "ui", "res.xmf");
                                                                                                                                                        rect.left = 24448;
                                                                                                                                                        rect.right = 41280;
                                                                                                                                                        rect.top = 34218;
                                                                                                                                                        rect.bottom = 58197;
                                                                                                                                                        button1 = new Button();
                                                                                                                                                        // Id 18 is the slot button for row 4. A click on it
                                                                                                                                                        // calls takeOffer(4).
                                                                                                                                                        success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 18, 0);
                                                                                                                                                        if (success)
                                                                                                                                                        {
                                                                                                                                                            button1.setAccentColor(0xffffffff);
                                                                                                                                                            button1.setBorderColor(0xffd07898);
                                                                                                                                                            button1.setTextColor(0xff000000);
                                                                                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                                                                                            aPalette[1] = 0xffe01c00;
                                                                                                                                                            aPalette[2] = 0xffd07898;
                                                                                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                                                                                            button1.setPalette(aPalette);
                                                                                                                                                            button1.setIconByName("Arial18B", "ui", "res.xmf");
                                                                                                                                                            rect.left = 44288;
                                                                                                                                                            rect.right = 61056;
                                                                                                                                                            rect.top = 34048;
                                                                                                                                                            rect.bottom = 58026;
                                                                                                                                                            button1 = new Button();
                                                                                                                                                            // Id 19 is the slot button for row 5. A click on it
                                                                                                                                                            // calls takeOffer(5).
                                                                                                                                                            success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 19, 0);
                                                                                                                                                            if (success)
                                                                                                                                                            {
                                                                                                                                                                button1.setAccentColor(0xffffffff);
                                                                                                                                                                button1.setBorderColor(0xffd07898);
                                                                                                                                                                button1.setTextColor(0xff000000);
                                                                                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                                                                                aPalette[2] = 0xffd07898;
                                                                                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                                                                                button1.setPalette(aPalette);
                                                                                                                                                                button1.setIconByName("Arial18B", "ui", "res.xmf");
                                                                                                                                                                // This is the title strip. It ends at top value
                                                                                                                                                                // 6144, before the first band of the grid starts at
                                                                                                                                                                // 7936.
                                                                                                                                                                rect.left = 23808;
                                                                                                                                                                rect.right = 41600;
                                                                                                                                                                rect.top = 2986;
                                                                                                                                                                rect.bottom = 6144;
                                                                                                                                                                textPanel = new TextPanel();
                                                                                                                                                                // Id 92 is the title panel, cached as titleLabel.
                                                                                                                                                                // Journal36 is its resource and is used nowhere else
                                                                                                                                                                // in this file.
                                                                                                                                                                success = textPanel.attachTo(renderer, this, rect, "Beach House", 1, 0x10000201, 32, 92, 0);
                                                                                                                                                                if (success)
                                                                                                                                                                {
                                                                                                                                                                    textPanel.setAccentColor(0xff000000);
                                                                                                                                                                    textPanel.setBorderColor(0xffd07898);
                                                                                                                                                                    textPanel.setTextColor(0xff000000);
                                                                                                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                    aPalette[1] = 0xffe01c00;
                                                                                                                                                                    aPalette[2] = 0xffd07898;
                                                                                                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                                                                                                    textPanel.setPalette(aPalette);
                                                                                                                                                                    textPanel.setIconByName("Journal36", "ui", "res.xmf");
                                                                                                                                                                    // Bio buttons are about 4000 wide and 5000 tall;
                                                                                                                                                                    // this one is 4096 by 4950. Each sits right of its
                                                                                                                                                                    // row's picture and inside its row's slot button
                                                                                                                                                                    // rect.
                                                                                                                                                                    rect.left = 15552;
                                                                                                                                                                    rect.right = 19648;
                                                                                                                                                                    rect.top = 9130;
                                                                                                                                                                    rect.bottom = 14080;
                                                                                                                                                                    button1 = new Button();
                                                                                                                                                                    // Id 100 opens row 0's bio through showBio(0). Its
                                                                                                                                                                    // rect lies inside slot button 3's rect.
                                                                                                                                                                    success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 100, 0);
                                                                                                                                                                    if (success)
                                                                                                                                                                    {
                                                                                                                                                                        button1.setAccentColor(0xfff8fcf8);
                                                                                                                                                                        button1.setBorderColor(0xffd07898);
                                                                                                                                                                        button1.setTextColor(0xff000000);
                                                                                                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                        aPalette[1] = 0xffe01c00;
                                                                                                                                                                        aPalette[2] = 0xffd07898;
                                                                                                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                                                                                                        button1.setPalette(aPalette);
                                                                                                                                                                        button1.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                                                                                        rect.left = 35456;
                                                                                                                                                                        rect.right = 39296;
                                                                                                                                                                        rect.top = 9216;
                                                                                                                                                                        rect.bottom = 13909;
                                                                                                                                                                        button1 = new Button();
                                                                                                                                                                        // Id 95 opens row 1's bio through showBio(1). Its
                                                                                                                                                                        // rect lies inside slot button 11's rect.
                                                                                                                                                                        success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 95, 0);
                                                                                                                                                                        if (success)
                                                                                                                                                                        {
                                                                                                                                                                            button1.setAccentColor(0xfff8fcf8);
                                                                                                                                                                            button1.setBorderColor(0xffd07898);
                                                                                                                                                                            button1.setTextColor(0xff000000);
                                                                                                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                            aPalette[1] = 0xffe01c00;
                                                                                                                                                                            aPalette[2] = 0xffd07898;
                                                                                                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                                                                                                            button1.setPalette(aPalette);
                                                                                                                                                                            button1.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                                                                                            rect.left = 55296;
                                                                                                                                                                            rect.right = 59136;
                                                                                                                                                                            rect.top = 8960;
                                                                                                                                                                            rect.bottom = 13824;
                                                                                                                                                                            button1 = new Button();
                                                                                                                                                                            // Id 96 opens row 2's bio through showBio(2). Its
                                                                                                                                                                            // rect lies inside slot button 20's rect.
                                                                                                                                                                            success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 96, 0);
                                                                                                                                                                            if (success)
                                                                                                                                                                            {
                                                                                                                                                                                button1.setAccentColor(0xfff8fcf8);
                                                                                                                                                                                button1.setBorderColor(0xffd07898);
                                                                                                                                                                                button1.setTextColor(0xff000000);
                                                                                                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                                                                                                aPalette[2] = 0xffd07898;
                                                                                                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                                                                                                button1.setPalette(aPalette);
                                                                                                                                                                                button1.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                                                                                                rect.left = 15552;
                                                                                                                                                                                rect.right = 19328;
                                                                                                                                                                                rect.top = 35413;
                                                                                                                                                                                rect.bottom = 40448;
                                                                                                                                                                                button1 = new Button();
                                                                                                                                                                                // Id 97 opens row 3's bio through showBio(3). Its
                                                                                                                                                                                // rect lies inside slot button 17's rect.
                                                                                                                                                                                success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 97, 0);
                                                                                                                                                                                if (success)
                                                                                                                                                                                {
                                                                                                                                                                                    button1.setAccentColor(0xfff8fcf8);
                                                                                                                                                                                    button1.setBorderColor(0xffd07898);
                                                                                                                                                                                    button1.setTextColor(0xff000000);
                                                                                                                                                                                    aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                                    aPalette[1] = 0xffe01c00;
                                                                                                                                                                                    aPalette[2] = 0xffd07898;
                                                                                                                                                                                    aPalette[3] = 0xff78ecf8;
                                                                                                                                                                                    aPalette[4] = 0xff38e4f8;
                                                                                                                                                                                    button1.setPalette(aPalette);
                                                                                                                                                                                    button1.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                                                                                                    rect.left = 35392;
                                                                                                                                                                                    rect.right = 39296;
                                                                                                                                                                                    rect.top = 35328;
                                                                                                                                                                                    rect.bottom = 40277;
                                                                                                                                                                                    button1 = new Button();
                                                                                                                                                                                    // Id 98 opens row 4's bio through showBio(4). Its
                                                                                                                                                                                    // rect lies inside slot button 18's rect.
                                                                                                                                                                                    success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 98, 0);
                                                                                                                                                                                    if (success)
                                                                                                                                                                                    {
                                                                                                                                                                                        button1.setAccentColor(0xfff8fcf8);
                                                                                                                                                                                        button1.setBorderColor(0xffd07898);
                                                                                                                                                                                        button1.setTextColor(0xff000000);
                                                                                                                                                                                        aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                                        aPalette[1] = 0xffe01c00;
                                                                                                                                                                                        aPalette[2] = 0xffd07898;
                                                                                                                                                                                        aPalette[3] = 0xff78ecf8;
                                                                                                                                                                                        aPalette[4] = 0xff38e4f8;
                                                                                                                                                                                        button1.setPalette(aPalette);
                                                                                                                                                                                        button1.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                                                                                                        rect.left = 55296;
                                                                                                                                                                                        rect.right = 59456;
                                                                                                                                                                                        rect.top = 35328;
                                                                                                                                                                                        rect.bottom = 40106;
                                                                                                                                                                                        button1 = new Button();
                                                                                                                                                                                        // Id 99 opens row 5's bio through showBio(5). At
                                                                                                                                                                                        // venue 5, ids 95 to 99 do nothing, because showBio
                                                                                                                                                                                        // returns for every row but 0.
                                                                                                                                                                                        success = button1.attachTo(renderer, this, rect, "", 5, 0x10018f00, 32, 99, 0);
                                                                                                                                                                                        if (success)
                                                                                                                                                                                        {
                                                                                                                                                                                            button1.setAccentColor(0xfff8fcf8);
                                                                                                                                                                                            button1.setBorderColor(0xffd07898);
                                                                                                                                                                                            button1.setTextColor(0xff000000);
                                                                                                                                                                                            aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                                            aPalette[1] = 0xffe01c00;
                                                                                                                                                                                            aPalette[2] = 0xffd07898;
                                                                                                                                                                                            aPalette[3] = 0xff78ecf8;
                                                                                                                                                                                            aPalette[4] = 0xff38e4f8;
                                                                                                                                                                                            button1.setPalette(aPalette);
                                                                                                                                                                                            button1.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                                                                                                            // The status strip is 54976 wide (64128 minus 9152)
                                                                                                                                                                                            // and shares the bottom strip with Back.
                                                                                                                                                                                            rect.left = 9152;
                                                                                                                                                                                            rect.right = 64128;
                                                                                                                                                                                            rect.top = 60672;
                                                                                                                                                                                            rect.bottom = 64512;
                                                                                                                                                                                            textPanel = new TextPanel();
                                                                                                                                                                                            // Id 101 is the status panel. Its initial text stays
                                                                                                                                                                                            // only until refreshRows writes the rating and
                                                                                                                                                                                            // wallet from the career record.
                                                                                                                                                                                            success = textPanel.attachTo(renderer, this, rect, "Your Rating is 2530 and your Wallet contains $80,000,000", 1, 0x10800201, 32, 101, 0);
                                                                                                                                                                                            if (success)
                                                                                                                                                                                            {
                                                                                                                                                                                                textPanel.setAccentColor(0xfff8fcf8);
                                                                                                                                                                                                textPanel.setBorderColor(0xffd07898);
                                                                                                                                                                                                textPanel.setTextColor(0xff000000);
                                                                                                                                                                                                aPalette[0] = 0xfff8fcf8;
                                                                                                                                                                                                aPalette[1] = 0xffe01c00;
                                                                                                                                                                                                aPalette[2] = 0xffd07898;
                                                                                                                                                                                                aPalette[3] = 0xff78ecf8;
                                                                                                                                                                                                aPalette[4] = 0xff38e4f8;
                                                                                                                                                                                                textPanel.setPalette(aPalette);
                                                                                                                                                                                                textPanel.setIconByName("Arial20", "ui", "res.xmf");
                                                                                                                                                                                                // This point is reached only when the root and all
                                                                                                                                                                                                // 45 children attached; otherwise every widget field
                                                                                                                                                                                                // stays null. Each cast must match the class
                                                                                                                                                                                                // attached under its id. Ids 17, 3, 11, 20, 18 and
                                                                                                                                                                                                // 19 were attached as Button, so these casts hold.
                                                                                                                                                                                                slot3Button = (Button)super.findChildById(17);
                                                                                                                                                                                                slot0Button = (Button)super.findChildById(3);
                                                                                                                                                                                                slot1Button = (Button)super.findChildById(11);
                                                                                                                                                                                                slot2Button = (Button)super.findChildById(20);
                                                                                                                                                                                                slot4Button = (Button)super.findChildById(18);
                                                                                                                                                                                                slot5Button = (Button)super.findChildById(19);
                                                                                                                                                                                                // The label fields pair ids with rows exactly as
                                                                                                                                                                                                // message 272 does. For example, row 0 uses 21, 23,
                                                                                                                                                                                                // 56 and 57, and row 1 uses 51, 53, 54 and 55.
                                                                                                                                                                                                row0NameLabel = (TextPanel)super.findChildById(21);
                                                                                                                                                                                                row0BetLabel = (TextPanel)super.findChildById(56);
                                                                                                                                                                                                row0SpotLabel = (TextPanel)super.findChildById(57);
                                                                                                                                                                                                // The lookups are independent of one another, so
                                                                                                                                                                                                // their order has no effect. row4RatingLabel is set
                                                                                                                                                                                                // among row 0's fields, and row0RatingLabel further
                                                                                                                                                                                                // down.
                                                                                                                                                                                                row4RatingLabel = (TextPanel)super.findChildById(71);
                                                                                                                                                                                                row2NameLabel = (TextPanel)super.findChildById(58);
                                                                                                                                                                                                row2BetLabel = (TextPanel)super.findChildById(61);
                                                                                                                                                                                                row2RatingLabel = (TextPanel)super.findChildById(60);
                                                                                                                                                                                                row2SpotLabel = (TextPanel)super.findChildById(62);
                                                                                                                                                                                                row1NameLabel = (TextPanel)super.findChildById(51);
                                                                                                                                                                                                row1BetLabel = (TextPanel)super.findChildById(54);
                                                                                                                                                                                                row1RatingLabel = (TextPanel)super.findChildById(53);
                                                                                                                                                                                                row1SpotLabel = (TextPanel)super.findChildById(55);
                                                                                                                                                                                                row3NameLabel = (TextPanel)super.findChildById(63);
                                                                                                                                                                                                row3BetLabel = (TextPanel)super.findChildById(67);
                                                                                                                                                                                                row3RatingLabel = (TextPanel)super.findChildById(66);
                                                                                                                                                                                                row3SpotLabel = (TextPanel)super.findChildById(68);
                                                                                                                                                                                                row4NameLabel = (TextPanel)super.findChildById(69);
                                                                                                                                                                                                row4BetLabel = (TextPanel)super.findChildById(72);
                                                                                                                                                                                                row0RatingLabel = (TextPanel)super.findChildById(23);
                                                                                                                                                                                                row4SpotLabel = (TextPanel)super.findChildById(73);
                                                                                                                                                                                                row5NameLabel = (TextPanel)super.findChildById(74);
                                                                                                                                                                                                row5BetLabel = (TextPanel)super.findChildById(77);
                                                                                                                                                                                                row5RatingLabel = (TextPanel)super.findChildById(91);
                                                                                                                                                                                                row5SpotLabel = (TextPanel)super.findChildById(78);
                                                                                                                                                                                                // Picture ids 80, 83, 84, 86, 88 and 90 were
                                                                                                                                                                                                // attached as ClickableButton, which matches the
                                                                                                                                                                                                // cast here.
                                                                                                                                                                                                row0Picture = (ClickableButton)super.findChildById(80);
                                                                                                                                                                                                row2Picture = (ClickableButton)super.findChildById(84);
                                                                                                                                                                                                row1Picture = (ClickableButton)super.findChildById(83);
                                                                                                                                                                                                row3Picture = (ClickableButton)super.findChildById(86);
                                                                                                                                                                                                row4Picture = (ClickableButton)super.findChildById(88);
                                                                                                                                                                                                row5Picture = (ClickableButton)super.findChildById(90);
                                                                                                                                                                                                // titleLabel and statusLabel are the only cached
                                                                                                                                                                                                // fields that the rest of this class reads directly.
                                                                                                                                                                                                // Message 272 and refreshRows write their text.
                                                                                                                                                                                                titleLabel = (TextPanel)super.findChildById(92);
                                                                                                                                                                                                statusLabel = (TextPanel)super.findChildById(101);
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
        // success is false from the first failed attach onward, and true only when the whole chain
        // attached.
        return success;
    }

    /**
     * Commits row i's offer. Besides rows 0 to 5 from the click dispatch, it accepts -1. That
     * value skips the wallet check and the settings copy, clears careerUnlocked and calls
     * setPending. The method returns early without setPending at venue 5 for any row but 0, and
     * when the bet exceeds the wallet. On success, the offer goes into game.settings and the
     * career record. Then, depending on prefs[24], the screen stack is popped or an advertisement
     * screen is pushed.
     */
    private void takeOffer(int i)
    {
        // At venue 5, rows 1 to 5 hold copies of the row 0 offer and are blanked by refreshRows,
        // so only i equal to 0 passes. i equal to -1 also stops here at that venue.
        if (i != 0 && venue.venueIndex == 5)
        {
            return;
        }
        // Both tables are indexed by venue.venueIndex, so they cover venues 0..5 only. Venue 3, for
        // example, gives raceLength 8, or pointTarget 60 for gameType 5.
        int raceLengths[] = {
            3, 5, 6, 8, 9, 11
        };
        // Both tables are built on each call. A venueIndex above 5 throws
        // ArrayIndexOutOfBoundsException when the settings are filled below, after the wallet
        // check has already passed.
        int pointTargets[] = {
            15, 30, 45, 60, 75, 90
        };
        // careerUnlocked is written before the -1 and wallet checks, so it changes even when the
        // wallet check then refuses the offer. It becomes true for row 0 and false for any other
        // row or -1.
        if (i == 0)
        {
            game.careerUnlocked = true;
        } else
        {
            game.careerUnlocked = false;
        }
        // For -1, control jumps straight to setPending, with settings and the career record
        // untouched.
        if (i != -1)
        {
            // The bet may equal the balance; only a strictly larger bet is refused. For a bet of
            // 2000, a balance of 2000 lets the offer go ahead, while a balance of 1995 opens the
            // message box and returns. bets[i] must be set, which message 272 ensures for rows 0
            // to 5.
            if (bets[i].bet > game.careerRecords[game.careerRoomIndex].balance)
            {
                // The refusal box is shown on canvas and opened on stack. Only careerUnlocked has
                // been changed at this point, and setPending is not reached.
                MessageBoxScreen messageboxscreen = new MessageBoxScreen();
                messageboxscreen.showDialog(canvas);
                messageboxscreen.open(stack, "Check your wallet!!", "You don't have enough money.\nGet some more money and then I'll play you.", 1);
                return;
            }
            // gameVariant copies the record's gameType, so the gameType 5 test here and the one in
            // message 272 pick the same case for the same record.
            game.settings.gameVariant = game.careerRecords[game.careerRoomIndex].gameType;
            // Both settings.room and the record's venueIndex get the venue that the board is
            // showing.
            game.settings.room = venue.venueIndex;
            game.careerRecords[game.careerRoomIndex].venueIndex = venue.venueIndex;
            // For gameType 5, raceLength is fixed at 1 and the venue's point target decides the
            // match. Other game types take the race length from the venue table and leave
            // pointTarget as it was.
            if (game.careerRecords[game.careerRoomIndex].gameType == 5)
            {
                game.settings.raceLength = 1;
                game.settings.pointTarget = pointTargets[venue.venueIndex];
            } else
            {
                game.settings.raceLength = raceLengths[venue.venueIndex];
            }
            game.settings.playerMode = 1;
            // characterIndex is written here but is replaced by 160 further down before this
            // method ends. Only that later value remains in settings.
            game.settings.playerId = game.careerRecords[game.careerRoomIndex].characterIndex;
            // The opponent is the index chosen in message 272, not the one in rows[i]. The two
            // match, because each row's opponent is read from game.opponents at this same index.
            game.settings.opponentIndex = bets[i].opponentIndex;
            // score1 starts at the spot the player gets, and score2 at the spot the player gives.
            // For example, a getSpot of 2 makes score1 2. Both come from the packed computeSpot
            // value split in message 272.
            game.settings.score1 = bets[i].getSpot;
            // In debug mode, score1 starts one short of the race length and replaces getSpot. For
            // example, raceLength 8 gives 7, and the gameType 5 case, with raceLength 1, gives 0.
            if (game.debugMode)
            {
                game.settings.score1 = game.settings.raceLength - 1;
            }
            // score2 is not touched by the debug branch, so a give spot still applies in debug
            // mode.
            game.settings.score2 = bets[i].giveSpot;
            // Both flags are set the same way for every taken offer, before the choice between pop
            // and advertisement.
            game.inCareer = true;
            game.careerSuspended = false;
            // This assignment stores a reference, not a copy. The record's settings and
            // game.settings are then one object, so the playerId change to 160 below, and any
            // later change to game.settings, shows through the record as well.
            game.careerRecords[game.careerRoomIndex].settings = game.settings;
            // The same bet goes into the record's currentBet and into game.wager.
            game.careerRecords[game.careerRoomIndex].currentBet = bets[i].bet;
            game.wager = bets[i].bet;
            // offerIndex keeps the row from 0 to 5, so the record shows which of the six offers
            // was taken; -1 never reaches this point.
            game.careerRecords[game.careerRoomIndex].offerIndex = i;
            game.settings.playerId = 160;
            // playerName1 comes from the career record's name, not from any settings field.
            game.playerName1 = game.careerRecords[game.careerRoomIndex].name;
            game.startMode = 0;
            game.gameMode = 0;
            // When prefs[24] is nonzero, the advertisement is skipped: gameState 5 and resumeFlag
            // 3 are set and the top screen of stack is popped. Otherwise the advertisement screen
            // is built and pushed. setPending follows on both branches.
            if (game.prefs[24] != 0)
            {
                game.gameState = 5;
                game.resumeFlag = 3;
                stack.pop();
            } else
            {
                // advertisement screen shown before the match starts
                IntroScreen triple = new IntroScreen();
                // The advertisement screen attaches to the same renderer as this board.
                GlRenderer glrenderer = canvas;
                // The advertisement screen has its own Rect and palette array, each reused across
                // its children in the same way buildZalriTix reuses rect and aPalette.
                Rect adRect = new Rect();
                int adPalette[] = new int[5];
                adRect.left = 0;
                adRect.right = 65536;
                adRect.top = 0;
                adRect.bottom = 65536;
                // This is the root of the advertisement screen: no parent, the full 0 to 65536
                // span, kind 0 and id 1. As in buildZalriTix, each child below is created only
                // after the one before attached.
                boolean flag = triple.attachTo(glrenderer, null, adRect, "Advertisement", 0, 0x10000000, 0, 1, 0);
                if (flag)
                {
                    triple.setAccentColor(0xff000000);
                    triple.setBorderColor(0xffd3d3d3);
                    triple.setTextColor(0xff000000);
                    adPalette[0] = 0xffffffff;
                    adPalette[1] = 0xffe0e0e0;
                    adPalette[2] = 0xffd3d3d3;
                    adPalette[3] = 0xff7f7f7f;
                    adPalette[4] = 0xff3f3f3f;
                    triple.setPalette(adPalette);
                    triple.setImageByName("GreenFelt.tga", "ui", "res.xmf");
                    triple.setIconByName("Arial Baltic51", "ui", "res.xmf");
                    adRect.left = 5952;
                    adRect.right = 60416;
                    adRect.top = 1280;
                    adRect.bottom = 6058;
                    // One Widget variable holds each child in turn, TextPanel or Button, since
                    // only Widget methods are called on it.
                    Widget widget = new TextPanel();
                    // The countdown panel gets id 2, and that id is how triple.ui is
                    // looked up at the end of the chain.
                    flag = widget.attachTo(glrenderer, triple, adRect, "Your game will continue in 10 seconds...", 1, 0x10000201, 32, 2, 0);
                    if (flag)
                    {
                        widget.setAccentColor(0xffffffff);
                        widget.setBorderColor(0xffd07898);
                        widget.setTextColor(0xff000000);
                        adPalette[0] = 0xfff8fcf8;
                        adPalette[1] = 0xffe01c00;
                        adPalette[2] = 0xffd07898;
                        adPalette[3] = 0xff78ecf8;
                        adPalette[4] = 0xff38e4f8;
                        widget.setPalette(adPalette);
                        widget.setIconByName("Arial25", "ui", "res.xmf");
                        adRect.left = 27712;
                        adRect.right = 37440;
                        adRect.top = 38656;
                        adRect.bottom = 44288;
                        widget = new Button();
                        // Id 5 is the Buy button. Ids in this chain are looked up through triple,
                        // so they may repeat this board's ids, as root id 1 does.
                        flag = widget.attachTo(glrenderer, triple, adRect, "Buy", 5, 0x10018f90, 32, 5, 0);
                        if (flag)
                        {
                            widget.setAccentColor(0xffffffff);
                            widget.setBorderColor(0xffd07898);
                            widget.setTextColor(0xff000000);
                            adPalette[0] = 0xfff8fcf8;
                            adPalette[1] = 0xffe01c00;
                            adPalette[2] = 0xffd07898;
                            adPalette[3] = 0xff78ecf8;
                            adPalette[4] = 0xff38e4f8;
                            widget.setPalette(adPalette);
                            widget.setImageByName("ClearButton.tga", "ui", "res.xmf");
                            widget.setIconByName("Trajan Pro24", "ui", "res.xmf");
                            adRect.left = 7488;
                            adRect.right = 58560;
                            adRect.top = 23893;
                            adRect.bottom = 39338;
                            widget = new TextPanel();
                            // Panels 6, 7, 0 and 9 share a white accent, black border, black text
                            // and a grey palette. These differ from the countdown panel's colours.
                            flag = widget.attachTo(glrenderer, triple, adRect, "To instantly upgrade this version to the full version, click below.  No additional download is required.", 1, 0x10000201, 32, 6, 0);
                            if (flag)
                            {
                                widget.setAccentColor(0xffffffff);
                                widget.setBorderColor(0xff000000);
                                widget.setTextColor(0xff000000);
                                adPalette[0] = 0xffffffff;
                                adPalette[1] = 0xffd8d8d8;
                                adPalette[2] = 0xffc0c0c0;
                                adPalette[3] = 0xff888888;
                                adPalette[4] = 0xff404040;
                                widget.setPalette(adPalette);
                                widget.setIconByName("Trajan Pro22", "ui", "res.xmf");
                                adRect.left = 7488;
                                adRect.right = 58560;
                                adRect.top = 14677;
                                adRect.bottom = 27477;
                                widget = new TextPanel();
                                flag = widget.attachTo(glrenderer, triple, adRect, "The full version is free of Ads, has Online Play and includes 8-Ball, 9-Ball, 10-Ball, Rotation and Straight Pool.", 1, 0x10000201, 32, 7, 0);
                                if (flag)
                                {
                                    widget.setAccentColor(0xffffffff);
                                    widget.setBorderColor(0xff000000);
                                    widget.setTextColor(0xff000000);
                                    adPalette[0] = 0xffffffff;
                                    adPalette[1] = 0xffd8d8d8;
                                    adPalette[2] = 0xffc0c0c0;
                                    adPalette[3] = 0xff888888;
                                    adPalette[4] = 0xff404040;
                                    widget.setPalette(adPalette);
                                    widget.setIconByName("Trajan Pro22", "ui", "res.xmf");
                                    adRect.left = 3840;
                                    adRect.right = 61504;
                                    adRect.top = 46848;
                                    adRect.bottom = 54613;
                                    widget = new TextPanel();
                                    // This panel, id 0, sits after the Buy button in top order:
                                    // its top, 46848, is past the button's bottom, 44288.
                                    flag = widget.attachTo(glrenderer, triple, adRect, "If you enjoy playing this game, please visit our sponsors by touching the Ad below.", 1, 0x10000201, 32, 0, 0);
                                    if (flag)
                                    {
                                        widget.setAccentColor(0xffffffff);
                                        widget.setBorderColor(0xff000000);
                                        widget.setTextColor(0xff000000);
                                        adPalette[0] = 0xffffffff;
                                        adPalette[1] = 0xffd8d8d8;
                                        adPalette[2] = 0xffc0c0c0;
                                        adPalette[3] = 0xff888888;
                                        adPalette[4] = 0xff404040;
                                        widget.setPalette(adPalette);
                                        widget.setIconByName("Trajan Pro22", "ui", "res.xmf");
                                        adRect.left = 7488;
                                        adRect.right = 58560;
                                        adRect.top = 6826;
                                        adRect.bottom = 17237;
                                        widget = new TextPanel();
                                        flag = widget.attachTo(glrenderer, triple, adRect, "This version of Virtual Pool is Ad supported and limited to 6-Ball.", 1, 0x10000201, 32, 9, 0);
                                        if (flag)
                                        {
                                            widget.setAccentColor(0xffffffff);
                                            widget.setBorderColor(0xff000000);
                                            widget.setTextColor(0xff000000);
                                            adPalette[0] = 0xffffffff;
                                            adPalette[1] = 0xffd8d8d8;
                                            adPalette[2] = 0xffc0c0c0;
                                            adPalette[3] = 0xff888888;
                                            adPalette[4] = 0xff404040;
                                            widget.setPalette(adPalette);
                                            widget.setIconByName("Trajan Pro22", "ui", "res.xmf");
                                            // ui is assigned only when every child of the
                                            // advertisement screen attached, since this lookup
                                            // sits at the innermost level of the chain.
                                            triple.ui = (TextPanel)triple.findChildById(2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // These three lines are outside the attach chain. The screen is configured and
                // pushed even if an attach failed, in which case ui was never assigned.
                triple.game = game;
                triple.mode = 1;
                // The advertisement is pushed on stack above this board, which is not popped on
                // this branch.
                stack.push(triple);
            }
        }
        // This is reached after the pop branch, after the advertisement branch, and for -1. The
        // two early returns skip it.
        super.setPending();
    }

    /**
     * Shows a message box with row i's opponent name and biography. It relies on message 272
     * having filled rows[i].
     */
    private void showBio(int i)
    {
        // This is the same venue-5 rule as in takeOffer: only row 0 can show a bio there.
        if (i != 0 && venue.venueIndex == 5)
        {
            return;
        }
        // The opponent was read from game.opponents at the offer's index in message 272. A null
        // entry there makes the click do nothing.
        Opponent opponent = rows[i].opponent;
        if (opponent != null)
        {
            MessageBoxScreen messageboxscreen = new MessageBoxScreen();
            messageboxscreen.showDialog(canvas);
            // The box title is the name followed by 's Bio; a name N gives N's Bio. String.valueOf
            // turns a null name into the text null. The body is the biography string as stored.
            messageboxscreen.open(stack, (new StringBuilder(String.valueOf(opponent.name))).append("'s Bio").toString(), opponent.biography, 1);
        }
    }

    /**
     * Writes the font, text and picture of rows 0 to 5, then rewrites the status line. It reads
     * rows, each row's opponent and offer, font and game. Message 272, the only caller in this
     * class, fills those first.
     */
    private void refreshRows()
    {
        // The do-while loop with a break at 6 walks i from 0 to 5, so rows beyond index 5 are
        // never touched.
        int i = 0;
        do
        {
            if (i >= 6)
            {
                break;
            }
            BetRow betrow = rows[i];
            // At venue 5, rows 1 to 5 are cleared rather than filled, although message 272 gave
            // them copies of the row 0 offer.
            if (i != 0 && venue.venueIndex == 5)
            {
                betrow.nameLabel.setText("");
                betrow.ratingLabel.setText("");
                betrow.betLabel.setText("");
                betrow.spotLabel.setText("");
                // A null image clears the picture. Its Arial16 resource is left as it was.
                betrow.picture.setImage(null);
            } else
            {
                // opponent and offer are used without null checks. Message 272 sets both for every
                // row before calling this method.
                Opponent opponent = betrow.opponent;
                BetOffer betoffer = betrow.offer;
                // The same font object serves all four labels of every row; setIcon retains it for
                // each label.
                betrow.nameLabel.setIcon(font);
                // The name is shown without a prefix, unlike the three labels below.
                betrow.nameLabel.setText(opponent.name);
                betrow.ratingLabel.setIcon(font);
                // A rating of 2450, for example, shows as Rating: 2450.
                betrow.ratingLabel.setText((new StringBuilder("Rating: ")).append(opponent.rating).toString());
                betrow.betLabel.setIcon(font);
                // The amount passes through PoolGame.formatMoney, the same formatter used for the
                // wallet in the status line.
                betrow.betLabel.setText((new StringBuilder("Bet: ")).append(PoolGame.formatMoney(betoffer.bet)).toString());
                String spotText;
                // The give spot wins when it is nonzero. Give 2 with get 0 shows Spot: Give: 2;
                // give 0 with get 3 shows Spot: Get: 3; both 0 show Spot: Get: 0.
                if (betoffer.giveSpot != 0)
                {
                    spotText = new String((new StringBuilder("Give: ")).append(betoffer.giveSpot).toString());
                } else
                {
                    spotText = new String((new StringBuilder("Get: ")).append(betoffer.getSpot).toString());
                }
                // setIcon replaces the Arial20 set in buildZalriTix, so all four labels of a shown
                // row use the font loaded by message 272.
                betrow.spotLabel.setIcon(font);
                betrow.spotLabel.setText((new StringBuilder("Spot: ")).append(spotText).toString());
                // The picture file is the opponent's name plus .tga from the ui group; a name N
                // gives N.tga. It replaces the starting image set in buildZalriTix.
                betrow.picture.setImageByName((new StringBuilder(String.valueOf(rows[i].opponent.name))).append(".tga").toString(), "ui", "res.xmf");
            }
            i++;
        } while (true);
        // In debug mode, the balance is written into the career record itself, not only displayed.
        // Each run of refreshRows resets it to 100100, and takeOffer's wallet check then uses that
        // value.
        if (game.debugMode)
        {
            game.careerRecords[game.careerRoomIndex].balance = 100100;
        }
        // This produces, for example, "Your Rating is 2530 and your Wallet contains " followed by
        // PoolGame.formatMoney of the wallet. It replaces the text given to panel 101 in
        // buildZalriTix.
        statusLabel.setText((new StringBuilder("Your Rating is ")).append(game.careerRecords[game.careerRoomIndex].rating).append(" and your Wallet contains ").append(PoolGame.formatMoney(game.careerRecords[game.careerRoomIndex].balance)).toString());
    }

    /**
     * Handles messages 272 and 273 and passes every other message to MenuScreen's forwardToParent.
     * Any message 273 whose id and notify code match no case is passed on as well. Message 272
     * builds and shows the offers, and message 273 reacts to clicks carrying notify code 0.
     */
    @Override
    public final void forwardToParent(int message, int param, int extra)
    {
        // The low 16 bits of param carry the control id and the high 16 bits carry the notify code.
        // For param = 0x0001000B, controlId is 11 and notifyCode is 1.
        int controlId = 0xffff & param;
        // The shift is done before the mask, so the mask clears any sign bits from a negative
        // param. For param = 0xFFFF0003, param >> 16 gives -1, the mask turns that into 65535,
        // and controlId is 3.
        int notifyCode = param >> 16 & 0xffff;
        // Only 272 and 273 have cases here; the default case hands everything else up unchanged.
        switch (message)
        {
        // This case builds the six offers and fills the board. It reads titleLabel and
        // statusLabel, which buildZalriTix sets only when every child attached. It also needs
        // venue, game and a career record at careerRoomIndex to be in place before it runs.
        case 272:
        {
            // The font is loaded on every pass and kept in the font field for refreshRows. It is
            // the only resource in this file taken from the UI group rather than ui.
            font = canvas.getFont("Arial24", "UI", "res.xmf");
            int baseBets[] = {
                1000, 1200, 1300, 1500, 1800, 2400, 2600
            };
            int chosenOpponents[] = new int[15];
            // candidates holds at most 31 opponent indices, because the scan below stops at that
            // count, so its last slot is never written.
            int candidates[] = new int[32];
            // These tables equal the ones in takeOffer. The spot computed here from one race
            // length is played with the length that takeOffer sets, so the two must stay in step.
            int raceLengths[] = {
                3, 5, 6, 8, 9, 11
            };
            int pointTargets[] = {
                15, 30, 45, 60, 75, 90
            };
            int candidateCount = 0;
            // inCareer is set as soon as the board is prepared, before any offer is taken.
            game.inCareer = true;
            // venueIndex is read once into this local for the fixed-opponent lookup; the rest of
            // this case reads venue.venueIndex again.
            int venueIndex = venue.venueIndex;
            // fixed opponent of the first row for each venue
            int houseIndex = (new int[] {
                4, 57, 100, 30, 81, 11
            })[venueIndex];
            // raceLength is the value handed to computeSpot for every offer in this pass.
            int raceLength;
            // For gameType 5 the value passed to computeSpot is the venue's point target, for
            // example 45 at venue 2. takeOffer sets settings.raceLength to 1 for that type, so the
            // spot is worked out from the target rather than from the race length used in play.
            if (game.careerRecords[game.careerRoomIndex].gameType == 5)
            {
                raceLength = pointTargets[venue.venueIndex];
            } else
            {
                // For other game types, the spot is computed for the race length itself, for
                // example 9 at venue 4, the same value takeOffer puts in settings.raceLength.
                raceLength = raceLengths[venue.venueIndex];
            }
            // The scan visits opponents 0 to 116 in index order, so game.opponents needs at least
            // 117 entries. A match is an opponent whose venue equals the current one, other than
            // the fixed row 0 opponent, which therefore cannot appear in two rows.
            for (int index = 0; index < 117; index++)
            {
                if (game.opponents[index].venue == venue.venueIndex && index != houseIndex)
                {
                    candidates[candidateCount] = index;
                    // The scan stops after the 31st match. The draw loop takes candidates in the
                    // same order, so a venue's lowest-indexed opponents are tried first.
                    if (++candidateCount == 31)
                    {
                        break;
                    }
                }
            }
            // houseBet starts at the fixed opponent's baseBet, and multiplier at 1; the difficulty
            // switch below scales both.
            int houseBet = game.opponents[houseIndex].baseBet;
            int multiplier = 1;
            // Difficulties 0, 1, 2 and 3 scale by 1, 2, 5 and 10. For example, a baseBet of 400 at
            // difficulty 2 gives a houseBet of 2000 and a multiplier of 5.
            switch (game.careerRecords[game.careerRoomIndex].difficulty)
            {
            case 0:
                houseBet *= 1;
                multiplier = 1;
                break;

            case 1:
                houseBet *= 2;
                multiplier = 2;
                break;

            case 2:
                houseBet *= 5;
                multiplier = 5;
                break;

            case 3:
                houseBet *= 10;
                multiplier = 10;
                break;

            // Any other difficulty leaves houseBet at baseBet and multiplier at 1, the same result
            // as difficulty 0.
            default:
                break;
            }
            // The player's rating from the career record and the fixed opponent's rating feed
            // computeSpot.
            Opponent house = game.opponents[houseIndex];
            // spot packed as (get << 16) | give
            int houseSpot = game.computeSpot(raceLength, game.careerRecords[game.careerRoomIndex].rating, house.rating);
            // A houseSpot of 0x00030000 gives houseGet 3 and houseGive 0. A houseSpot of
            // 0x00000002 gives houseGet 0 and houseGive 2.
            int houseGet = houseSpot >> 16;
            // The mask keeps the low 16 bits, so houseGive is from 0 to 65535.
            int houseGive = 0xffff & houseSpot;
            // Row 0 is always the house opponent at the house bet, whatever the venue. takeOffer
            // treats row 0 as the one that sets careerUnlocked.
            bets[0] = new BetOffer(this);
            // The bet, opponent and both spots of row 0 are set here. No random draw touches this
            // offer.
            bets[0].bet = houseBet;
            bets[0].opponentIndex = houseIndex;
            bets[0].giveSpot = houseGive;
            bets[0].getSpot = houseGet;
            // offerCount counts the nonzero rolls, and offer k goes to bets[k+1]. It reaches 5,
            // filling bets[1] to bets[5], only when at least five candidates give nonzero rolls.
            int offerCount = 0;
            // Venues 0 to 4 draw random offers here; venue 5 takes the else branch, which copies
            // the fixed offer.
            if (venue.venueIndex < 5)
            {
                for (int candidate = 0; candidate < candidateCount; candidate++)
                {
                    // Math.random gives a double from 0 inclusive to 1 exclusive, and the value is
                    // narrowed to float here.
                    float roll = (float)Math.random();
                    // A roll of exactly 0 skips this candidate without using an offer slot, so the
                    // next candidate is tried.
                    if (roll != 0.0D)
                    {
                        // The loop breaks once offerCount passes 4, so offerCount is at most 4
                        // here and this test holds. Offers are written only at bets[1] to bets[5].
                        if (offerCount < 15)
                        {
                            int opponentIndex = candidates[candidate];
                            Opponent opponent = game.opponents[opponentIndex];
                            // Rolls below 0.2 move up by 0.2, and rolls above 0.8 move down by
                            // 0.2, so every roll ends between about 0.2 and 0.8. For example, 0.1
                            // becomes 0.3, 0.9 becomes 0.7 and 0.5 stays. A raised roll is below
                            // 0.4, so both shifts never apply to one roll.
                            if (roll < 0.2F)
                            {
                                roll += 0.2F;
                            }
                            if (roll > 0.8F)
                            {
                                roll -= 0.2F;
                            }
                            // The cast truncates the product, then integer division and
                            // multiplication round down to a multiple of 5. For example, roll 0.5
                            // with a houseBet of 1234 gives 617, then 615; roll 0.25 with 1000
                            // gives 250.
                            int bet = (int)(roll * houseBet) / 5 * 5;
                            // The bet is zero when roll times houseBet is below 5; for example, a
                            // houseBet of 12 with roll 0.3 gives 3, then 0. The floor of 5 keeps
                            // every random bet nonzero.
                            if (bet == 0)
                            {
                                bet = 5;
                            }
                            // At venue 0, the fourth offer drawn, which lands in bets[4] and row
                            // 4, gets 50 times the multiplier, capped at the wallet. Difficulty 1
                            // gives 100, cut to 60 if the balance is 60. This replaces the random
                            // bet and its floor of 5, so a zero balance gives a bet of 0.
                            if (venue.venueIndex == 0 && offerCount == 3)
                            {
                                bet = multiplier * 50;
                                if (bet > game.careerRecords[game.careerRoomIndex].balance)
                                {
                                    bet = game.careerRecords[game.careerRoomIndex].balance;
                                }
                            }
                            // Each offer's spot is computed from the same raceLength as row 0's,
                            // with the player's rating and this opponent's rating.
                            int spot = game.computeSpot(raceLength, game.careerRecords[game.careerRoomIndex].rating, opponent.rating);
                            // The offer's spot is split in the same way as houseSpot: the high
                            // half is the get spot and the low 16 bits the give spot.
                            int getSpot = spot >> 16;
                            int giveSpot = spot & 0xffff;
                            // division letter, not used
                            switch (opponent.skillLevel)
                            {
                            case 0:
                                new String("D");
                                break;

                            case 1:
                                new String("D");
                                break;

                            case 2:
                                new String("C");
                                break;

                            case 3:
                                new String("B");
                                break;

                            case 4:
                                new String("A");
                                break;

                            case 5:
                                new String("Champ");
                                break;

                            default:
                                new String("Unknown");
                                break;
                            }
                            chosenOpponents[offerCount] = opponentIndex;
                            // Offer k is stored at bets[k+1], leaving bets[0] to the fixed
                            // opponent.
                            bets[offerCount + 1] = new BetOffer(this);
                            bets[offerCount + 1].bet = bet;
                            bets[offerCount + 1].opponentIndex = opponentIndex;
                            bets[offerCount + 1].giveSpot = giveSpot;
                            bets[offerCount + 1].getSpot = getSpot;
                        }
                        // offerCount grows for every nonzero roll. With the break below, the loop
                        // ends as soon as the fifth offer is made.
                        offerCount++;
                        if (offerCount > 4)
                        {
                            break;
                        }
                    }
                }
            } else
            {
                // At venue 5, rows 1..5 get copies of the house offer so that the row setup below
                // finds an entry in every slot. refreshRows, takeOffer and showBio then ignore
                // those rows at this venue.
                for (int row = 1; row < 6; row++)
                {
                    bets[row] = new BetOffer(this);
                    bets[row].bet = houseBet;
                    bets[row].opponentIndex = houseIndex;
                    bets[row].giveSpot = houseGive;
                    bets[row].getSpot = houseGet;
                }
                chosenOpponents[0] = houseIndex;
            }
            // Rows are rebuilt on every pass. Row 0 pairs the fixed offer with labels 21, 23, 56
            // and 57 and picture 80; its slot button is 3 and its bio button 100.
            rows[0] = new BetRow(this);
            // bets[k].opponentIndex is read for k from 0 to 5 without a null check, so all six
            // entries must be set by now. For venues below 5, that needs five offers drawn above,
            // or entries left from an earlier pass.
            rows[0].opponent = game.opponents[bets[0].opponentIndex];
            // The row holds the same BetOffer object as bets[k], not a copy, so refreshRows and
            // takeOffer read identical values.
            rows[0].offer = bets[0];
            // These ids must match the ones passed to attachTo in buildZalriTix. The same pairing
            // is repeated in the row fields assigned at the end of buildZalriTix.
            rows[0].nameLabel = (TextPanel)findChildById(21);
            rows[0].ratingLabel = (TextPanel)findChildById(23);
            rows[0].betLabel = (TextPanel)findChildById(56);
            rows[0].spotLabel = (TextPanel)findChildById(57);
            rows[0].picture = (ClickableButton)findChildById(80);
            // Row 1 uses labels 51, 53, 54 and 55 and picture 83; its slot button is 11 and its
            // bio button 95.
            rows[1] = new BetRow(this);
            rows[1].opponent = game.opponents[bets[1].opponentIndex];
            rows[1].offer = bets[1];
            rows[1].nameLabel = (TextPanel)findChildById(51);
            rows[1].ratingLabel = (TextPanel)findChildById(53);
            rows[1].betLabel = (TextPanel)findChildById(54);
            rows[1].spotLabel = (TextPanel)findChildById(55);
            rows[1].picture = (ClickableButton)findChildById(83);
            // Row 2 uses labels 58, 60, 61 and 62 and picture 84; its slot button is 20 and its
            // bio button 96.
            rows[2] = new BetRow(this);
            rows[2].opponent = game.opponents[bets[2].opponentIndex];
            rows[2].offer = bets[2];
            rows[2].nameLabel = (TextPanel)findChildById(58);
            rows[2].ratingLabel = (TextPanel)findChildById(60);
            rows[2].betLabel = (TextPanel)findChildById(61);
            rows[2].spotLabel = (TextPanel)findChildById(62);
            rows[2].picture = (ClickableButton)findChildById(84);
            // Row 3 uses labels 63, 66, 67 and 68 and picture 86; its slot button is 17 and its
            // bio button 97.
            rows[3] = new BetRow(this);
            rows[3].opponent = game.opponents[bets[3].opponentIndex];
            rows[3].offer = bets[3];
            rows[3].nameLabel = (TextPanel)findChildById(63);
            rows[3].ratingLabel = (TextPanel)findChildById(66);
            rows[3].betLabel = (TextPanel)findChildById(67);
            rows[3].spotLabel = (TextPanel)findChildById(68);
            rows[3].picture = (ClickableButton)findChildById(86);
            // Row 4 uses labels 69, 71, 72 and 73 and picture 88; its slot button is 18 and its
            // bio button 98.
            rows[4] = new BetRow(this);
            rows[4].opponent = game.opponents[bets[4].opponentIndex];
            rows[4].offer = bets[4];
            rows[4].nameLabel = (TextPanel)findChildById(69);
            rows[4].ratingLabel = (TextPanel)findChildById(71);
            rows[4].betLabel = (TextPanel)findChildById(72);
            rows[4].spotLabel = (TextPanel)findChildById(73);
            rows[4].picture = (ClickableButton)findChildById(88);
            // Row 5 uses labels 74, 91, 77 and 78 and picture 90; its slot button is 19 and its
            // bio button 99.
            rows[5] = new BetRow(this);
            rows[5].opponent = game.opponents[bets[5].opponentIndex];
            rows[5].offer = bets[5];
            rows[5].nameLabel = (TextPanel)findChildById(74);
            rows[5].ratingLabel = (TextPanel)findChildById(91);
            rows[5].betLabel = (TextPanel)findChildById(77);
            rows[5].spotLabel = (TextPanel)findChildById(78);
            rows[5].picture = (ClickableButton)findChildById(90);
            // refreshRows runs only after all six rows and the font are set, since it reads every
            // one of them.
            refreshRows();
            // The title text set in buildZalriTix is replaced here with the venue's name. Venue 5
            // rewrites the same text it started with.
            switch (venue.venueIndex)
            {
            // Each venue from 0 to 5 has its own title, in the same index order as the per-venue
            // tables above.
            case 0:
                titleLabel.setText("The Garage");
                break;

            case 1:
                titleLabel.setText("Hawg Pen");
                break;

            case 2:
                titleLabel.setText("Pit Stop");
                break;

            case 3:
                titleLabel.setText("Deep Pockets");
                break;

            case 4:
                titleLabel.setText("Hard Times");
                break;

            case 5:
                titleLabel.setText("Beach House");
                break;

            // Any other venue leaves the title text from buildZalriTix, but the per-venue tables
            // above would already have thrown for such a value.
            default:
                break;
            }
            break;
        }

        // Only notify code 0 triggers an action, and the id selects which. Slot ids 3, 11, 20, 17,
        // 18 and 19 map to rows 0 to 5, bio ids 100 and 95 to 99 map to rows 0 to 5, and 79 is
        // Back. For example, a param of 0x00000011 gives id 17 and code 0, which calls
        // takeOffer(3).
        case 273:
            if (notifyCode == 0 && controlId == 3)
            {
                takeOffer(0);
            } else
            if (notifyCode == 0 && controlId == 11)
            {
                takeOffer(1);
            } else
            if (notifyCode == 0 && controlId == 20)
            {
                takeOffer(2);
            } else
            if (notifyCode == 0 && controlId == 17)
            {
                takeOffer(3);
            } else
            if (notifyCode == 0 && controlId == 18)
            {
                takeOffer(4);
            } else
            if (notifyCode == 0 && controlId == 19)
            {
                takeOffer(5);
            } else
            if (notifyCode == 0 && controlId == 79)
            {
                // Back calls setDone without touching careerUnlocked, settings or the career
                // record.
                super.setDone();
            } else
            if (notifyCode == 0 && controlId == 100)
            {
                showBio(0);
            } else
            if (notifyCode == 0 && controlId == 95)
            {
                showBio(1);
            } else
            if (notifyCode == 0 && controlId == 96)
            {
                showBio(2);
            } else
            if (notifyCode == 0 && controlId == 97)
            {
                showBio(3);
            } else
            if (notifyCode == 0 && controlId == 98)
            {
                showBio(4);
            } else
            if (notifyCode == 0 && controlId == 99)
            {
                showBio(5);
            } else
            {
                // Any other id, or any notify code other than 0 even on a slot or bio id, goes up
                // to MenuScreen unchanged.
                super.forwardToParent(message, param, extra);
            }
            break;

        // Messages other than 272 and 273 are passed up with their original param and extra.
        default:
            super.forwardToParent(message, param, extra);
            break;
        }
    }
}
