/*
 * Runs the room-picking screen. buildLayout hangs six room pictures with labels, six untitled
 * hit-area Buttons, five padlocks, a Back button and a title under a root dialog showing Map.tga,
 * then looks up the pictures, labels and padlocks by id. forwardToParent handles two event kinds:
 * 272 clears padlocks from an unlocked-room count, and 273 turns a Button id into a room pick, a
 * locked-room message or setDone. pickRoom checks the room number against game.prefs[3] for
 * setupScreen and against the current career record for careersScreen, writes the pick into
 * whichever screen is set and calls setPending, or opens a MessageBoxScreen when the room is
 * beyond the count. When either screen is set, game and the padlock fields filled by buildLayout
 * must be in place before event 272 or a room pick arrives.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.render.data.Rect;
import app.menu.Button;
import app.menu.ClickableButton;
import app.menu.MenuScreen;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;

/**
 * Select-location screen. Rooms that are not yet unlocked are covered by a
 * padlock; clicking one explains that the room is unlocked in Career Mode.
 */
public final class LocationMenu extends MenuScreen {

    /**
     * The six picture fields hold the room images looked up by id at the end of buildLayout: Pit
     * Stop is id 8, Deep Pockets id 10 and Beach House id 14. forwardToParent tests no picture id;
     * room picks come from the Button ids 27 to 37, whose frames enclose these pictures.
     */
    ClickableButton pitStopImage;
    ClickableButton deepPocketsImage;
    ClickableButton beachHouseImage;
    /**
     * Labels sit under each picture and are found by ids 15 to 25 in steps of two. Each label's
     * frame starts just below its picture: Pit Stop's picture ends at 25173 and its label runs
     * from 27392 to 30720.
     */
    TextPanel pitStopLabel;
    TextPanel hawgPenLabel;
    TextPanel deepPocketsLabel;
    TextPanel beachHouseLabel;

    /**
     * Hawg Pen is id 6 (room 1), Hard Times id 12 (room 4) and Garage id 4 (room 0). Garage is the
     * one picture with no padlock frame inside it, and pickRoom accepts room 0 whenever the
     * unlocked count is zero or more.
     */
    ClickableButton hawgPenImage;
    ClickableButton hardTimesImage;
    ClickableButton garageImage;
    /**
     * When set, a room pick is stored in its locationIndex and bounded by game.prefs[3]; while
     * null, pickRoom and the padlock refresh skip that branch.
     */
    public GameSetupScreen setupScreen = null;
    /**
     * When set, a room pick is written to its venueIndex, and the padlock count comes from the
     * current career record. This count replaces prefs[3] when both sessions are set.
     */
    public CareersScreen   careersScreen = null;
    /**
     * Hard Times is label id 23 and Garage label id 15, the first label buildLayout attaches.
     */
    TextPanel hardTimesLabel;
    TextPanel garageLabel;

    /**
     * Padlocks, found by ids 38 to 46 in steps of two. Each frame lies inside one room picture:
     * lockIcon1 in Pit Stop (room 2), lockIcon2 in Hawg Pen (room 1), lockIcon3 in Deep Pockets
     * (room 3), lockIcon4 in Hard Times (room 4) and lockIcon5 in Beach House (room 5). The
     * refresh in forwardToParent clears them in room order, so lockIcon2 is cleared first.
     */
    ClickableButton lockIcon1;
    ClickableButton lockIcon2;
    ClickableButton lockIcon3;
    ClickableButton lockIcon4;
    ClickableButton lockIcon5;
    /**
     * Supplies prefs, careerRecords and careerRoomIndex. Nothing in this class assigns it, so it
     * must be set before pickRoom or the padlock refresh runs while a screen is set.
     */
    public PoolGame game;

    /**
     * Stores roomId in whichever target screen is set and marks this screen pending, or shows the
     * locked message when roomId exceeds that screen's unlocked count. A room is open when roomId
     * is at most the count: with prefs[3] equal to 2, rooms 0, 1 and 2 are accepted and room 3 is
     * refused. roomId comes only from forwardToParent, as a value from 0 to 5. With neither screen
     * set, the call does nothing.
     */
    private void pickRoom(int roomId) {
        if (setupScreen != null) {
            // prefs is a byte array, so prefs[3] is compared as a signed value from -128 to 127.
            byte[] prefs = game.prefs;
            // Rooms above the highest one unlocked (prefs[3]) are turned away. The return also skips
            // the career branch, so one locked message is shown even when both sessions are set.
            if (roomId > prefs[3]) {
                showLockedMessage();
                return;
            } else {
                // The setup pick is stored before the career check below. When both screens are
                // set and only the career count is too low, locationIndex keeps the room and
                // setPending has run, while the career branch still shows the locked message.
                setupScreen.locationIndex = roomId;
                // setPending is called once per accepting branch, so with both screens set and
                // both counts high enough it runs twice.
                super.setPending();
            }
        }
        if (careersScreen != null) {
            // careerRoomIndex selects the current career record; its roomsUnlocked is the same
            // count the padlock refresh uses when careersScreen is set.
            int unlockedRooms = game.careerRecords[game.careerRoomIndex].roomsUnlocked;
            // The career's own unlocked rooms bound it, without a return.
            if (roomId > unlockedRooms) {
                showLockedMessage();
            } else {
                careersScreen.venueIndex = roomId;
                super.setPending();
            }
        }
    }

