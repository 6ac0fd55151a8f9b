package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Start-up steps that AppMidlet runs; the state they set lives in AppState.
 */
public final class Startup {
    /**
     * The last busy value seen by the tick. It starts false, so a canvas already busy at start
     * repaints on the first tick.
     */
    private static boolean wasBusy;

    private Startup() {
    }

    public static void setMidlet(AppMidlet midlet) {
        AppState.app = midlet;
    }

    public static AppMidlet getMidlet() {
        return AppState.app;
    }

    public static void setOperatorCode(String code) {
        AppState.operatorCode = code;
    }

    public static void setDisplay(DisplayManager display) {
        AppState.display = display;
    }

    /**
     * Makes the canvas and its holder, loads the font (its choice reads the screen size), puts the
     * canvas on the display and starts the tick that scrolls panels and animates progress.
     */
    public static void initialize() {
        // The holder must exist before the phone caller, which receives it, and before the font,
        // which reads the screen size.
        AppState.holder = AppState.app.createScreenHolder();
        AppState.phoneCaller = AppState.app.createPhoneCaller(AppState.holder);
        TextLayout.initFont();
        AppState.display.setScreen(AppState.holder);

        final Runnable tick = new Runnable() {
            public void run() {
                Screen screen = AppState.getCurrentScreen();
                if (screen != null) {
                    screen.tick();
                }
                // The progress box and the busy image go away on the repaint after busy ends.
                boolean busy = AppState.getCanvas().busy;
                // Repaints only when busy flips, not on every tick.
                if (busy != wasBusy) {
                    wasBusy = busy;
                    AppState.repaint();
                }
            }
        };
        // Runs every 50 ms after a 50 ms delay. The timer thread never calls tick itself; it hands
        // it to display.runLater.
        AppState.timer = new Timer();
        AppState.timer.schedule(new TimerTask() {
            public void run() {
                AppState.display.runLater(tick);
            }
        }, 50, 50);
    }
}
