/*
 * A screen widget held by ScreenStack that routes incoming messages. Key messages go to a
 * capturing widget, a shortcut button, the hovered child, or focus movement along the children's
 * focus links. Pointer messages go to the dispatch methods. hoveredChild is the focused child, and
 * moveFocus changes it. The stack checks state after each event it delivers, and setPending or
 * setDone make it pop this screen.
 */
package app.menu;

public class MenuScreen extends Widget {
    /**
     * Goes into the upper 16 bits of the param1 the stack sends to the screen below when this one
     * is popped. push resets it to 0.
     */
    int level;
    /**
     * 0 after push. Values 1, 2 and 10 make the stack pop this screen after the current event.
     */
    int state;
    public ScreenStack stack;
    /**
     * Time of the first event delivered while this screen is on top, set once by ScreenStack.
     */
    int firstEventTime;
    // The time of the last event ScreenStack delivered, Pager's clock; Widget's own mode stays the
    // layout mode that centring reads.
    int eventTime;
    public String label = " ";
    public String subtitle = " ";
    public int offsetX = 0;
    public int offsetY = 0;
    boolean active = false;

    /**
     * Optional shortcuts: key 13 refreshes okButton, 66 cancelButton and 65 actionButton. Keys 38,
     * 40, 37 and 39 refresh the up, down, left and right buttons instead of moving focus.
     */
    Widget okButton = null;
    Widget cancelButton = null;
    Widget actionButton = null;
    Widget upButton = null;
    Widget downButton = null;
    Widget leftButton = null;
    Widget rightButton = null;
    /**
     * Lets moveFocus stop at a linked neighbour that lacks the 268435456 style bit.
     */
    boolean wrap = false;

    /**
     * Follows one focus link chain to the first neighbour with the 268435456 bit, or the first
     * neighbour at all when wrap is set. Direction 3 follows nextFocus and 4 follows prevFocus.
     * The new child gets dismiss with the old one and is marked closing. If the chain ends,
     * message 257 with the key code goes to this class's handler, which has no case for it. Links
     * must not loop through ineligible widgets, or the walk never ends.
     */
    private void moveFocus(int direction) {
        Widget start = this.hoveredChild;
        Widget cursor = this.hoveredChild;

        if (this.hoveredChild != null) {
            switch (direction) {
            case 1: // UP
                while (cursor.upFocus != null) {
                    if ((cursor.upFocus.styleFlags & 268435456) != 0 || this.wrap) {
                        this.hoveredChild = cursor.upFocus;
                        this.hoveredChild.dismiss(start);
                        this.hoveredChild.closing = true;
                        return;
                    }

                    cursor = cursor.upFocus;
                }

                this.forwardToParent(257, 0, 38);
                return;
            case 2: // DOWN
                while (cursor.downFocus != null) {
                    if ((cursor.downFocus.styleFlags & 268435456) != 0 || this.wrap) {
                        this.hoveredChild = cursor.downFocus;
                        this.hoveredChild.dismiss(start);
                        this.hoveredChild.closing = true;
                        return;
                    }

                    cursor = cursor.downFocus;
                }

                this.forwardToParent(257, 0, 40);
                return;
            case 3: // LEFT
                while (cursor.nextFocus != null) {
                    if ((cursor.nextFocus.styleFlags & 268435456) != 0 || this.wrap) {
                        this.hoveredChild = cursor.nextFocus;
                        this.hoveredChild.dismiss(start);
                        this.hoveredChild.closing = true;
                        return;
                    }

                    cursor = cursor.nextFocus;
                }

                this.forwardToParent(257, 0, 37);
                return;
            case 4: // RIGHT
                while (cursor.prevFocus != null) {
                    if ((cursor.prevFocus.styleFlags & 268435456) != 0 || this.wrap) {
                        this.hoveredChild = cursor.prevFocus;
                        this.hoveredChild.dismiss(start);
                        this.hoveredChild.closing = true;
                        return;
                    }

                    cursor = cursor.prevFocus;
                }

                this.forwardToParent(257, 0, 39);
            }
        }
    }

    /**
     * Linear search by commandId that returns the first match, or null.
     */
    public final Widget findChildById(int id) {
        int i = 0;

        while (true) {
            if (i >= this.childCount) {
                return null;
            }

            if (this.children[i].commandId == id) {
                return this.children[i];
            }

            ++i;
        }
    }