    private void showLockedMessage() {
        // Each call builds a new MessageBoxScreen, so every refusal opens its own box. canvas and
        // stack are not declared in this class and come from the superclass.
        MessageBoxScreen msg = new MessageBoxScreen();
        // The box is built on the canvas before open sets its title and text and pushes it.
        msg.showDialog(canvas);
        msg.open(stack, "Room Locked",
                "Unlock room in Career Mode by beating the room Boss",
                1);
    }

    /**
     * Handles event kinds 272 and 273 and hands every other kind, plus any 273 event no branch
     * matches, to MenuScreen.forwardToParent. The 272 branch never calls the superclass.
     */
    @Override
    public final void forwardToParent(int eventKind, int param1, int param2) {
        // param1 packs a code in its low 16 bits and modifier bits in its high 16. For example,
        // param1 0x0001001B gives keyCode 27 and mods 1; that fails every mods == 0 test and goes
        // to the superclass. Masking after the shift keeps mods in 0 to 65535 even when param1 is
        // negative.
        int keyCode = param1 & 0xFFFF;
        int mods    = (param1 >> 16) & 0xFFFF;
        switch (eventKind) {
            // This branch only ever clears padlocks, so padlocks cleared by an earlier 272 event
            // stay cleared even if the count has since dropped.
            case 272 -> {
                // One padlock is cleared for each room unlocked so far
                int unlocked;
                if (setupScreen != null) {
                    unlocked = game.prefs[3];
                } else {
                    // With neither screen set, the count stays 0 and every padlock is left as
                    // buildLayout made it.
                    unlocked = 0;
                }
                // This is checked after the setupScreen branch, so the career count wins when both
                // sessions are set.
                if (careersScreen != null) unlocked = game.careerRecords[game.careerRoomIndex].roomsUnlocked;
                // The nested tests clear room n's padlock when unlocked is at least n, the same
                // rule pickRoom uses to accept roomId. With unlocked equal to 2, the Hawg Pen
                // (room 1) and Pit Stop (room 2) padlocks clear, and Deep Pockets, Hard Times and
                // Beach House stay covered. A count of 5 or more clears all five; zero or a
                // negative count clears none.
                if (unlocked > 0) {
                    lockIcon2.setVisibility(0);
                    if (unlocked > 1) {
                        lockIcon1.setVisibility(0);
                        if (unlocked > 2) {
                            lockIcon3.setVisibility(0);
                            if (unlocked > 3) {
                                lockIcon4.setVisibility(0);
                                if (unlocked > 4)
                                    lockIcon5.setVisibility(0);
                            }
                        }
                    }
                }
            }
            // keyCode is compared with the ids buildLayout passes to attachTo. Every branch
            // requires mods to be 0.
            case 273 -> {
                // Id 3 is the Back button in the bottom-left corner. setDone is called without
                // writing a room into either screen.
                if (mods == 0 && keyCode == 3) {
                    super.setDone();
                } else if (mods == 0 && keyCode == 27) {
                    // Ids 27 to 37 are the untitled Buttons whose frames enclose the six pictures.
                    // The room number follows the picture, not the id order: 27 encloses Garage
                    // (0), 29 Hawg Pen (1), 31 Pit Stop (2), 33 Hard Times (4), 35 Beach House (5)
                    // and 37 Deep Pockets (3).
                    pickRoom(0);
                } else if (mods == 0 && keyCode == 29) {
                    pickRoom(1);
                } else if (mods == 0 && keyCode == 31) {
                    pickRoom(2);
                } else if (mods == 0 && keyCode == 33) {
                    pickRoom(4);
                } else if (mods == 0 && keyCode == 35) {
                    pickRoom(5);
                } else if (mods == 0 && keyCode == 37) {
                    pickRoom(3);
                } else if (mods == 0 && keyCode == 38) {
                    // Ids 38 to 46 are the padlocks. A click on one shows the locked message
                    // directly, without consulting any unlocked count or either screen.
                    showLockedMessage();
                } else if (mods == 0 && keyCode == 40) {
                    showLockedMessage();
                } else if (mods == 0 && keyCode == 42) {
                    showLockedMessage();
                } else if (mods == 0 && keyCode == 44) {
                    showLockedMessage();
                } else if (mods == 0 && keyCode == 46) {
                    showLockedMessage();
                } else {
                    // Any other id, or a padlock or room id arriving with modifier bits set, falls
                    // back to MenuScreen.
                    super.forwardToParent(eventKind, param1, param2);
                }
            }
            default -> super.forwardToParent(eventKind, param1, param2);
        }
    }

