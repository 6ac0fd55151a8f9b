package unnamed;

/**
 * A window of count items starting at offset in items; bounds are not checked here.
 */
public final class ArrayRange {
    public Glyph[] items;
    public int width;
    public int height;

    public ArrayRange(Glyph[] items, int width, int height) {
        this.items = items;
        this.width = width;
        this.height = height;
    }
}
