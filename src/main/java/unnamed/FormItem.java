/*
 * Base item for the screen's layout tree. It holds a position relative to its parent, a size,
 * padding, colors and the background styles for the focused and unfocused states. paint draws, in
 * order, the state background, the subclass content through onDraw, the border and an optional
 * tile overlay. Adding a command or a default Submittable marks the item as having children, which
 * makes the asFocusable-style methods return it, and keys 14 and 19 submit the default
 * Submittable.
 */
package unnamed;

import java.util.Vector;

/**
 * Base UI item: position, size, padding, colors and focus-dependent painting, with commands and a
 * default command.
 */
public class FormItem implements Submittable {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int widthHint;
    public int heightHint;
    public int horizontalAlign;
    public int verticalAlign;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    /**
     * Becomes true once a command or a default item is added; while it is false, asFocusable,
     * asEditable and asSelectable return null.
     */
    public boolean hasChildren;
    public boolean focused;
    public int backgroundColor = AppState.DEFAULT_BORDER_COLOR;
    public int textColor = AppState.DEFAULT_TEXT_COLOR;
    public int frameColor = AppState.DEFAULT_BACK_COLOR;
    public int focusBackgroundColor = AppState.DEFAULT_FILL_COLOR;
    public int highlightColor = AppState.DEFAULT_HIGHLIGHT_COLOR;
    public int focusFrameColor = AppState.DEFAULT_BACK_COLOR;
    /**
     * Arc sizes are used only by styles 11 and 12, with the focus pair used while the item is
     * focused.
     */
    public int normalArcW = 0;
    public int normalArcH = 0;
    public int focusArcW = 0;
    public int focusArcH = 0;
    public boolean enabled;
    public boolean drawBorder;
    public boolean drawFrame;
    public boolean focusEnabled;
    public boolean normalEnabled;
    /**
     * Style 10 fills a rectangle, 11 fills a rounded rectangle and 12 outlines a rounded
     * rectangle; any other value paints no background.
     */
    public int focusStyle;
    public int normalStyle;
    public Vector commands;
    public Cursor focusCursor;
    public Screen screenOverride;
    public Submittable commandListener;
    public static final String DEFAULT_LABEL = new String("Select");
    /**
     * When set, the tile overlay is drawn after the border, so it covers everything else.
     */
    public boolean needsGrid;
    /**
     * posX and posY are offsets within this parent.
     */
    public ScrollPanel parent;

    /**
     * Adds up the offsets along the parent chain; for example, an item at (5,3) whose parent is at
     * (10,20) and has no parent of its own gives (15,23).
     */
    public final int[] getAbsolutePosition() {
        int[] position = new int[]{this.posX, this.posY};

        for(FormItem item = this.parent; item != null; item = item.parent) {
            position[0] += item.posX;
            position[1] += item.posY;
        }

        return position;
    }

    public FormItem() {
        // -1 means unset, so getPreferredWidth and getPreferredHeight return -1 until a hint is
        // assigned.
        this.posX = this.posY = this.width = this.height = this.widthHint = this.heightHint = -1;
        this.horizontalAlign = 1;
        this.verticalAlign = 2;
        this.paddingTop = this.paddingBottom = this.paddingLeft = this.paddingRight = 1;
        this.focused = this.hasChildren = false;
        this.normalEnabled = this.focusEnabled = this.enabled = true;
        this.drawFrame = this.drawBorder = false;
        this.focusStyle = this.normalStyle = 10;
        this.screenOverride = null;
        this.commandListener = null;
        this.commands = new Vector();
    }

