package unnamed;

/**
 * A glyph of the bitmap font: its width, character and position in the font image.
 */
public final class Glyph {
    /**
     * Advance width in pixels, not counting the one-pixel gap that TextLayout adds between glyphs.
     */
    public int width;
    public String character;
    public int sheetX;
    public Glyph(String character, int width, int sheetX) {
        this.width = width;
        this.character = character;
        this.sheetX = sheetX;
    }
}