    /**
     * Attaches the root dialog and then 25 children in a fixed order, each only if every earlier
     * attach returned true. The result is the last attach result, so false means one widget failed
     * and everything after it was skipped. Child frames use the same 0 to 65536 span as the root
     * frame. One Rect and one palette array are rewritten before each child is attached.
     */
    public final boolean buildLayout(GlRenderer renderer) {
        // attachTo receives this same Rect every time, with all four sides rewritten before each
        // call.
        Rect tmpFrame = new Rect();
        int[] palette = new int[5];
        tmpFrame.left = 0;
        tmpFrame.right = 65536;
        tmpFrame.top = 0;
        tmpFrame.bottom = 65536;
        // The root is attached with a null parent and id 0, over the full span from 0 to 65536 on
        // both axes. Every later child passes this screen as its parent.
        boolean built = attachTo(renderer, null, tmpFrame, "Dialog", 0, 268435456, 0, 1, 0);
        if (built) {
            super.setAccentColor(-1);
            super.setBorderColor(-2894893);
            super.setTextColor(-16777216);
            // The root's five palette values differ from the set written for every child below.
            palette[0] = -1;
            palette[1] = -2039584;
            palette[2] = -2894893;
            palette[3] = -8421505;
            palette[4] = -12632257;
            super.setPalette(palette);
            // The root shows Map.tga. Every child frame below falls inside its 0 to 65536 span;
            // the farthest reaches are the Beach House label's right edge at 65344 and the Back
            // button's bottom at 65024.
            super.setImageByName("Map.tga", "ui", "res.xmf");
            setIconByName("-84215045151", "ui", "res.xmf");
            // Garage picture, id 4, in the upper-left column. It is 12544 wide (17856 minus 5312)
            // and 16726 tall; all six pictures share the 12544 width and are about 16725 tall.
            tmpFrame.left = 5312;
            tmpFrame.right = 17856;
            tmpFrame.top = 10410;
            tmpFrame.bottom = 27136;
            Widget newWidget0 = new ClickableButton();
            built = newWidget0.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 4, 0);
            if (built) {
                newWidget0.setAccentColor(-459528);
                newWidget0.setBorderColor(-3114856);
                newWidget0.setTextColor(-16777216);
                palette[0] = -459528;
                palette[1] = -2089984;
                palette[2] = -3114856;
                palette[3] = -8852232;
                palette[4] = -13048584;
                newWidget0.setPalette(palette);
                newWidget0.setImageByName("SelectGarage.tga", "ui", "res.xmf");
                newWidget0.setIconByName("Arial10", "ui", "res.xmf");
                // Hawg Pen picture, id 6, in the lower row under Garage, from 38485 to 55210 down.
                tmpFrame.left = 12416;
                tmpFrame.right = 24960;
                tmpFrame.top = 38485;
                tmpFrame.bottom = 55210;
                Widget newWidget1 = new ClickableButton();
                built = newWidget1.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 6, 0);
                if (built) {
                    newWidget1.setAccentColor(-459528);
                    newWidget1.setBorderColor(-3114856);
                    newWidget1.setTextColor(-16777216);
                    palette[0] = -459528;
                    palette[1] = -2089984;
                    palette[2] = -3114856;
                    palette[3] = -8852232;
                    palette[4] = -13048584;
                    newWidget1.setPalette(palette);
                    newWidget1.setImageByName("SelectHawgPen.tga", "ui", "res.xmf");
                    newWidget1.setIconByName("Arial10", "ui", "res.xmf");
                    // Pit Stop picture, id 8, in the upper middle, from 26176 to 38720 across.
                    tmpFrame.left = 26176;
                    tmpFrame.right = 38720;
                    tmpFrame.top = 8448;
                    tmpFrame.bottom = 25173;
                    Widget newWidget2 = new ClickableButton();
                    built = newWidget2.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 8, 0);
                    if (built) {
                        newWidget2.setAccentColor(-459528);
                        newWidget2.setBorderColor(-3114856);
                        newWidget2.setTextColor(-16777216);
                        palette[0] = -459528;
                        palette[1] = -2089984;
                        palette[2] = -3114856;
                        palette[3] = -8852232;
                        palette[4] = -13048584;
                        newWidget2.setPalette(palette);
                        newWidget2.setImageByName("SelectPitStop.tga", "ui", "res.xmf");
                        newWidget2.setIconByName("Arial10", "ui", "res.xmf");
                        // Deep Pockets picture, id 10, in the lower middle, under Pit Stop.
                        tmpFrame.left = 31424;
                        tmpFrame.right = 43968;
                        tmpFrame.top = 36437;
                        tmpFrame.bottom = 53162;
                        Widget newWidget3 = new ClickableButton();
                        built = newWidget3.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 10, 0);
                        if (built) {
                            newWidget3.setAccentColor(-459528);
                            newWidget3.setBorderColor(-3114856);
                            newWidget3.setTextColor(-16777216);
                            palette[0] = -459528;
                            palette[1] = -2089984;
                            palette[2] = -3114856;
                            palette[3] = -8852232;
                            palette[4] = -13048584;
                            newWidget3.setPalette(palette);
                            newWidget3.setImageByName("SelectDeepPockets.tga", "ui", "res.xmf");
                            newWidget3.setIconByName("Arial10", "ui", "res.xmf");
                            // Hard Times picture, id 12, in the upper-right column, from 49088 to
                            // 61632 across.
                            tmpFrame.left = 49088;
                            tmpFrame.right = 61632;
                            tmpFrame.top = 9642;
                            tmpFrame.bottom = 26368;
                            Widget newWidget4 = new ClickableButton();
                            built = newWidget4.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 12, 0);
                            if (built) {
                                newWidget4.setAccentColor(-459528);
                                newWidget4.setBorderColor(-3114856);
                                newWidget4.setTextColor(-16777216);
                                palette[0] = -459528;
                                palette[1] = -2089984;
                                palette[2] = -3114856;
                                palette[3] = -8852232;
                                palette[4] = -13048584;
                                newWidget4.setPalette(palette);
                                newWidget4.setImageByName("SelectHardTimes.tga", "ui", "res.xmf");
                                newWidget4.setIconByName("Arial10", "ui", "res.xmf");
                                // Beach House picture, id 14, in the lower right, completing the
                                // three columns of two rows.
                                tmpFrame.left = 50752;
                                tmpFrame.right = 63296;
                                tmpFrame.top = 39424;
                                tmpFrame.bottom = 56149;
                                Widget newWidget5 = new ClickableButton();
                                built = newWidget5.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 14, 0);
                                if (built) {
                                    newWidget5.setAccentColor(-459528);
                                    newWidget5.setBorderColor(-3114856);
                                    newWidget5.setTextColor(-16777216);
                                    palette[0] = -459528;
                                    palette[1] = -2089984;
                                    palette[2] = -3114856;
                                    palette[3] = -8852232;
                                    palette[4] = -13048584;
                                    newWidget5.setPalette(palette);
                                    newWidget5.setImageByName("SelectBeachHouse.tga", "ui", "res.xmf");
                                    newWidget5.setIconByName("Arial10", "ui", "res.xmf");
                                    // Labels start here, with ids 15 to 25. Each is 3328 tall
                                    // (33109 minus 29781) and sits just under its picture: the
                                    // Garage label's top at 29781 is below the picture's bottom at
                                    // 27136.
                                    tmpFrame.left = 4992;
                                    tmpFrame.right = 17664;
                                    tmpFrame.top = 29781;
                                    tmpFrame.bottom = 33109;
                                    Widget newWidget6 = new TextPanel();
                                    built = newWidget6.attachTo(renderer, this, tmpFrame, "Garage", 1, 268435969, 2097184, 15, 0);
                                    if (built) {
                                        newWidget6.setAccentColor(-1);
                                        newWidget6.setBorderColor(-3114856);
                                        newWidget6.setTextColor(-16777216);
                                        palette[0] = -459528;
                                        palette[1] = -2089984;
                                        palette[2] = -3114856;
                                        palette[3] = -8852232;
                                        palette[4] = -13048584;
                                        newWidget6.setPalette(palette);
                                        newWidget6.setIconByName("Trajan Pro20", "ui", "res.xmf");
                                        // Pit Stop label, id 17, under the Pit Stop picture, which
                                        // ends at 25173.
                                        tmpFrame.left = 25920;
                                        tmpFrame.right = 38592;
                                        tmpFrame.top = 27392;
                                        tmpFrame.bottom = 30720;
                                        Widget newWidget7 = new TextPanel();
                                        built = newWidget7.attachTo(renderer, this, tmpFrame, "Pit Stop", 1, 268435969, 2097184, 17, 0);
                                        if (built) {
                                            newWidget7.setAccentColor(-1);
                                            newWidget7.setBorderColor(-3114856);
                                            newWidget7.setTextColor(-16777216);
                                            palette[0] = -459528;
                                            palette[1] = -2089984;
                                            palette[2] = -3114856;
                                            palette[3] = -8852232;
                                            palette[4] = -13048584;
                                            newWidget7.setPalette(palette);
                                            newWidget7.setIconByName("Trajan Pro20", "ui", "res.xmf");
                                            // Hawg Pen label, id 19, near the bottom of the span,
                                            // under a picture that ends at 55210.
                                            tmpFrame.left = 11776;
                                            tmpFrame.right = 24448;
                                            tmpFrame.top = 58026;
                                            tmpFrame.bottom = 61354;
                                            Widget newWidget8 = new TextPanel();
                                            built = newWidget8.attachTo(renderer, this, tmpFrame, "Hawg Pen", 1, 268435969, 2097184, 19, 0);
                                            if (built) {
                                                newWidget8.setAccentColor(-1);
                                                newWidget8.setBorderColor(-3114856);
                                                newWidget8.setTextColor(-16777216);
                                                palette[0] = -459528;
                                                palette[1] = -2089984;
                                                palette[2] = -3114856;
                                                palette[3] = -8852232;
                                                palette[4] = -13048584;
                                                newWidget8.setPalette(palette);
                                                newWidget8.setIconByName("Trajan Pro20", "ui", "res.xmf");
                                                // Deep Pockets label, id 21, under a picture that
                                                // ends at 53162.
                                                tmpFrame.left = 30080;
                                                tmpFrame.right = 45440;
                                                tmpFrame.top = 55722;
                                                tmpFrame.bottom = 59050;
                                                Widget newWidget9 = new TextPanel();
                                                built = newWidget9.attachTo(renderer, this, tmpFrame, "Deep Pockets", 1, 268435969, 2097184, 21, 0);
                                                if (built) {
                                                    newWidget9.setAccentColor(-1);
                                                    newWidget9.setBorderColor(-3114856);
                                                    newWidget9.setTextColor(-16777216);
                                                    palette[0] = -459528;
                                                    palette[1] = -2089984;
                                                    palette[2] = -3114856;
                                                    palette[3] = -8852232;
                                                    palette[4] = -13048584;
                                                    newWidget9.setPalette(palette);
                                                    newWidget9.setIconByName("Trajan Pro20", "ui", "res.xmf");
                                                    // Hard Times label, id 23, under a picture that ends
                                                    // at 26368.
                                                    tmpFrame.left = 48640;
                                                    tmpFrame.right = 62976;
                                                    tmpFrame.top = 28842;
                                                    tmpFrame.bottom = 32170;
                                                    Widget newWidget10 = new TextPanel();
                                                    built = newWidget10.attachTo(renderer, this, tmpFrame, "Hard Times", 1, 268435969, 2097184, 23, 0);
                                                    if (built) {
                                                        newWidget10.setAccentColor(-1);
                                                        newWidget10.setBorderColor(-3114856);
                                                        newWidget10.setTextColor(-16777216);
                                                        palette[0] = -459528;
                                                        palette[1] = -2089984;
                                                        palette[2] = -3114856;
                                                        palette[3] = -8852232;
                                                        palette[4] = -13048584;
                                                        newWidget10.setPalette(palette);
                                                        newWidget10.setIconByName("Trajan Pro20", "ui", "res.xmf");
                                                        // Beach House label, id 25, the last label. Its
                                                        // right edge at 65344 reaches farther across than
                                                        // any other child.
                                                        tmpFrame.left = 48896;
                                                        tmpFrame.right = 65344;
                                                        tmpFrame.top = 58368;
                                                        tmpFrame.bottom = 61696;
                                                        Widget newWidget11 = new TextPanel();
                                                        built = newWidget11.attachTo(renderer, this, tmpFrame, "Beach House", 1, 268435969, 2097184, 25, 0);
                                                        if (built) {
                                                            newWidget11.setAccentColor(-1);
                                                            newWidget11.setBorderColor(-3114856);
                                                            newWidget11.setTextColor(-16777216);
                                                            palette[0] = -459528;
                                                            palette[1] = -2089984;
                                                            palette[2] = -3114856;
                                                            palette[3] = -8852232;
                                                            palette[4] = -13048584;
                                                            newWidget11.setPalette(palette);
                                                            newWidget11.setIconByName("Trajan Pro20", "ui", "res.xmf");
                                                            // Hit-area Buttons start here, with empty text and
                                                            // ids 27 to 37. Each frame encloses one picture and
                                                            // overlaps its label. This one spans 3840 to 19520
                                                            // across and 8789 to 34645 down, around the Garage
                                                            // picture (5312 to 17856, 10410 to 27136) and its
                                                            // label, so forwardToParent maps id 27 to room 0.
                                                            tmpFrame.left = 3840;
                                                            tmpFrame.right = 19520;
                                                            tmpFrame.top = 8789;
                                                            tmpFrame.bottom = 34645;
                                                            Widget newWidget12 = new Button();
                                                            built = newWidget12.attachTo(renderer, this, tmpFrame, "", 5, 268537600, 32, 27, 0);
                                                            if (built) {
                                                                newWidget12.setAccentColor(-459528);
                                                                newWidget12.setBorderColor(-3114856);
                                                                newWidget12.setTextColor(-16777216);
                                                                palette[0] = -459528;
                                                                palette[1] = -2089984;
                                                                palette[2] = -3114856;
                                                                palette[3] = -8852232;
                                                                palette[4] = -13048584;
                                                                newWidget12.setPalette(palette);
                                                                newWidget12.setIconByName("Arial10", "ui", "res.xmf");
                                                                // Id 29 spans 10944 to 26176 across and 37290 to
                                                                // 62464 down, around the Hawg Pen picture and label,
                                                                // so it picks room 1.
                                                                tmpFrame.left = 10944;
                                                                tmpFrame.right = 26176;
                                                                tmpFrame.top = 37290;
                                                                tmpFrame.bottom = 62464;
                                                                Widget newWidget13 = new Button();
                                                                built = newWidget13.attachTo(renderer, this, tmpFrame, "", 5, 268537600, 32, 29, 0);
                                                                if (built) {
                                                                    newWidget13.setAccentColor(-459528);
                                                                    newWidget13.setBorderColor(-3114856);
                                                                    newWidget13.setTextColor(-16777216);
                                                                    palette[0] = -459528;
                                                                    palette[1] = -2089984;
                                                                    palette[2] = -3114856;
                                                                    palette[3] = -8852232;
                                                                    palette[4] = -13048584;
                                                                    newWidget13.setPalette(palette);
                                                                    newWidget13.setIconByName("Arial10", "ui", "res.xmf");
                                                                    // Id 31 spans 24704 to 40128 across and 6570 to
                                                                    // 31914 down, around the Pit Stop picture, so it
                                                                    // picks room 2.
                                                                    tmpFrame.left = 24704;
                                                                    tmpFrame.right = 40128;
                                                                    tmpFrame.top = 6570;
                                                                    tmpFrame.bottom = 31914;
                                                                    Widget newWidget14 = new Button();
                                                                    built = newWidget14.attachTo(renderer, this, tmpFrame, "", 5, 268537600, 32, 31, 0);
                                                                    if (built) {
                                                                        newWidget14.setAccentColor(-459528);
                                                                        newWidget14.setBorderColor(-3114856);
                                                                        newWidget14.setTextColor(-16777216);
                                                                        palette[0] = -459528;
                                                                        palette[1] = -2089984;
                                                                        palette[2] = -3114856;
                                                                        palette[3] = -8852232;
                                                                        palette[4] = -13048584;
                                                                        newWidget14.setPalette(palette);
                                                                        newWidget14.setIconByName("Arial10", "ui", "res.xmf");
                                                                        // Id 33 encloses the Hard Times picture in the upper
                                                                        // right, not Deep Pockets, so forwardToParent maps
                                                                        // it to room 4; id order and room order differ from
                                                                        // here on.
                                                                        tmpFrame.left = 47616;
                                                                        tmpFrame.right = 63296;
                                                                        tmpFrame.top = 8192;
                                                                        tmpFrame.bottom = 31146;
                                                                        Widget newWidget15 = new Button();
                                                                        built = newWidget15.attachTo(renderer, this, tmpFrame, "", 5, 268537600, 32, 33, 0);
                                                                        if (built) {
                                                                            newWidget15.setAccentColor(-459528);
                                                                            newWidget15.setBorderColor(-3114856);
                                                                            newWidget15.setTextColor(-16777216);
                                                                            palette[0] = -459528;
                                                                            palette[1] = -2089984;
                                                                            palette[2] = -3114856;
                                                                            palette[3] = -8852232;
                                                                            palette[4] = -13048584;
                                                                            newWidget15.setPalette(palette);
                                                                            newWidget15.setIconByName("Arial10", "ui", "res.xmf");
                                                                            // Id 35 spans 49024 to 64448 across and 37973 to
                                                                            // 63232 down, around Beach House, so it picks room
                                                                            // 5.
                                                                            tmpFrame.left = 49024;
                                                                            tmpFrame.right = 64448;
                                                                            tmpFrame.top = 37973;
                                                                            tmpFrame.bottom = 63232;
                                                                            Widget newWidget16 = new Button();
                                                                            built = newWidget16.attachTo(renderer, this, tmpFrame, "", 5, 268537600, 32, 35, 0);
                                                                            if (built) {
                                                                                newWidget16.setAccentColor(-459528);
                                                                                newWidget16.setBorderColor(-3114856);
                                                                                newWidget16.setTextColor(-16777216);
                                                                                palette[0] = -459528;
                                                                                palette[1] = -2089984;
                                                                                palette[2] = -3114856;
                                                                                palette[3] = -8852232;
                                                                                palette[4] = -13048584;
                                                                                newWidget16.setPalette(palette);
                                                                                newWidget16.setIconByName("Arial14", "ui", "res.xmf");
                                                                                // Id 37 spans 30144 to 45568 across and 35242 to
                                                                                // 60672 down, around Deep Pockets, so it picks room
                                                                                // 3.
                                                                                tmpFrame.left = 30144;
                                                                                tmpFrame.right = 45568;
                                                                                tmpFrame.top = 35242;
                                                                                tmpFrame.bottom = 60672;
                                                                                Widget newWidget17 = new Button();
                                                                                built = newWidget17.attachTo(renderer, this, tmpFrame, "", 5, 268537600, 32, 37, 0);
                                                                                if (built) {
                                                                                    newWidget17.setAccentColor(-459528);
                                                                                    newWidget17.setBorderColor(-3114856);
                                                                                    newWidget17.setTextColor(-16777216);
                                                                                    palette[0] = -459528;
                                                                                    palette[1] = -2089984;
                                                                                    palette[2] = -3114856;
                                                                                    palette[3] = -8852232;
                                                                                    palette[4] = -13048584;
                                                                                    newWidget17.setPalette(palette);
                                                                                    newWidget17.setIconByName("Arial10", "ui", "res.xmf");
                                                                                    // Padlocks start here, with ids 38 to 46. Each is
                                                                                    // 8832 wide by 13568 tall and lies inside one
                                                                                    // picture frame. This one, at 27712 to 36544 across,
                                                                                    // sits within Pit Stop (26176 to 38720), so
                                                                                    // lockIcon1 covers room 2.
                                                                                    tmpFrame.left = 27712;
                                                                                    tmpFrame.right = 36544;
                                                                                    tmpFrame.top = 9728;
                                                                                    tmpFrame.bottom = 23296;
                                                                                    Widget newWidget18 = new ClickableButton();
                                                                                    built = newWidget18.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 38, 0);
                                                                                    if (built) {
                                                                                        newWidget18.setAccentColor(-459528);
                                                                                        newWidget18.setBorderColor(-3114856);
                                                                                        newWidget18.setTextColor(-16777216);
                                                                                        palette[0] = -459528;
                                                                                        palette[1] = -2089984;
                                                                                        palette[2] = -3114856;
                                                                                        palette[3] = -8852232;
                                                                                        palette[4] = -13048584;
                                                                                        newWidget18.setPalette(palette);
                                                                                        newWidget18.setImageByName("Padlock.tga", "ui", "res.xmf");
                                                                                        newWidget18.setIconByName("Arial10", "ui", "res.xmf");
                                                                                        // Id 40 lies within the Hawg Pen picture (12416 to
                                                                                        // 24960, 38485 to 55210); as lockIcon2 it covers
                                                                                        // room 1 and is the first padlock the refresh
                                                                                        // clears.
                                                                                        tmpFrame.left = 13632;
                                                                                        tmpFrame.right = 22464;
                                                                                        tmpFrame.top = 40021;
                                                                                        tmpFrame.bottom = 53589;
                                                                                        Widget newWidget19 = new ClickableButton();
                                                                                        built = newWidget19.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 40, 0);
                                                                                        if (built) {
                                                                                            newWidget19.setAccentColor(-459528);
                                                                                            newWidget19.setBorderColor(-3114856);
                                                                                            newWidget19.setTextColor(-16777216);
                                                                                            palette[0] = -459528;
                                                                                            palette[1] = -2089984;
                                                                                            palette[2] = -3114856;
                                                                                            palette[3] = -8852232;
                                                                                            palette[4] = -13048584;
                                                                                            newWidget19.setPalette(palette);
                                                                                            newWidget19.setImageByName("Padlock.tga", "ui", "res.xmf");
                                                                                            newWidget19.setIconByName("Arial10", "ui", "res.xmf");
                                                                                            // Id 42 lies within the Deep Pockets picture (31424
                                                                                            // to 43968 across) and becomes lockIcon3 for room 3.
                                                                                            tmpFrame.left = 33152;
                                                                                            tmpFrame.right = 41984;
                                                                                            tmpFrame.top = 38058;
                                                                                            tmpFrame.bottom = 51626;
                                                                                            Widget newWidget20 = new ClickableButton();
                                                                                            built = newWidget20.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 42, 0);
                                                                                            if (built) {
                                                                                                newWidget20.setAccentColor(-459528);
                                                                                                newWidget20.setBorderColor(-3114856);
                                                                                                newWidget20.setTextColor(-16777216);
                                                                                                palette[0] = -459528;
                                                                                                palette[1] = -2089984;
                                                                                                palette[2] = -3114856;
                                                                                                palette[3] = -8852232;
                                                                                                palette[4] = -13048584;
                                                                                                newWidget20.setPalette(palette);
                                                                                                newWidget20.setImageByName("Padlock.tga", "ui", "res.xmf");
                                                                                                newWidget20.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                // Id 44 lies within the Hard Times picture (49088 to
                                                                                                // 61632, 9642 to 26368) and becomes lockIcon4 for
                                                                                                // room 4.
                                                                                                tmpFrame.left = 51328;
                                                                                                tmpFrame.right = 60160;
                                                                                                tmpFrame.top = 10837;
                                                                                                tmpFrame.bottom = 24405;
                                                                                                Widget newWidget21 = new ClickableButton();
                                                                                                built = newWidget21.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 44, 0);
                                                                                                if (built) {
                                                                                                    newWidget21.setAccentColor(-459528);
                                                                                                    newWidget21.setBorderColor(-3114856);
                                                                                                    newWidget21.setTextColor(-16777216);
                                                                                                    palette[0] = -459528;
                                                                                                    palette[1] = -2089984;
                                                                                                    palette[2] = -3114856;
                                                                                                    palette[3] = -8852232;
                                                                                                    palette[4] = -13048584;
                                                                                                    newWidget21.setPalette(palette);
                                                                                                    newWidget21.setImageByName("Padlock.tga", "ui", "res.xmf");
                                                                                                    newWidget21.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                    // Id 46 lies within the Beach House picture (50752
                                                                                                    // to 63296, 39424 to 56149) and becomes lockIcon5
                                                                                                    // for room 5, cleared only when the count reaches 5.
                                                                                                    tmpFrame.left = 52672;
                                                                                                    tmpFrame.right = 61504;
                                                                                                    tmpFrame.top = 40960;
                                                                                                    tmpFrame.bottom = 54528;
                                                                                                    Widget newWidget22 = new ClickableButton();
                                                                                                    built = newWidget22.attachTo(renderer, this, tmpFrame, "Test Picture", 3, 268435456, 0, 46, 0);
                                                                                                    if (built) {
                                                                                                        newWidget22.setAccentColor(-459528);
                                                                                                        newWidget22.setBorderColor(-3114856);
                                                                                                        newWidget22.setTextColor(-16777216);
                                                                                                        palette[0] = -459528;
                                                                                                        palette[1] = -2089984;
                                                                                                        palette[2] = -3114856;
                                                                                                        palette[3] = -8852232;
                                                                                                        palette[4] = -13048584;
                                                                                                        newWidget22.setPalette(palette);
                                                                                                        newWidget22.setImageByName("Padlock.tga", "ui", "res.xmf");
                                                                                                        newWidget22.setIconByName("Arial10", "ui", "res.xmf");
                                                                                                        // Back button, id 3, in the bottom-left corner from
                                                                                                        // 320 to 9024 across and 57770 to 65024 down. It is
                                                                                                        // the only Button given text, and its id is the one
                                                                                                        // forwardToParent answers with setDone.
                                                                                                        tmpFrame.left = 320;
                                                                                                        tmpFrame.right = 9024;
                                                                                                        tmpFrame.top = 57770;
                                                                                                        tmpFrame.bottom = 65024;
                                                                                                        Widget newWidget23 = new Button();
                                                                                                        built = newWidget23.attachTo(renderer, this, tmpFrame, "Back", 5, 268537744, 32, 3, 0);
                                                                                                        if (built) {
                                                                                                            newWidget23.setAccentColor(-459528);
                                                                                                            newWidget23.setBorderColor(-3114856);
                                                                                                            newWidget23.setTextColor(-16777216);
                                                                                                            palette[0] = -459528;
                                                                                                            palette[1] = -2089984;
                                                                                                            palette[2] = -3114856;
                                                                                                            palette[3] = -8852232;
                                                                                                            palette[4] = -13048584;
                                                                                                            newWidget23.setPalette(palette);
                                                                                                            newWidget23.setImageByName("ClearButton.tga", "ui", "res.xmf");
                                                                                                            newWidget23.setIconByName("Trajan Pro24", "ui", "res.xmf");
                                                                                                            // Title panel along the top strip, from 682 to 6997
                                                                                                            // down. It gets id 0, the same id as the root, and
                                                                                                            // nothing looks it up.
                                                                                                            tmpFrame.left = 1024;
                                                                                                            tmpFrame.right = 37312;
                                                                                                            tmpFrame.top = 682;
                                                                                                            tmpFrame.bottom = 6997;
                                                                                                            Widget newWidget24 = new TextPanel();
                                                                                                            built = newWidget24.attachTo(renderer, this, tmpFrame, "Select Location", 1, 268435968, 32, 0, 0);
                                                                                                            if (built) {
                                                                                                                newWidget24.setAccentColor(-459528);
                                                                                                                newWidget24.setBorderColor(-12031912);
                                                                                                                newWidget24.setTextColor(-16777216);
                                                                                                                palette[0] = -459528;
                                                                                                                palette[1] = -2089984;
                                                                                                                palette[2] = -3114856;
                                                                                                                palette[3] = -8852232;
                                                                                                                palette[4] = -13048584;
                                                                                                                newWidget24.setPalette(palette);
                                                                                                                newWidget24.setIconByName("Trajan Pro40", "ui", "res.xmf");
                                                                                                                // The fields are assigned only here, after all 25
                                                                                                                // attaches succeed; if any attach fails they keep
                                                                                                                // whatever they held before. Each cast relies on
                                                                                                                // that id having been attached above with the
                                                                                                                // matching class.
                                                                                                                garageImage = (ClickableButton) findChildById(4);
                                                                                                                hawgPenImage = (ClickableButton) findChildById(6);
                                                                                                                pitStopImage = (ClickableButton) findChildById(8);
                                                                                                                deepPocketsImage = (ClickableButton) findChildById(10);
                                                                                                                hardTimesImage = (ClickableButton) findChildById(12);
                                                                                                                beachHouseImage = (ClickableButton) findChildById(14);
                                                                                                                garageLabel = (TextPanel) findChildById(15);
                                                                                                                pitStopLabel = (TextPanel) findChildById(17);
                                                                                                                hawgPenLabel = (TextPanel) findChildById(19);
                                                                                                                deepPocketsLabel = (TextPanel) findChildById(21);
                                                                                                                hardTimesLabel = (TextPanel) findChildById(23);
                                                                                                                beachHouseLabel = (TextPanel) findChildById(25);
                                                                                                                lockIcon1 = (ClickableButton) findChildById(38);
                                                                                                                lockIcon2 = (ClickableButton) findChildById(40);
                                                                                                                lockIcon3 = (ClickableButton) findChildById(42);
                                                                                                                lockIcon4 = (ClickableButton) findChildById(44);
                                                                                                                lockIcon5 = (ClickableButton) findChildById(46);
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
        // true only when the root and all 25 children attached and the field lookups above ran.
        return built;
    }
}
