package unnamed;

/**
 * A window of count items starting at offset in items; bounds are not checked here.
 */
public final class ArrayRange {
    public Glyph[] items;
    public int offset;
    public int height;

    public ArrayRange(Glyph[] items, int offset, int height) {
        this.items = items;
        this.offset = offset;
        this.height = height;
    }
}
