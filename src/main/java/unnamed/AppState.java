package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * The one static registry of the running app: the midlet, the display and canvas, the current
 * screen, the theme, the drawing helpers and the font choice. Startup fills it at start-up.
 */
public final class AppState {
    // Text colours: -1 draws white, 0xFF868686 grey and any other value black (see TextLayout).
    public static final int DEFAULT_BORDER_COLOR = 0xFFFFFF;
    public static final int DEFAULT_TEXT_COLOR = 0x000000;
    public static final int DEFAULT_BACK_COLOR = 0x2A5A96;
    public static final int DEFAULT_FILL_COLOR = 0xFFFFFF;
    public static final int DEFAULT_HIGHLIGHT_COLOR = 0x000000;

    public static final int BORDER_COLOR = 0xFFFFFF;
    public static final int TEXT_COLOR = 0x000000;
    public static final int DEFAULT_FOCUS_ARC = 8;
    public static final int FOCUS_ARC = 8;
    public static final int HIGHLIGHT_COLOR = 0x000000;
    public static final int ARC_WIDTH = 8;
    public static final int ARC_HEIGHT = 8;
    public static final int SPACER_HEIGHT = 5;

    public static final int inputHighlightBack = 0x2A5A96;
    public static final int inputBackColor = 0x8A8A8A;
    public static final int inputTextColor = 0x000000;
    public static final int inputHighlightColor = 0x000000;
    public static final int inputBorderColor = 0xF2F2F2;
    public static final int inputFillColor = 0xFFFFFF;

    public static final int menuBarColor = 0x1E3F6B;
    public static final int menuBarTextColor = -1;
    public static final int menuBarLineColor = 0x0E2240;
    public static final int menuBarShadowColor = 0x4F73A3;

    public static final int titleBarColor = 0x1E3F6B;
    public static final int gradientTopColor = 0x1E3F6B;
    public static final int gradientBottomColor = 0x3E6BA6;
    public static final int titleTextColor = -1;
    public static final int topLineColor = 0x0E2240;
    public static final int secondLineColor = 0x4F73A3;
    public static final int bottomLineColor = 0x0E2240;

    public static final int accentColor = 0x2A5A96;
    public static final int dividerColor = 0xAAAAAA;
    public static final int headerColor = 0xDDE6F2;
    public static final int evenRowColor = 0xFFFFFF;
    public static final int oddRowColor = 0xF0F0F0;

    // The drop-down list (SelectableList); borderColor is its outline.
    public static final int backgroundColor = 0xFFFFFF;
    public static final int focusedBackgroundColor = 0xC6D9F1;
    public static final int textColor = 0x000000;
    public static final int focusedTextColor = 0x000000;
    public static final int arrowAreaColor = 0xDDDDDD;
    public static final int separatorColor = 0xAAAAAA;
    public static final int borderColor = 0x8A8A8A;
    public static final int focusedBorderColor = 0x2A5A96;

    public static boolean verified;
    public static boolean syncComplete;

    static AppMidlet app;
    static DisplayManager display;
    static String operatorCode;
    static ScreenHolder holder;
    static PhoneCaller phoneCaller;
    static Timer timer;
    private static Screen current;
    private static AppImage tile;
    private static AppImage dropDownArrow;

    private AppState() {
    }

    public static AppMidlet getApp() {
        return app;
    }

    public static Screen getCurrentScreen() {
        return current;
    }

    /** Maps raw key codes and hands them to the current screen. */
    public static ScreenHolder getInputHandler() {
        return holder;
    }

    /**
     * Returns the same holder as getInputHandler.
     */
    public static ScreenHolder getLayoutConfig() {
        return holder;
    }

    /**
     * Needs the holder to be set; before start-up this throws NullPointerException.
     */
    public static MainCanvas getCanvas() {
        return holder.getDisplayable();
    }

    public static PhoneCaller getPhoneCaller() {
        return phoneCaller;
    }

    /** Makes the screen current and lays it out on the next paint; any thread may call it. */
    public static void show(Screen screen) {
        current = screen;
        screen.markDirty();
        repaint();
    }

    /**
     * Does nothing until the holder is set, so it can be called during start-up.
     */
    public static void repaint() {
        if (holder != null) {
            holder.getDisplayable().repaint();
        }
    }

    /** Lays the current screen out again, so it shows fresh data. */
    public static void reset() {
        if (current != null) {
            current.markDirty();
        }
        repaint();
    }

