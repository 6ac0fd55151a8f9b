package unnamed;

import java.util.Vector;

public final class SoftKeyMenu extends FormItem {
    private Submittable currentItem;
    public Vector rightItems;
    public Vector items;
    private Vector secondaryItems;
    private ArrayRange commandLabel;
    private ArrayRange selectedLabel;
    private ArrayRange optionsLabel;
    private int layoutMode = 3;
    private static boolean swapped = false;
    /**
     * These static values are set once per class load from build-time substituted property
     * strings.
     */
    private static final int horizBuffer;
    private static final int leftSoftKeyAlign;
    private static final int rightSoftKeyAlign;
    private static short flags = 0;
    private static Submittable pendingCommand = null;

    // Soft key spacing and anchors come from build-time properties
    static {
        int hb = 5;
        { try { hb = Integer.parseInt("${sangria.smenu.sk.horiz-buffer}"); } catch (NumberFormatException unused) {} }
        int la;
        {
            String ra = "${sangria.smenu.rsk.anchor}";
            if ("${sangria.smenu.rsk.anchor}".equals("left")) la = 4;
            else if (ra.equals("center")) la = 1;
            else la = 8;
        }
        int rla;
        {
            String sa = "${sangria.smenu.lsk.anchor}";
            if ("${sangria.smenu.lsk.anchor}".equals("right")) rla = 8;
            else if (sa.equals("center")) rla = 1;
            else rla = 4;
        }
        horizBuffer = hb;
        leftSoftKeyAlign = rla;
        // The names are crossed: the right-hand anchor value is stored in rightSoftKeyAlign, and
        // the left-hand one in leftSoftKeyAlign.
        rightSoftKeyAlign = la;
    }

    public SoftKeyMenu() {
        setStyle(new Cursor(1));
        rightItems = new Vector();
        items = new Vector();
        secondaryItems = new Vector();
        refresh();
        borderColor = AppState.menuBarColor;
        setTextColor(AppState.menuBarAlignment);
        optionsLabel = TextLayout.wrapText("Options", 0);
    }

    /**
     * Computes a label's x from its anchor: 4 is left-aligned at edge, 8 right-aligned ending at
     * edge, 1 centred on edge. For example, edge 100, width 20 and anchor 8 give 80. Any other
     * anchor gives 0.
     */
    private static int anchorX(ArrayRange range, int anchor, boolean includeItems, int edge) {
        int extra = 0;
        int len = range.width;
        if (includeItems) {
            extra = range.glyphs.length;
        }
        if (anchor == 4) {
            return edge;
        } else if (anchor == 8) {
            return (edge - len - extra);
        } else if (anchor == 1) {
            return (edge - (len + extra) / 2);
        }
        return 0;
    }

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
        int drawY = (height - TextLayout.getFontHeight()) / 2 + 1;
        ArrayRange selected = null;
        // When there is more than one command the label reads "Options"; when there is exactly
        // one, that command's own label is shown.
        if (focusCursor.count() > 1)
            selected = optionsLabel;
        else if (selectedLabel != null)
            selected = selectedLabel;
        Object left = null;
        Object right = null;
        ArrayRange leftLbl;
        ArrayRange rightLbl;
        if (swapped) {
            leftLbl = selected;
            rightLbl = commandLabel;
        } else {
            rightLbl = selected;
            leftLbl = commandLabel;
        }
        if (leftLbl != null) {
            int lbx = anchorX(leftLbl, rightSoftKeyAlign, true, width - horizBuffer);
            TextLayout.drawText(graphics, commandLabel, textColor, lbx, drawY, 1);
        }
        if (rightLbl != null) {
            int rbx = anchorX(rightLbl, leftSoftKeyAlign, true, horizBuffer);
            TextLayout.drawText(graphics, selected, textColor, rbx, drawY, 1);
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

    public final int getPreferredHeight() {
        if (heightHint == -1) {
            return TextLayout.getFontHeight() + 6;
        } else {
            return heightHint;
        }
    }

    public final void setCommand(Submittable command) {
        currentItem = command;
        if (command != null && command.getLabel() != null
                && !"".equals(command.getLabel())) {
            commandLabel = TextLayout.wrapText(command.getLabel(), 0);
        } else {
            commandLabel = null;
        }
    }

    public final void setItemList(Vector list) {
        items = list;
        refresh();
    }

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
     * Rebuilds the cursor groups in the order set by layoutMode, and caches the single command's
     * label when there is exactly one. Any other layoutMode leaves the cursor empty.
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
            ArrayRange label = TextLayout.wrapText(focusCursor
                    .getCurrent().getLabel(), 1);
            selectedLabel = label;
        } else {
            selectedLabel = null;
        }
    }

    public final boolean handleKey(int i) {
        switch (i) {
            // Keys 15 and 16 are the two soft keys; the swapped flag switches which of them runs
            // the command and which opens the menu.
            case 15: // '\017'
                if (swapped) {
                    return executeCommand();
                } else {
                    return handleSelect();
                }

            case 16: // '\020'
                if (swapped) {
                    return handleSelect();
                } else {
                    return executeCommand();
                }

            // Key 21 first closes any popup. With flags 2 it runs and clears a pending command
            // once; with flags 1 it runs the current command; otherwise it opens the menu.
            case 21: // '\025'
                getScreen().setPopup((Cursor) null);
                if (getFlags() == 2 && getPendingCommand() != null) {
                    getPendingCommand().submit();
                    setPendingCommand((Submittable) null);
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
        getScreen().setPopup((Cursor) null);
        if (currentItem != null) {
            currentItem.submit();
        }
        return true;
    }

    private boolean handleSelect() {
        // With several commands it shows the popup menu; with one command it runs that command
        // directly.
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
