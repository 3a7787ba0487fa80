/*
 * A fixed stack of up to eight MenuScreens that delivers events to the top screen, pops finished
 * ones and paints what is visible. push sets up a screen and picks its first focused child.
 * dispatch hands one event to the top, then pops each screen whose state asks for it and tells the
 * screen below with message 793. Popped screens wait in retired until clearRetired deactivates
 * them, which dispatch does at its end, after the handler has returned.
 */
package app.menu;

import app.render.data.Rect;

public final class ScreenStack extends Widget {
    int[] minSizes;
    int[] maxSizes;
    /**
     * Popped screens awaiting deactivate. It holds up to 8 between clears.
     */
    MenuScreen[] retired;
    /**
     * Ordered bottom to top. A ninth push throws ArrayIndexOutOfBoundsException.
     */
    MenuScreen[] screens;
    int screenCount;
    /**
     * Equals screenCount - 1, or -1 when the stack is empty.
     */
    int topIndex;
    int pendingCount;
    int spare2;
    int eventCount;
    int cursorX;
    int cursorY;
    int retiredCount;

    public ScreenStack() {
        this.minSizes = new int[2];
        this.maxSizes = new int[2];
        this.retired = new MenuScreen[8];
        this.screens = new MenuScreen[8];
        this.screenCount = 0;
        this.topIndex = -1;
        this.pendingCount = 0;
        this.spare2 = 0;
        this.eventCount = 0;
        this.maxSizes[0] = 400;
        this.maxSizes[1] = 250;
        this.minSizes[0] = 400;
        this.minSizes[1] = 2000;
        this.cursorX = 0;
        this.cursorY = 0;
        this.retiredCount = 0;
    }

    /**
     * Retires the top screen and returns the new top after calling its reset and
     * updateBounds(true). If the stack becomes empty, the removed screen itself is returned; null
     * comes only from an already empty stack. Example: [A, B] returns A, then A again, then null.
     */
    public final MenuScreen pop() {
        if (this.topIndex == -1) {
            return null;
        } else {
            MenuScreen popped = this.screens[this.topIndex];
            this.retired[this.retiredCount++] = popped;
            this.screens[this.topIndex] = null;
            --this.topIndex;
            --this.screenCount;
            if (this.topIndex != -1) {
                popped = this.screens[this.topIndex];
                popped.reset();
                popped.updateBounds(true);
            }

            return popped;
        }
    }

    /**
     * event holds type, param1, param2 and time in slots 0 to 3. firstEventTime takes it only while
     * it is still zero. After delivery, screens keep being popped while the top one has state 1, 2
     * or 10.
     */
    public final int dispatch(int[] event) {
        if (this.topIndex == -1) {
            this.clearRetired();
            return this.topIndex;
        } else {
            if (this.screens[this.topIndex].firstEventTime == 0) {
                this.screens[this.topIndex].firstEventTime = event[3];
            }

            this.screens[this.topIndex].eventTime = event[3];
            this.mode = event[3];
            if (event[0] != 275) {
                this.screens[this.topIndex].forwardToParent(event[0], event[1], event[2]);

                boolean repeat;
                do {
                    repeat = false;
                    if (this.topIndex != -1) {
                        switch (this.screens[this.topIndex].state) {
                        case 1:
                        case 2:
                        case 10:
                            MenuScreen target;
                            boolean doForward = false;
                            int targetIdx = 0;
                            int targetParam1 = 0;
                            int targetParam2 = 0;
                            // With a screen below, the message is built before popping: param1 is
                            // level << 16 | the lower screen's commandId, and param2 is the state.
                            // Example: level 3, commandId 7 and state 2 give 196615 and 2. A lone
                            // finished screen is popped with no message, and the loop stops.
                            if (this.topIndex > 0) {
                                repeat = true;
                                targetIdx = this.topIndex - 1;
                                targetParam1 = this.screens[this.topIndex].level << 16 | this.screens[targetIdx].commandId;
                                targetParam2 = this.screens[this.topIndex].state;
                            }

                            target = this.pop();
                            if (repeat) {
                                target = this.screens[targetIdx];
                                // The receiving screen may set its own state, so the loop checks
                                // again and can unwind several screens.
                                target.forwardToParent(793, targetParam1, targetParam2);
                                repeat = true;
                            }
                        }
                    }
                } while (repeat);
            }

            this.clearRetired();
            return this.topIndex;
        }
    }

    /**
     * Resets the screen and sends it message 272 with its userData, whose handler may set
     * hoveredChild. If none is set, focuses the first child with extraFlags 1048576, or else the
     * first with both the 65536 and 268435456 style bits.
     */
    public final void push(MenuScreen screen) {
        screen.stack = this;
        this.screens[this.screenCount] = screen;
        screen.level = 0;
        this.topIndex = this.screenCount;
        ++this.screenCount;
        screen.updateBounds(false);
        screen.active = true;
        screen.state = 0;
        screen.hoveredChild = null;
        screen.forwardToParent(272, 0, screen.userData);
        screen.updateBounds(false);
        int i;
        if (screen.hoveredChild == null) {
            for (i = 0; i < screen.childCount; ++i) {
                if ((screen.children[i].extraFlags & 1048576) != 0) {
                    screen.hoveredChild = screen.children[i];
                    screen.hoveredChild.dismiss(null);
                    screen.hoveredChild.closing = true;
                    break;
                }
            }

            if (screen.hoveredChild == null) {
                for (i = 0; i < screen.childCount; ++i) {
                    if ((screen.children[i].styleFlags & 65536) != 0 && (screen.children[i].styleFlags & 268435456) != 0) {
                        screen.hoveredChild = screen.children[i];
                        screen.hoveredChild.dismiss(null);
                        screen.hoveredChild.closing = true;
                        break;
                    }
                }
            }
        }
    }

    public final void popAll() {
        while (this.pop() != null) {
            ;
        }

    }

    /**
     * Deactivates and drops each retired screen. System.gc is requested only when at least one was
     * cleared.
     */
    public final void clearRetired() {
        if (this.retiredCount > 0) {
            for (int i = 0; i < this.retiredCount; ++i) {
                this.retired[i].deactivate();
                this.retired[i] = null;
            }

            this.retiredCount = 0;
            System.gc();
        }
    }

    public final int paintScreens() {
        if (this.topIndex != -1) {
            // When the top screen's styleFlags has its sign bit set, the screen below is painted
            // over its whole area first. The full canvas is then filled with colour 0 before the
            // top screen is painted.
            if ((this.screens[this.topIndex].styleFlags & Integer.MIN_VALUE) != 0) {
                if (this.topIndex > 0) {
                    this.screens[this.topIndex - 1].damage.bounds.copyFrom(this.screens[this.topIndex - 1].area);
                    this.screens[this.topIndex - 1].damage.visible = false;
                    this.screens[this.topIndex - 1].paint(this.screens[this.topIndex - 1].damage);
                }

                Rect rect = new Rect();
                rect.left = 0;
                rect.right = this.screens[this.topIndex].canvas.screenWidth;
                rect.top = 0;
                rect.bottom = this.screens[this.topIndex].canvas.screenHeight;
                this.screens[this.topIndex].canvas.fillRect(rect, 0);
            }

            this.screens[this.topIndex].damage.bounds.copyFrom(this.screens[this.topIndex].area);
            this.screens[this.topIndex].damage.visible = false;
            this.screens[this.topIndex].paint(this.screens[this.topIndex].damage);
        }

        return 0;
    }
}