    public static void exit() {
        // Cancelling the timer first stops scheduled tasks from running while the app exits; a
        // null timer is skipped.
        if (timer != null) {
            timer.cancel();
        }
        app.exitApp();
    }

    public static boolean isShown() {
        return holder != null && holder.getDisplayable().isShown();
    }

    /** Nothing in this build turns demo mode on. */
    public static boolean isDemo() {
        return false;
    }

    public static int getScreenWidth() {
        return holder.getWidth();
    }

    public static int getScreenHeight() {
        return holder.getHeight();
    }

    // Narrow screens get the small font and the two-line form rows, wide ones the large font.
    public static boolean useFlowLayout() {
        // Keep this 176 threshold in step with wantsTenacityFont; widths 176 to 319 get neither
        // the small nor the Fantastic18 font.
        return getScreenWidth() < 176;
    }

    public static boolean wantsTenacityFont() {
        return getScreenWidth() < 176;
    }

    public static boolean wantsFantastic18Font() {
        return getScreenWidth() >= 320;
    }

    /** A half-transparent tile that dims what lies under a popup. */
    public static AppImage getTile() {
        // Built once on first use and then cached; needs the app to be set. Each pixel is black
        // with alpha 0x60 out of 0xFF.
        if (tile == null) {
            int[] pixels = new int[16 * 16];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0x60000000;
            }
            tile = app.createRgbImage(pixels, 16, 16, true);
        }
        return tile;
    }

    public static AppImage getDropDownArrow() {
        if (dropDownArrow == null) {
            // After a failed load the field stays null, so null is returned and the load is tried
            // again on the next call.
            try {
                dropDownArrow = app.loadImage("dropdown_arrow.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dropDownArrow;
    }

    /** Splits at spaces; each line break is a word of its own, "\n". */
    public static Vector splitWords(String text) {
        Vector words = new Vector();
        int start = 0;
        // The loop runs one past the end with a space as sentinel so the last word is flushed.
        // Runs of spaces add no empty words: "a  b\nc" gives "a", "b", "\n", "c", and empty text
        // gives an empty vector.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (c == ' ' || c == '\n') {
                if (i > start) {
                    words.addElement(text.substring(start, i));
                }
                if (c == '\n') {
                    words.addElement("\n");
                }
                start = i + 1;
            }
        }
        return words;
    }

    /** Fills h rows, shading from the top colour to the bottom colour. */
    public static void fillGradient(ClipGraphics g, int x, int y, int w, int h, int top, int bottom) {
        // Each channel moves by i/h of its difference, so the last row stops short of the bottom
        // colour: red from 30 to 62 over h = 4 gives rows 30, 38, 46, 54. An h of 0 draws nothing.
        for (int i = 0; i < h; i++) {
            int r = ((top >> 16) & 0xFF) + (((bottom >> 16) & 0xFF) - ((top >> 16) & 0xFF)) * i / h;
            int gr = ((top >> 8) & 0xFF) + (((bottom >> 8) & 0xFF) - ((top >> 8) & 0xFF)) * i / h;
            int b = (top & 0xFF) + ((bottom & 0xFF) - (top & 0xFF)) * i / h;
            g.setColor((r << 16) | (gr << 8) | b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /** A 7 pixel wide bar at x whose thumb shows which part of the content is in view. */
    public static void drawScrollbar(ClipGraphics g, int x, int y, int h, int contentH, int offset) {
        g.setColor(0xE4E4E4);
        g.fillRect(x + 1, y, 6, h);
        if (contentH <= h) {
            return;
        }
        // The thumb length is h*h/contentH, at least 6: h = 100 and contentH = 400 give 25. offset
        // is expected in 0 to contentH - h and moves the thumb over h - thumb pixels; the check
        // above keeps the divisor positive.
        int thumb = h * h / contentH;
        if (thumb < 6) {
            thumb = 6;
        }
        g.setColor(accentColor);
        g.fillRect(x + 2, y + (h - thumb) * offset / (contentH - h), 4, thumb);
    }

    public static void fillRoundRect(ClipGraphics g, int x, int y, int w, int h, int arcW, int arcH) {
        g.g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public static void drawRoundRect(ClipGraphics g, int x, int y, int w, int h, int arcW, int arcH) {
        // MIDP outlines cover width + 1 by height + 1 pixels, so one is taken off to match a fill
        // of the same w and h.
        g.g.drawRoundRect(x, y, w - 1, h - 1, arcW, arcH);
    }
}
