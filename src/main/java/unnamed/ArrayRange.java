package unnamed;

/**
 * A line of text laid out in glyphs, with its width and height in pixels.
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
