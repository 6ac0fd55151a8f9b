/*
 * Runs as a background thread that wakes every ten seconds and, once unpaused, dispatches command
 * 5034 through the midlet when more time than the current timeout has passed since the static
 * activity stamp. The timer starts paused, so nothing fires until startLongTimeout or
 * startShortTimeout chooses ten or two minutes. pause stops the checks without ending the thread.
 * disable ends the loop after the current sleep.
 */
package unnamed;

/** Idle watchdog that dispatches a timeout command after a period without activity. */
public final class IdleTimer extends Thread {
    private ClientMidlet midlet = null;
    private volatile long timeoutMillis;
    private volatile boolean running = false;
    private volatile boolean paused = true;
    private volatile boolean alive = true;
    /**
     * Static, so one stamp is shared by every instance, and setLastActivity can update it without
     * a reference to the timer.
     */
    private static volatile long lastActivity = System.currentTimeMillis();

    public IdleTimer(ClientMidlet midlet, NavigationState state) {
        this.midlet = midlet;
        lastActivity = System.currentTimeMillis();
        this.timeoutMillis = 600000L;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void startLongTimeout() {
        this.paused = false;
        this.timeoutMillis = 600000L;
    }

    public final void startShortTimeout() {
        this.paused = false;
        this.timeoutMillis = 120000L;
    }

    public final void disable() {
        this.alive = false;
    }

    public static void setLastActivity(long time) {
        lastActivity = time;
    }

    public final void ensureStarted() {
        if (!this.running) {
            // Set before start, so a second call before run begins does not start it again.
            this.running = true;
            this.start();
        }
    }

    public final void run() {
        this.running = true;
        try {
            while (this.alive) {
                this.checkTimeout();
                try {
                    sleep(10000L);
                }
                catch (InterruptedException e) {
                }
            }
        }
        finally {
            this.running = false;
        }
    }

    private void checkTimeout() {
        long now = System.currentTimeMillis();
        if (this.paused) return;
        // The dispatch repeats on every ten-second pass until activity is stamped or the timer is
        // paused, so with a 120000 ms timeout it first fires on the first check after two minutes
        // of quiet.
        if (now - lastActivity > this.timeoutMillis) {
            this.midlet.dispatch(5034, null, true, false);
        }
    }
}