    @Override
    public void forwardToParent(int messageType, int param, int extra) {
        switch (messageType) {
        // Reports damage, then repaints through this screen's own damage layer.
        case 15:
            this.updateBounds(false);
            this.paint(this.damage);
            break;
        case 256:
            // While a widget holds capture, it gets every key except 13, which still refreshes
            // okButton when one is set.
            if (this.captureOwner != null) {
                if (param == 13 && this.okButton != null) {
                    this.okButton.refresh();
                } else {
                    this.captureOwner.forwardToParent(messageType, param, extra);
                }
            } else {
                switch (param) {
                case 13:
                    if (this.okButton != null) {
                        this.okButton.refresh();
                    }
                    break;
                case 37:
                    if (this.leftButton != null) {
                        this.leftButton.refresh();
                    } else if (this.hoveredChild != null && (this.hoveredChild.extraFlags & 65536) != 0 && this.hoveredChild.nextFocus == null) {
                        this.hoveredChild.forwardToParent(messageType, param, extra);
                    } else {
                        this.moveFocus(3);
                    }
                    break;
                case 38:
                    if (this.upButton != null) {
                        this.upButton.refresh();
                    } else if (this.hoveredChild != null && (this.hoveredChild.extraFlags & 65536) != 0 && this.hoveredChild.upFocus == null) {
                        this.hoveredChild.forwardToParent(messageType, param, extra);
                    } else {
                        this.moveFocus(1);
                    }
                    break;
                case 39:
                    if (this.rightButton != null) {
                        this.rightButton.refresh();
                    } else if (this.hoveredChild != null && (this.hoveredChild.extraFlags & 65536) != 0 && this.hoveredChild.prevFocus == null) {
                        this.hoveredChild.forwardToParent(messageType, param, extra);
                    } else {
                        this.moveFocus(4);
                    }
                    break;
                case 40:
                    if (this.downButton != null) {
                        this.downButton.refresh();
                    } else if (this.hoveredChild != null && (this.hoveredChild.extraFlags & 65536) != 0 && this.hoveredChild.downFocus == null) {
                        this.hoveredChild.forwardToParent(messageType, param, extra);
                    } else {
                        this.moveFocus(2);
                    }
                    break;
                case 65:
                    if (this.actionButton != null) {
                        this.actionButton.refresh();
                    } else if (this.hoveredChild != null) {
                        // A child with extraFlags 65536 handles key 65 itself. Any other hovered
                        // child is refreshed as if clicked.
                        if ((this.hoveredChild.extraFlags & 65536) != 0) {
                            this.hoveredChild.forwardToParent(messageType, param, extra);
                        } else {
                            this.hoveredChild.refresh();
                        }
                    }
                    break;
                case 66:
                    // Key 66 acts only when a cancelButton exists: the hovered child is restored
                    // first, then the button is refreshed.
                    if (this.cancelButton != null) {
                        if (this.hoveredChild != null) {
                            this.hoveredChild.restore();
                        }

                        this.cancelButton.refresh();
                    }
                default:
                }
            }
            break;
        case 275:
            // ScreenStack.dispatch does not pass type 275 on, so it arrives here only from other
            // callers.
            if (this.captureOwner != null) {
                this.captureOwner.forwardToParent(messageType, param, extra);
            }
            break;
        // ClickableButton and ListMenu read the second argument as the packed point.
        case 512:
            this.dispatchMove(param, extra);
            break;
        case 513:
            this.dispatchPress(param, extra);
            break;
        case 514:
            this.dispatchRelease(param, extra);
            break;
        default:
        }

    }

    /**
     * Called by ScreenStack.pop on the screen that becomes top. Empty here.
     */
    public void reset() {
    }

    /**
     * Called by ScreenStack.clearRetired on each popped screen.
     */
    public boolean deactivate() {
        this.active = false;
        super.release();
        return true;
    }

    /**
     * State 1 or 2 makes the stack pop this screen and send 793 to the screen below, with this
     * state in extra.
     */
    public final void setPending() {
        this.state = 1;
    }

    /**
     * Same effect as setPending, with 2 passed to the screen below.
     */
    public final void setDone() {
        this.state = 2;
    }
}
