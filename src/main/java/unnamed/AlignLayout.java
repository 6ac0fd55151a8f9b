/*
 * Positions each child of a ScrollPanel in two passes. The first sets posX and width by alignment
 * mode, and the second sets posY and height. The results also go back to the panel: widthHint gets
 * the widest width given and heightHint the stacked height. The left and right offsets are set
 * only by the private constructor, so both public constructors use zero.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Lays out panel children. Alignment mode 5 stretches every child to the content width. Modes 1, 2
 * and 4 size children by getPreferredWidth, and mode 3 left-aligns them. Children are then stacked
 * vertically.
 */
public final class AlignLayout implements NodeConfigurer {

    /**
     * Any value other than 1 to 5 skips the horizontal pass and leaves widthHint at 0, though
     * children are still stacked.
     */
    public int alignment;
    private int leftOffset = 0;
    private int rightOffset = 0;

    public AlignLayout() {
        this(5, 0, 0);
    }

    public AlignLayout(int alignment) {
        this(alignment, 0, 0);
    }

    private AlignLayout(int alignment, int left, int right) {
        this.alignment = alignment;
        this.leftOffset = left;
        this.rightOffset = right;
    }

    public final void applyTo(ScrollPanel panel, boolean variableWidth) {
        int x = 0;
        // The width available is computed by subtracting both offsets from innerWidth.
        int availableWidth = panel.innerWidth() - leftOffset - rightOffset;
        int maxItemWidth = 0;
        int innerWidth = panel.innerWidth();
        if (alignment == 5) {
            Enumeration children = panel.children();
            while (children.hasMoreElements()) {
                FormItem item = (FormItem) children.nextElement();
                item.posX = panel.paddingLeft + leftOffset;
                item.setWidth(availableWidth);
            }

            maxItemWidth = availableWidth;
        } else if (alignment == 1) {
            Enumeration children = panel.children();
            while (children.hasMoreElements()) {
                FormItem item = (FormItem) children.nextElement();
                int size = item.getPreferredWidth();
                int itemX = panel.paddingLeft;
                // A preferred width of -2 means "fill", which here uses the full inner width.
                if (size == -2) {
                    size = innerWidth;
                }
                if (size > availableWidth) {
                    size = availableWidth;
                } else {
                    // Narrower items are centred by their new size; for example, inner width 240
                    // and size 100 give x 70.
                    itemX = (innerWidth - size) / 2;
                }
                if (size > maxItemWidth) {
                    maxItemWidth = size;
                }
                item.setWidth(size);
                item.posX = itemX;
            }
        } else if (alignment == 2) {
            // Mode 2 gives every child one shared width: the largest preferred width, skipping -2,
            // clamped to the available width. It then centres that column; inner width 200 and
            // widest 120 give x 40.
            int widest = 0;
            Enumeration sizes = panel.children();
            while (sizes.hasMoreElements()) {
                FormItem item = (FormItem) sizes.nextElement();
                int size = item.getPreferredWidth();
                if (size != -2 && size > widest) {
                    widest = size;
                }
            }
            x = panel.paddingLeft;
            if (widest > availableWidth) {
                widest = availableWidth;
            } else {
                x = (innerWidth - widest) / 2;
            }

            Enumeration children = panel.children();
            while (children.hasMoreElements()) {
                FormItem item = (FormItem) children.nextElement();
                item.posX = x;
                item.setWidth(widest);
            }
            // If no child reports a positive width, widest stays 0, so every child gets width 0
            // and widthHint stays 0.
            if (widest > 0) {
                maxItemWidth = widest;
            }
        } else if (alignment == 3) {
            Enumeration children = panel.children();
            // Mode 3 does not clamp, so a child wider than the panel keeps its preferred width.
            int left = panel.paddingLeft + leftOffset;
            while (children.hasMoreElements()) {
                FormItem item = (FormItem) children.nextElement();
                item.posX = left;
                int size = item.getPreferredWidth();
                if (size == -2) {
                    size = innerWidth;
                }
                item.setWidth(size);

                if (size > maxItemWidth) {
                    maxItemWidth = size;
                }
            }
        } else if (alignment == 4) {
            // Mode 4 uses the same shared width as mode 2 but neither clamps nor centres, so every
            // child starts at paddingLeft.
            int widest = 0;
            Enumeration sizes = panel.children();
            while (sizes.hasMoreElements()) {
                FormItem item = (FormItem) sizes.nextElement();
                int size = item.getPreferredWidth();
                if (size != -2 && size > widest) {
                    widest = size;
                }
            }

            x = panel.paddingLeft;
            Enumeration children = panel.children();
            while (children.hasMoreElements()) {
                FormItem item = (FormItem) children.nextElement();
                item.posX = x;
                item.setWidth(widest);
            }
            if (widest > 0) {
                maxItemWidth = widest;
            }
        }
        // Stack the children vertically, separated by the panel's top padding
        int y = panel.paddingTop;
        Enumeration children = panel.children();
        while (children.hasMoreElements()) {
            FormItem item = (FormItem) children.nextElement();
            item.posY = y;
            item.setHeight(item.getPreferredHeight());
            // paddingTop is added after every child, including the last. Three children of height
            // 20 with padding 4 give y 28, 52 and then heightHint 76.
            y += item.height + panel.paddingTop;
        }
        panel.widthHint = maxItemWidth;
        // The total stacked height is stored in heightHint.
        panel.heightHint = y;
    }
}