    /**
     * An explicit screen overrides the parent chain; an item with neither has no screen (null).
     */
    public final Screen getScreen() {
        if (this.screenOverride != null) {
            return this.screenOverride;
        } else {
            return this.parent != null ? this.parent.getScreen() : null;
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getPreferredHeight() {
        return this.heightHint;
    }

    public int getPreferredWidth() {
        return this.widthHint;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public final void setUniformPadding(int padding) {
        this.paddingBottom = padding;
        this.paddingTop = padding;
        this.paddingRight = padding;
        this.paddingLeft = padding;
    }

    public final void setUniformMargin(int margin) {
        this.paddingLeft = margin;
        this.paddingTop = margin;
        this.paddingRight = margin;
        this.paddingBottom = margin;
    }

    /**
     * Order matters: the background goes first, the content over it, the border over the content,
     * and the grid over all of them.
     */
    public void paint(ClipGraphics graphics) {
        this.paintState(graphics);
        this.onDraw(graphics);
        this.paintBorder(graphics);
        if (this.needsGrid) {
            this.paintGrid(graphics);
        }

    }

    // Covers the whole item with the shared tile image.
    public final void paintGrid(ClipGraphics graphics) {
        // Tiles start at the origin and step by the tile's size, so the last tile in each row and
        // column may reach past the item's edge.
        AppImage tile = AppState.getTile();
        int x = 0;
        int y = 0;

        while (y < this.height) {
            for(; x < this.width; x += tile.getWidth()) {
                graphics.drawTile(tile, x, y, 0);
            }

            y += tile.getHeight();
            x = 0;
        }

    }

    public void onDraw(ClipGraphics graphics) {
    }

    /**
     * A focused item draws a border only with drawBorder, and an unfocused item draws a frame only
     * with drawFrame; width-1 and height-1 keep the one-pixel line inside the item.
     */
    public final void paintBorder(ClipGraphics graphics) {
        if (this.enabled) {
            if (this.focused && this.drawBorder) {
                graphics.setColor(this.focusFrameColor);
                graphics.drawRect(0, 0, this.width - 1, this.height - 1);
            }

            if (!this.focused && this.drawFrame) {
                graphics.setColor(this.frameColor);
                graphics.drawRect(0, 0, this.width - 1, this.height - 1);
            }

        }
    }

    /**
     * A disabled item paints no background in either state.
     */
    public final void paintState(ClipGraphics graphics) {
        if (this.enabled) {
            if (this.focused && this.focusEnabled) {
                switch (this.focusStyle) {
                    case 10:
                        this.paintSolid(graphics);
                        break;
                    case 11:
                        this.paintRounded(graphics);
                        break;
                    case 12:
                        this.paintOutline(graphics);
                }
            }

            if (!this.focused && this.normalEnabled) {
                switch (this.normalStyle) {
                    case 10:
                        this.paintSolid(graphics);
                        break;
                    case 11:
                        this.paintRounded(graphics);
                        break;
                    case 12:
                        this.paintOutline(graphics);
                }
            }

        }
    }

    /**
     * Focused items use focusBackgroundColor, unfocused items use backgroundColor.
     */
    private void paintSolid(ClipGraphics graphics) {
        if (this.focused && this.focusEnabled) {
            graphics.setColor(this.focusBackgroundColor);
            graphics.fillRect(0, 0, this.width, this.height);
        }

        if (!this.focused && this.normalEnabled) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(0, 0, this.width, this.height);
        }

    }

    private void paintRounded(ClipGraphics graphics) {
        if (this.focused && this.focusEnabled) {
            graphics.setColor(this.focusBackgroundColor);
            AppState.fillRoundRect(graphics, 0, 0, this.width, this.height, this.focusArcW, this.focusArcH);
        }

        if (!this.focused && this.normalEnabled) {
            graphics.setColor(this.backgroundColor);
            AppState.fillRoundRect(graphics, 0, 0, this.width, this.height, this.normalArcW, this.normalArcH);
        }

    }

    private void paintOutline(ClipGraphics graphics) {
        if (this.focused && this.focusEnabled) {
            graphics.setColor(this.focusFrameColor);
            AppState.drawRoundRect(graphics, 0, 0, this.width, this.height, this.focusArcW, this.focusArcH);
        }

        if (!this.focused && this.normalEnabled) {
            graphics.setColor(this.frameColor);
            AppState.drawRoundRect(graphics, 0, 0, this.width, this.height, this.normalArcW, this.normalArcH);
        }

    }

    /**
     * Returns true only when one of these keys triggered the default Submittable, so the caller
     * can handle every other key.
     */
    public boolean handleKey(int key) {
        if (key == 14 || key == 19) {
            if (this.commandListener != null) {
                this.commandListener.submit();
                return true;
            }
        }

        return false;
    }

    /**
     * Any added command also makes the item focusable.
     */
    public void addChild(Submittable command) {
        this.commands.addElement(command);
        this.hasChildren = true;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setStyle(Cursor style) {
        this.focusCursor = style;
    }

    public void reset() {
    }

    /**
     * Returns null for an item with no commands or default command, so callers can skip it.
     */
    public FormItem asFocusable() {
        return this.hasChildren ? this : null;
    }

    public FormItem asEditable() {
        return this.hasChildren ? this : null;
    }

    public FormItem asSelectable() {
        return this.hasChildren ? this : null;
    }

    public boolean hasChildren() {
        return this.hasChildren;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Uses the label "Select".
     */
    public final void setDefaultItem(Submittable item, boolean addCommand) {
        this.setDefaultItemWithLabel(item, addCommand, DEFAULT_LABEL);
    }

    /**
     * The command is inserted at index 0 so it comes before any existing commands.
     */
    public final void setDefaultItemWithLabel(Submittable item, boolean addCommand, String label) {
        if (addCommand) {
            this.commands.insertElementAt(new Command(item, label), 0);
        }

        // The listener is set even when no command is added, so keys 14 and 19 work without a menu
        // entry.
        this.commandListener = item;
        this.hasChildren = true;
    }

    public final String getLabel() {
        return DEFAULT_LABEL;
    }

    /**
     * Submitting the item itself does nothing.
     */
    public final void submit() {
    }
}
