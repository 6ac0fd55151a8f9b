/*
 * Draws and drives a two-key bar. One key runs the single command from setCommand. The other key
 * shows the one available entry's label or "Options", and with several entries it opens the focus
 * cursor as a popup. refresh merges the three item groups into the focus cursor in an order set by
 * layoutMode, and every setter calls it so the cursor and cached label stay current. The static
 * swapped flag exchanges the two keys' roles, and static flags with a pending command steer key
 * 21.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyMenu extends FormItem {
    /**
     * Command run by the command key; its label is cached in commandLabel.
     */
    private Submittable currentItem;
    public Vector rightItems;
    public Vector items;
    private Vector secondaryItems;
    private ArrayRange commandLabel;
    private ArrayRange selectedLabel;
    private ArrayRange optionsLabel;
    private int layoutMode = 3;
    private static boolean swapped = false;
    private static final int horizBuffer;
    private static final int leftSoftKeyAlign;
    private static final int rightSoftKeyAlign;
    /**
     * Shared by every menu. With flags 2 and a pending command, key 21 runs that command once;
     * with flags 1 it runs the current command.
     */
    private static short flags = 0;
    private static Submittable pendingCommand = null;

    // Soft key spacing and anchors come from build-time properties
    static {
        // When a property is not substituted, parseInt fails and buffer stays 5. An anchor that
        // matches neither listed word falls back to RIGHT for the right key and LEFT for the left
        // key.
        int buffer = 5;
        { try { buffer = Integer.parseInt("${sangria.smenu.sk.horiz-buffer}"); } catch (NumberFormatException unused) {} }
        int rightAnchor;
        {
            String rightName = "${sangria.smenu.rsk.anchor}";
            if ("${sangria.smenu.rsk.anchor}".equals("left")) rightAnchor = Graphics.LEFT;
            else if (rightName.equals("center")) rightAnchor = Graphics.HCENTER;
            else rightAnchor = Graphics.RIGHT;
        }
        int leftAnchor;
        {
            String leftName = "${sangria.smenu.lsk.anchor}";
            if ("${sangria.smenu.lsk.anchor}".equals("right")) leftAnchor = Graphics.RIGHT;
            else if (leftName.equals("center")) leftAnchor = Graphics.HCENTER;
            else leftAnchor = Graphics.LEFT;
        }
        horizBuffer = buffer;
        leftSoftKeyAlign = leftAnchor;
        rightSoftKeyAlign = rightAnchor;
    }

    public SoftKeyMenu() {
        setStyle(new Cursor(1));
        rightItems = new Vector();
        items = new Vector();
        secondaryItems = new Vector();
        refresh();
        backgroundColor = AppState.menuBarColor;
        setTextColor(AppState.menuBarTextColor);
        optionsLabel = TextLayout.wrapText("Options", 0);
    }

    /**
     * Computes a label's x from its anchor: LEFT is left-aligned at edge, RIGHT right-aligned
     * ending at edge, HCENTER centred on edge. For example, edge 100, width 20 and anchor RIGHT
     * give 80. Any other anchor gives 0.
     */
    private static int anchorX(ArrayRange range, int anchor, boolean includeItems, int edge) {
        int extra = 0;
        int len = range.width;
        // With includeItems the range's glyph count is added to its width, so a RIGHT anchor at
        // 100 with width 20 and 4 glyphs gives 76.
        if (includeItems) {
            extra = range.glyphs.length;
        }
        if (anchor == Graphics.LEFT) {
            return edge;
        } else if (anchor == Graphics.RIGHT) {
            return (edge - len - extra);
        } else if (anchor == Graphics.HCENTER) {
            return (edge - (len + extra) / 2);
        }
        return 0;
    }

    /**
     * The top two rows are a line and a shadow line, and the fill starts at y 2. When flag is set,
     * the fill runs height + 2 tall instead of height - 2, and a vertical line is drawn at x 0, or
     * at the right edge when swapped.
     */
    public final void paint(ClipGraphics graphics, boolean flag) {
        graphics.setColor(AppState.menuBarLineColor);
        graphics.drawLine(0, 0, width, 0);
        graphics.setColor(AppState.menuBarShadowColor);
        graphics.drawLine(0, 1, width, 1);
        graphics.setColor(AppState.menuBarColor);
        if (flag) {
            graphics.fillRect(0, 2, width, height + 2);
        } else {
            graphics.fillRect(0, 2, width, height - 2);
        }
        // Text is centred vertically and shifted down one pixel; height 26 and font height 16 give
        // drawY 6.
        int drawY = (height - TextLayout.getFontHeight()) / 2 + 1;
        ArrayRange selected = null;
        // With more than one cursor entry the selection key reads Options. With exactly one it
        // shows the label cached by refresh, and with none it is blank.
        if (focusCursor.count() > 1)
            selected = optionsLabel;
        else if (selectedLabel != null)
            selected = selectedLabel;
        ArrayRange rightKeyLabel;
        ArrayRange leftKeyLabel;
        if (swapped) {
            rightKeyLabel = selected;
            leftKeyLabel = commandLabel;
        } else {
            leftKeyLabel = selected;
            rightKeyLabel = commandLabel;
        }
        if (rightKeyLabel != null) {
            int rightX = anchorX(rightKeyLabel, rightSoftKeyAlign, true, width - horizBuffer);
            TextLayout.drawText(graphics, commandLabel, textColor, rightX, drawY, 1);
        }
        if (leftKeyLabel != null) {
            int leftX = anchorX(leftKeyLabel, leftSoftKeyAlign, true, horizBuffer);
            TextLayout.drawText(graphics, selected, textColor, leftX, drawY, 1);
        }
        if (flag) {
            graphics.setColor(AppState.menuBarLineColor);
            if (swapped) {
                graphics.drawLine(width - 1, 0, width - 1, height - 1);
            } else {
                graphics.drawLine(0, 0, 0, height - 1);
            }
        }
    }

    /**
     * A heightHint of -1 means unset, and the bar is then six pixels taller than a line of text.
     */
    public final int getPreferredHeight() {
        if (heightHint == -1) {
            return TextLayout.getFontHeight() + 6;
        } else {
            return heightHint;
        }
    }

    /**
     * A null command, or one with a null or empty label, clears commandLabel. If only the label is
     * missing, currentItem still holds the command and executeCommand still runs it.
     */
    public final void setCommand(Submittable command) {
        currentItem = command;
        if (command != null && command.getLabel() != null
                && !"".equals(command.getLabel())) {
            commandLabel = TextLayout.wrapText(command.getLabel(), 0);
        } else {
            commandLabel = null;
        }
    }

    /**
     * Stores the caller's vector, not a copy, so setItems and addItem then change that same
     * vector.
     */
    public final void setItemList(Vector list) {
        items = list;
        refresh();
    }

    /**
     * Unlike setItemList, this clears and refills the current vector in place; a null array just
     * empties it.
     */
    public final void setItems(Submittable commands[]) {
        items.removeAllElements();
        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                items.addElement(commands[i]);
            }
        }
        refresh();
    }

    public final void setOptions(Submittable options[]) {
        rightItems.removeAllElements();
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                rightItems.addElement(options[i]);
            }
        }
        refresh();
    }

    public final void addItem(Submittable command) {
        items.addElement(command);
        refresh();
    }

    public final void setSecondaryItems(Vector list) {
        secondaryItems = list;
        refresh();
    }

    /**
     * Rebuilds the cursor from the three groups, passing false for the last group in each mode and
     * true for the others. A layoutMode other than 1 to 3 leaves the cursor empty. When exactly
     * one entry results, its label is cached for the selection key.
     */
    private void refresh() {
        Cursor handler = focusCursor;
        handler.clear();
        switch (layoutMode) {
            case 1:
                handler.addGroup(secondaryItems, true);
                handler.addGroup(items, true);
                handler.addGroup(rightItems, false);
                break;

            case 2:
                handler.addGroup(items, true);
                handler.addGroup(secondaryItems, true);
                handler.addGroup(rightItems, false);
                break;

            case 3:
                handler.addGroup(items, true);
                handler.addGroup(rightItems, true);
                handler.addGroup(secondaryItems, false);
                break;
        }
        if (handler.count() == 1) {
            selectedLabel = TextLayout.wrapText(focusCursor
                    .getCurrent().getLabel(), 1);
        } else {
            selectedLabel = null;
        }
    }

    /**
     * Key 15 selects and key 16 runs the command, and the reverse applies when swapped. Key 21
     * first closes any popup. Any other key returns false.
     */
    public final boolean handleKey(int key) {
        switch (key) {
            case 15:
                if (swapped) {
                    return executeCommand();
                } else {
                    return handleSelect();
                }

            case 16:
                if (swapped) {
                    return handleSelect();
                } else {
                    return executeCommand();
                }

            case 21:
                getScreen().setPopup(null);
                if (getFlags() == 2 && getPendingCommand() != null) {
                    getPendingCommand().submit();
                    // Clearing the pending command after its run makes it fire only once.
                    setPendingCommand(null);
                    return true;
                }
                if (getFlags() == 1)
                    return executeCommand();
                else
                    return handleSelect();
        }
        return false;
    }

    private boolean executeCommand() {
        getScreen().setPopup(null);
        if (currentItem != null) {
            currentItem.submit();
        }
        return true;
    }

    /**
     * With several cursor entries, the cursor opens as a popup in mode 100. Otherwise the first
     * group holding exactly one entry, in the order items, secondaryItems, rightItems, has it
     * submitted. It returns true even when nothing runs.
     */
    private boolean handleSelect() {
        if (focusCursor.count() > 1) {
            getScreen().setPopup(focusCursor);
            getScreen().setPopupMode(100);
        } else if (items != null && items.size() == 1) {
            ((Submittable) items.elementAt(0)).submit();
        } else if (secondaryItems != null && secondaryItems.size() == 1) {
            ((Submittable) secondaryItems.elementAt(0)).submit();
        } else if (rightItems != null && rightItems.size() == 1) {
            ((Submittable) rightItems.elementAt(0)).submit();
        }
        return true;
    }

    public final void setLayoutMode(int i) {
        layoutMode = i;
        refresh();
    }

    public static boolean isSwapped() {
        return swapped;
    }

    private static short getFlags() {
        return flags;
    }

    public static void setFlags(short value) {
        flags = value;
    }

    private static Submittable getPendingCommand() {
        return pendingCommand;
    }

    public static void setPendingCommand(Submittable command) {
        pendingCommand = command;
    }
}
