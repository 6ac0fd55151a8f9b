/*
 * Measures, truncates and draws strings as arrays of glyphs from a single static bitmap font.
 * initFont must run before any other method, since they all dereference that font. A measured
 * width is the sum of the glyph widths, plus one pixel per glyph when widthMode is 1, plus a
 * one-pixel gap between neighbouring glyphs. truncateText and wrapText return an ArrayRange of
 * glyphs with its width and line height, and drawText consumes that.
 */
package unnamed;

/**
 * Measures, truncates and draws text in the bitmap font.
 */
public final class TextLayout {
    private static BitmapFont font;

    private TextLayout() {
    }

    /**
     * The first preference that AppState reports wins; the last font is the fallback when neither
     * is requested.
     */
    public static void initFont() {
        if (AppState.wantsTenacityFont()) {
            font = BitmapFont.createTenacityFont();
        } else if (AppState.wantsFantastic18Font()) {
            font = BitmapFont.createFantastic18Font();
        } else {
            font = BitmapFont.createHeroFont();
        }
    }

    public static int getFontHeight() {
        return font.lineHeight;
    }

    public static int measureWidth(String text, int widthMode) {
        Glyph[] glyphs = toGlyphs(text);
        return measureGlyphs(glyphs, widthMode);
    }

    /**
     * Unlike measureWidth, characters without a glyph add nothing, but a gap is still added for
     * every position except the last. Example: glyph widths 4 and 5 in "ab" give 4+1+5 = 10 in
     * mode 0 and 12 in mode 1.
     */
    public static int measureTextWidth(String text, int widthMode) {
        char[] chars = text.toCharArray();

        int widthSum = 0;
        for (int i = 0; i < text.length(); i++) {
            Glyph g;
            if ((g = font.getGlyph(chars[i])) != null) {
                widthSum += g.width;
                if (widthMode == 1) {
                    widthSum += 1;
                }
                if (i < text.length() - 1) {
                    widthSum += 1;
                }
            }
        }

        return widthSum;
    }

    /**
     * The sum is kept in a short, so totals above 32767 wrap around.
     */
    private static short measureGlyphs(Glyph[] glyphs, int widthMode) {
        short widthSum = 0;
        for (short i = 0; i < glyphs.length; i++) {
            widthSum += glyphs[i].width;
            if (widthMode == 1) {
                widthSum += 1;
            }
            if (i < glyphs.length - 1) {
                widthSum += 1;
            }
        }
        return widthSum;
    }

    public static ArrayRange wrapText(String text, int widthMode) {
        return layoutText(text, widthMode);
    }

    public static void drawText(ClipGraphics g, ArrayRange layout, int color, int x, int y, int bold) {
        g.setColor(color);
        // The colour is applied even when there is nothing to draw.
        if (layout == null) {
            return;
        }

        Glyph[] glyphs = layout.glyphs;
        if (glyphs == null) {
            return;
        }

        for (short i = 0; i < glyphs.length; i++) {
            Glyph glyph = glyphs[i];
            if (glyph != null) {
                int glyphWidth = glyph.width;
                AppImage sheet;
                // The colour selects the sheet: -1 uses the wide sheet, 0xFF868686 the grey sheet,
                // and any other value the default sheet.
                if (color == -1) {
                    sheet = font.wideSheet;
                } else if (color == 0xFF868686) {
                    sheet = font.greySheet;
                } else {
                    sheet = font.sheet;
                }
                try {
                    // Spaces advance x without drawing; in bold the glyph is drawn twice and x
                    // ends one pixel further along.
                    if (!glyph.character.equals(" ")) {
                        g.drawGlyph(sheet, glyph.sheetX, glyph.width, font.lineHeight, x, y);
                        if (bold == 1) {
                            // bold: draw again one pixel further right
                            x++;
                            g.drawGlyph(sheet, glyph.sheetX, glyph.width, font.lineHeight, x, y);
                        }
                    }
                    // An exception from drawing skips this advance, so the next glyph starts at
                    // the same x.
                    x += glyphWidth + 1;
                } catch (Exception e) {
                }
            }
        }
    }

    private static Glyph[] toGlyphs(String text) {
        char[] chars = text.toCharArray();

        Glyph[] glyphs = new Glyph[text.length()];
        for (int i = 0; i < text.length(); i++) {
            Glyph g;
            if ((g = font.getGlyph(chars[i])) != null) {
                glyphs[i] = g;
            } else {
                // A character missing from the font is replaced by the space glyph, so the array
                // length always equals the text length.
                glyphs[i] = font.getGlyph(' ');
            }
        }

        return glyphs;
    }

    public static ArrayRange truncateText(String text, int widthMode, int maxWidth) {
        Glyph[] glyphs = toGlyphs(text);
        short totalWidth = measureGlyphs(glyphs, widthMode);

        // When the text fits, its glyphs are returned as they are, with no ellipsis.
        if (totalWidth <= maxWidth) {
            return new ArrayRange(glyphs, totalWidth, font.lineHeight);
        }

        String ellipsis = "... ";
        Glyph[] dotsGlyphs = toGlyphs(ellipsis);
        short ellipsisWidth = measureGlyphs(dotsGlyphs, widthMode);
        if (ellipsisWidth > maxWidth) {
            // If even the ellipsis does not fit, an empty range of width and height 0 is returned.
            return new ArrayRange(new Glyph[0], 0, 0);
        }

        short breakIndex = 0;
        int accumulated = 0;
        short k = 0;
        while (k < glyphs.length) {
            int nextWidth = accumulated + glyphs[k].width + 1;
            if (widthMode == 1) {
                nextWidth++;
            }
            // The ellipsis must fit after the kept glyphs.
            if (nextWidth + ellipsisWidth > maxWidth) {
                break;
            }
            accumulated = nextWidth;
            // breakIndex keeps the last accepted index, and the substring below keeps that many
            // characters. Example: glyphs 4 wide, ellipsis width 14, maxWidth 40 accept k = 0 to
            // 4, with accumulated reaching 25, so the prefix holds 4 characters.
            breakIndex = k;
            k = (short) (k + 1);
        }

        String prefix = text.substring(0, breakIndex);
        String result = prefix + ellipsis;
        // The shortened text is laid out again from scratch; its width is not checked against
        // maxWidth a second time.
        return layoutText(result, widthMode);
    }

    private static ArrayRange layoutText(String text, int widthMode) {
        Glyph[] glyphs = toGlyphs(text);
        return new ArrayRange(glyphs, measureGlyphs(glyphs, widthMode), font.lineHeight);
    }
}
