package unnamed;

/**
 * A window of count items starting at offset in items; bounds are not checked here.
 */
public final class ArrayRange {
    public Glyph[] glyphs;
    public int width;
    public int height;

    public ArrayRange(Glyph[] glyphs, int width, int height) {
        this.glyphs = glyphs;
        this.width = width;
        this.height = height;
    }
}
