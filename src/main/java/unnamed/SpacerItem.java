package unnamed;

/**
 * Empty space of a fixed height across the full width; when filled it is a line of its colour.
 */
public final class SpacerItem extends FormItem {
    public SpacerItem() {
        this(5);
    }

    public SpacerItem(int height) {
        this(height, false);
    }

    public SpacerItem(int height, boolean filled) {
        // The colour is read once at construction, so a later change to dividerColor leaves
        // existing spacers as they were.
        this(AppState.dividerColor, height, filled);
    }

    public SpacerItem(int color, int height, boolean filled) {
        setUniformPadding(0);
        // heightHint holds the fixed height and widthHint -2 asks the layouts for the full width.
        heightHint = height;
        widthHint = -2;
        backgroundColor = color;
        normalEnabled = filled;
        focusEnabled = false;
    }
}
