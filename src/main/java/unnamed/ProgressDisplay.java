package unnamed;

/**
 * A box in the middle of the screen with the progress image, the progress text and its percent,
 * drawn over the current screen while the app is busy.
 */
public final class ProgressDisplay {
    private static String text;
    private static int percent;
    private static AppImage image;

    private ProgressDisplay() {
    }

    public static void show(String text, int percent, AppImage image) {
        ProgressDisplay.text = text;
        ProgressDisplay.percent = percent;
        ProgressDisplay.image = image;
        AppState.repaint();
    }

    /**
     * Draws nothing unless text was set and the canvas is busy. The box disappears once busy ends,
     * without clearing text.
     */
    static void paint(ClipGraphics g, int width, int height) {
        if (text == null || !AppState.getCanvas().busy) {
            return;
        }
        ArrayRange label = TextLayout.wrapText(text + " " + percent + "%", 0);
        int imageHeight = image != null ? image.getHeight() + 4 : 0;
        // The box adds 16 to the image and text heights. For example, a 20 px image (24 with its
        // gap) and 12 px text give 24 + 12 + 16 = 52.
        int boxHeight = imageHeight + label.height + 16;
        int y = (height - boxHeight) / 2;
        g.setColor(AppState.DEFAULT_BORDER_COLOR);
        g.fillRect(10, y, width - 20, boxHeight);
        g.setColor(AppState.DEFAULT_BACK_COLOR);
        g.drawRect(10, y, width - 21, boxHeight - 1);
        if (image != null) {
            g.drawImage(image, (width - image.getWidth()) / 2, y + 4, 0);
        }
        TextLayout.drawText(g, label, AppState.DEFAULT_TEXT_COLOR, (width - label.width) / 2, y + 4 + imageHeight, 0);
        g.setColor(AppState.DEFAULT_BACK_COLOR);
        // The bar width scales with percent. On a 240 px screen at 50%, it is (240 - 28) * 50 /
        // 100 = 106 px.
        g.fillRect(14, y + boxHeight - 8, (width - 28) * percent / 100, 4);
    }
}
