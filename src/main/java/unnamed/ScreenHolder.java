package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Holds the canvas the screens are drawn on, gives its size, and turns the emulator's key codes
 * into the app's own.
 */
public final class ScreenHolder {
    private MainCanvas canvas;

    /**
     * Each holder creates its own canvas, and getDisplayable always returns that one.
     */
    public ScreenHolder() {
        canvas = new MainCanvas(this);
    }

    public final MainCanvas getDisplayable() {
        return canvas;
    }

    public final int getWidth() {
        return canvas.getWidth();
    }

    public final int getHeight() {
        return canvas.getHeight();
    }

    /**
     * Digits 48-57 become 0-9, the arrows -1/-2/-3/-4 become 10/11/12/13 (focus up, down, up,
     * down), select -5 becomes 14 (fire), the soft keys -6/-7 become 15/16 and clear -8 becomes
     * 21. Other keys are dropped.
     */
    public final void handleKey(int keyCode) {
        int key;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            key = keyCode - Canvas.KEY_NUM0;
        } else if (keyCode >= -7 && keyCode <= -1) {
            // For -1 to -7, 9 - keyCode gives 10 to 16. For example, -5 becomes 14 and -7 becomes
            // 16.
            key = 9 - keyCode;
        } else if (keyCode == -8) {
            key = 21;
        } else {
            return;
        }
        // A translated key is dropped when no screen is current.
        Screen screen = AppState.getCurrentScreen();
        if (screen != null) {
            screen.handleKey(key);
        }
    }

    /** No check holds key input back. */
    public final ReadyCheck getReadyCheck() {
        return null;
    }

    public final boolean showsCommandBar() {
        return true;
    }
}
