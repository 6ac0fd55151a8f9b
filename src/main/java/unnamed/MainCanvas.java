package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Draws app screens, watches for keys, and passes key events to the app. */
public final class MainCanvas extends Canvas {
    public ScreenHolder holder;
    /** Set while a request is running; RequestGuard writes it. */
    public boolean busy;

    public final void paint(Graphics g) {
        Screen screen;
        if ((screen = AppState.getCurrentScreen()) != null) {
            ClipGraphics renderer = new ClipGraphics(g);
            // The canvas keeps no pixels between paints, so the screen starts from a clear background.
            renderer.setColor(AppState.DEFAULT_BORDER_COLOR);
            renderer.fillRect(0, 0, this.getWidth(), this.getHeight());
            screen.paint(this.holder, renderer);
            // Progress is drawn last so it sits on top of the screen.
            ProgressDisplay.paint(renderer, this.getWidth(), this.getHeight());
        }

        // Resets translation and clip so whatever the screen left on g does not carry into later
        // drawing.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    public MainCanvas(ScreenHolder holder) {
        this.setFullScreenMode(true);
        this.holder = holder;
    }

    public final void keyPressed(int keyCode) {
        // The pound key is dropped and never reaches the input handler.
        if (keyCode != KEY_POUND) {
            AppState.getInputHandler().handleKey(keyCode);
        }
    }

    public final void sizeChanged(int w, int h) {
        Screen screen;
        if ((screen = AppState.getCurrentScreen()) != null) {
            // Marked dirty so the screen lays out again for the new size before the repaint.
            screen.markDirty();
            AppState.repaint();
        }
    }

    public final void keyRepeated(int i) {
    }

    public final void keyReleased(int i) {
    }
}
