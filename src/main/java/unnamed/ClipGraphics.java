package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps the platform Graphics with a stack of translations and clips: pushClip moves the origin
 * to an item and clips to its size, popClip restores what was there before.
 */
public final class ClipGraphics {
    public final Graphics g;
    private Vector stack = new Vector();

    public ClipGraphics(Graphics g) {
        this.g = g;
    }

    public final void setColor(int color) {
        g.setColor(color);
    }

    public final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public final void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    /** Anchor 0 means top left. */
    public final void drawImage(AppImage img, int x, int y, int anchor) {
        g.drawImage(img.getImage(), x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public final void drawImageRegion(AppImage img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(img.getImage(), sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public final void drawTile(AppImage img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor);
    }

    /** Copies the w by h region at (srcX, 0) of the font sheet to (x, y). */
    public final void drawGlyph(AppImage sheet, int srcX, int w, int h, int x, int y) {
        g.drawRegion(sheet.getImage(), srcX, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Moves the origin by (x, y) from the current origin and narrows the clip to w by h there.
     */
    public final void pushClip(int w, int h, int x, int y) {
        // The origin and clip are saved before they change so popClip can put both back.
        stack.addElement(new int[]{g.getTranslateX(), g.getTranslateY(),
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        // Translation is relative, so nested pushes add up: (5, 5) then (2, 3) puts the origin at
        // (7, 8).
        g.translate(x, y);
        // clipRect intersects with the current clip, so an inner item never draws outside its
        // parent.
        g.clipRect(0, 0, w, h);
    }

    public final void popClip() {
        // Each popClip needs a matching pushClip; on an empty stack lastElement throws.
        int[] s = (int[]) stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        // The difference is applied because translate is relative; this lands back on the saved
        // origin.
        g.translate(s[0] - g.getTranslateX(), s[1] - g.getTranslateY());
        // The clip was saved in the old origin's coordinates, so the origin has to be restored
        // first.
        g.setClip(s[2], s[3], s[4], s[5]);
    }

    public final void translate(int dx, int dy) {
        g.translate(dx, dy);
    }

    public final int getTranslateX() {
        return g.getTranslateX();
    }

    public final int getTranslateY() {
        return g.getTranslateY();
    }

    public final int getClipY() {
        return g.getClipY();
    }

    public final int getClipHeight() {
        return g.getClipHeight();
    }
}
